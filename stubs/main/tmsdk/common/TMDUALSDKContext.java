// Stand-in for the TMSDK dual-SIM SDK's entry (the SDK is not here): init makes the guid and
// reports through the callback that it finished and that no adapter could be fetched.
package tmsdk.common;

import android.content.Context;

import dualsim.common.DualSimManager;
import dualsim.common.InitCallback;

import java.util.UUID;

public class TMDUALSDKContext {
    public static boolean init(Context context, InitCallback callback) {
        DualSimManager.getSinglgInstance().setGuid(UUID.randomUUID().toString());
        if (callback != null) {
            callback.onInitFinished();
            callback.onAdapterFetchFinished(false);
        }
        return true;
    }
}
