/*
 * Talks to the system binder service registered as "oiface" through the IOIfaceService interface.
 * bind looks the binder up, registers gameCallback with it and reports the outcome to the caller's
 * ServiceCallback before returning. Game-info events arriving on gameCallback go to whatever
 * listener is set at that moment. Every remote call follows one rule: a DeadObjectException drops
 * the proxy, so later calls log and return null or do nothing until bind succeeds again, while any
 * other error is only logged and the proxy is kept.
 */
package com.belmeno.mgpa.vendor.game.service;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.util.Log;

import com.belmeno.mgpa.vendor.game.GameListener;
import com.belmeno.mgpa.vendor.game.ServiceCallback;
import com.belmeno.mgpa.vendor.game.ServiceType;
import com.belmeno.mgpa.vendor.game.aidl.GameCallback;
import com.belmeno.mgpa.vendor.game.aidl.IOIfaceService;

import java.lang.reflect.Method;

public class OIfaceService extends GameService {

    private IOIfaceService proxy = null;
    private ServiceCallback callback = null;
    private GameListener listener = null;
    /**
     * Created once per instance and handed to the remote side in registerCallback. It reads
     * listener on each event, so setListener can change the target at any time, and a null
     * listener drops events.
     */
    private final GameCallback gameCallback = new GameCallback.GameCallbackStub() {
        @Override
        public void onGameInfo(String info) {
          if (listener != null) {
            listener.onGameInfo(info);
          }
        }
    };

    // looks up the "oiface" system binder through the hidden ServiceManager API
    private boolean connectService() {
        try{
          Class<?> serviceManager = Class.forName("android.os.ServiceManager");
          Method checkService = serviceManager.getDeclaredMethod("checkService", String.class);
          checkService.setAccessible(true);
          // Any reflection failure, such as the class or method being absent, is caught below and
          // makes bind report failure.
          final IBinder binder = (IBinder) checkService.invoke(null, "oiface");
          proxy = IOIfaceService.IOIfaceServiceStub.asInterface(binder);
          return true;
        } catch (Exception e) {
          Log.e("OIfaceService", "can't find oiface service");
          return false;
        }
    }

    private boolean registerCallback() {
      if (proxy == null) {
        return false;
      }

      try {
        proxy.registerCallback(gameCallback);
        // Returns true only when both remote calls complete; an exception from either one makes
        // this return false.
        proxy.connectService();
        return true;
      } catch (DeadObjectException de) {
        Log.d("OIfaceService", "game service current package err: " + de);
        proxy = null;
      } catch (Throwable t) {
        Log.d("OIfaceService", "current package error" + t);
      }
      return false;
    }
    @Override
    public String getVersion() {
      if (proxy == null) {
        Log.d("OIfaceService", "game service is not available");
        return null;
      }
      try {
        // A fixed client version is appended to the remote one, e.g. "2.0" becomes "2.0:4.1".
        return proxy.getVersion() + ":"+ "4.1";
      } catch (DeadObjectException de) {
        Log.d("OIfaceService", "game service current package err: " + de);
        proxy = null;
      } catch (Throwable t) {
        Log.d("OIfaceService", "current package error" + t);
      }
      return null;
    }

    @Override
    public void setGameInfo(String info) {
      if (proxy == null) {
        Log.d("OIfaceService", "game service is not available");
        return;
      }
      try {
        proxy.updateGameInfo(info);
      } catch (DeadObjectException de) {
        Log.d("OIfaceService", "game service current package err: " + de);
        proxy = null;
      } catch (Throwable t) {
        Log.d("OIfaceService", "current package error" + t);
      }
    }

    @Override
    public String getGameInfo() {
        // Game info only arrives through the listener, and nothing is stored to read back, so this
        // always returns null.
        return null;
    }

    @Override
    public String query(String key) {
      if (proxy == null) {
        Log.d("OIfaceService", "game service is not available");
        return null;
      }
      try {
        return proxy.query(key);
      } catch (DeadObjectException de) {
        Log.d("OIfaceService", "game service current package err: " + de);
        proxy = null;
      } catch (Throwable t) {
        Log.d("OIfaceService", "current package error" + t);
      }
      return null;
    }

    @Override
    public void setListener(GameListener listener) {
      this.listener = listener;
    }

    public boolean bind(Context context, ServiceCallback callback) {
      if (context == null) {
        Log.e("OIfaceService", "context is null.");
        return false;
      }
      if (callback == null) {
        Log.e("OIfaceService", "callback is null");
        return false;
      }

      this.callback = callback;
      // The short-circuit order matters: registration runs only after connectService has set
      // proxy. Exactly one of onBind or onFail is called, and it is called before this method
      // returns.
      if (connectService() && registerCallback()) {
        this.callback.onBind(ServiceType.OIFACESERVICE);
      } else {
          this.callback.onFail();
          return false;
      }

      return true;
    }
}
