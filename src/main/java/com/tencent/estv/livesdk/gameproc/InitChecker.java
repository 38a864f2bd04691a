/*
 * Runs before each SDK init to decide whether the existing plugin process must be killed first.
 * `mayQuitLiveProcess` compares the new init JSON with the parameters stored in `ESTGameData`, and
 * compares the cached host pid with the current process. It then schedules the given task on
 * `Delayer`, after 200 ms if a kill happened and otherwise at once.
 */
package com.tencent.estv.livesdk.gameproc;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;
import android.util.Pair;

import com.tencent.estv.livesdk.utils.GsonUtils;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.livesdk.utils.LiveCacheUtil;
import com.tencent.estv.shadow.common.whitelist.InitParamBean;

/**
 * 初始化检查， 如果用户身份变更，需要重新初始化
 */
public class InitChecker {

    private static final String TAG = "livesdk_InitChecker";

    /**
     * A user counts as changed when `openId` or `gameUid` differs. `TextUtils.equals` treats two
     * nulls as equal. On the first init there are no stored parameters, so the answer is false.
     */
    private static boolean isChangeUser(String json, InitParamBean originInitParamBean){
        // 初始化参数为空，肯定没有。
        if (originInitParamBean == null)
            return false;

        InitParamBean newInitParamBean = GsonUtils.fromJson(json, InitParamBean.class);

        if (!TextUtils.equals(newInitParamBean.openId, originInitParamBean.openId)){
            L.d(TAG,String.format("User changed , openId from %s to %s",
                    originInitParamBean.openId, newInitParamBean.openId));
            return true;
        }

        if (!TextUtils.equals(newInitParamBean.gameUid, originInitParamBean.gameUid)){
            L.d(TAG,String.format("User changed , gameUid from %s to %s",
                    originInitParamBean.gameUid, newInitParamBean.gameUid));
            return true;
        }
        return false;
    }


    public static void mayQuitLiveProcess(Context context, String json, Runnable runnable){
        L.d(TAG,"shouldQuitLiveProcess");
        long delay = 0;
        // 当前用户与原用户不同，或缓存的进程号与当前进程不同时
        boolean changeUser = isChangeUser(json, ESTGameData.getInstance().initParam);
        // The first element of the cached pair is compared with this process's pid, and the second
        // element is the process that gets killed. A mismatch, such as after the host process
        // restarted, forces a kill even for the same user.
        Pair<Integer, Integer> ids = LiveCacheUtil.fetchPid(context);
        if (changeUser || ids.first != Process.myPid()){
            L.d(TAG,"kill estPlugin process on init");
            Process.killProcess(ids.second);
            // The 200 ms delay gives the killed process time to go away before the init task
            // starts the plugin again.
            delay = 200L;
        }
        Delayer.doDelay(delay, runnable);
    }

}
