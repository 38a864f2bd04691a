// Stand-in for the TMSDK dual-SIM SDK's init callback (the SDK is not here).
package dualsim.common;

public interface InitCallback {
    void onInitFinished();

    void onAdapterFetchFinished(boolean isSuccess);
}
