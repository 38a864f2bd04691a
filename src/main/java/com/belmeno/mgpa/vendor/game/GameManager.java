/*
 * Delegates version, query, listener and game-info calls to whichever GameService was last bound,
 * and performs that binding itself. bindCosaService and bindOifaceService each create a service
 * object, and only that object's success callback stores it in service and sets serviceType, while
 * failure callbacks set serviceType to NONE. Each delegating method checks both fields first and
 * returns null or does nothing while no service is bound.
 */
package com.belmeno.mgpa.vendor.game;

import android.content.Context;
import android.util.Log;

import com.belmeno.mgpa.vendor.game.service.CosaService;
import com.belmeno.mgpa.vendor.game.service.GameService;
import com.belmeno.mgpa.vendor.game.service.OIfaceService;

public class GameManager {

    private GameService  service = null;
    private ServiceType serviceType = ServiceType.NONE;
    private static final String TAG = "GameManager";

    public String getVersion() {
        // Both fields are checked because a failed rebind sets serviceType to NONE but leaves the
        // earlier service object in place, and NONE alone must be enough to refuse the call.
        if (service == null || serviceType == ServiceType.NONE){
          Log.d(TAG, "game service is not available");
          return null;
        }
        return service.getVersion();
    }

    public String query(String key) {
        if (service == null || serviceType == ServiceType.NONE){
          Log.d(TAG, "game service is not available");
          return null;
        }
        return service.query(key);
    }

    public void setListener(GameListener listener) {
      if (service == null || serviceType == ServiceType.NONE){
        Log.d(TAG, "game service is not available");
        return;
      }
      service.setListener(listener);
    }

    public void setGameInfo(String info) {
      if (service == null || serviceType == ServiceType.NONE){
        Log.d(TAG, "game service is not available");
        return;
      }
      service.setGameInfo(info);
    }

    public String getGameInfo() {
        if (service == null || serviceType == ServiceType.NONE){
          Log.d(TAG, "game service is not available");
          return null;
        }

        return service.getGameInfo();
    }

    public void bindCosaService(final Context context, final ServiceCallback callback) {
        Log.d(TAG, "try to bind service cosa");
        final CosaService cosaService = new CosaService();
        // The anonymous callback publishes the new service, and it forwards to the caller only
        // after service and serviceType are updated, so the caller's onBind can already use this
        // manager.
        if (!cosaService.bind(context, new ServiceCallback() {
          @Override
          public void onBind(ServiceType type) {
            Log.d(TAG,"bind cosa service ok!");
            serviceType = ServiceType.COSASERVICE;
            service = cosaService;
            callback.onBind(ServiceType.COSASERVICE);
          }

          @Override
          public void onFail() {
            serviceType = ServiceType.NONE;
            callback.onFail();
          }
        })) {
          Log.d(TAG, "bind cosa service failed!");
          serviceType = ServiceType.NONE;
          callback.onFail();
        }
    }

    public void bindOifaceService(final Context context, final ServiceCallback callback) {
      Log.d(TAG, "try to bind service oiface");
      final OIfaceService oifaceService = new OIfaceService();
      // OIfaceService.bind runs these callbacks synchronously, so on success service is already
      // set when this method returns.
      if (!oifaceService.bind(context, new ServiceCallback() {
        @Override
        public void onBind(ServiceType type) {
          Log.d(TAG,"bind oiface service ok!");
          serviceType = ServiceType.OIFACESERVICE;
          service = oifaceService;
          callback.onBind(ServiceType.OIFACESERVICE);
        }

        @Override
        public void onFail() {
          serviceType = ServiceType.NONE;
          callback.onFail();
        }
      })) {
        // No caller notification here: if lookup or registration fails, bind has already called
        // the onFail above; if context or callback is null, bind returns false with no callback,
        // so only this log line results.
        Log.d(TAG, "bind oiface service failed!");
      }
    }
}
