// Stand-in for the TMSDK dual-SIM SDK's manager (the SDK and its adapter server are not here):
// it holds the guid made at init; no adapter is ever fetched.
package dualsim.common;

public class DualSimManager {
    private static final DualSimManager sInstance = new DualSimManager();
    private String mGuid = "";

    public static DualSimManager getSinglgInstance() {
        return sInstance;
    }

    public String getGuid() {
        return mGuid;
    }

    public void setGuid(String guid) {
        mGuid = guid;
    }

    public boolean isAdapter() {
        return false;
    }

    public boolean isAdapterFetchSuccessAfterStartup() {
        return false;
    }
}
