/*
 * Runs a repeating UDP round-trip probe against one host and port and hands the statistics of each
 * round to a callback as JSON. start checks the task parameters, writes them into the singleton's
 * fields, stops any earlier probe and launches a UdpDetectRtt runnable on a new thread, which
 * reads those fields for its whole life. Each round sends mCount datagrams and times the replies.
 * It then passes min, max and average RTT, loss rate and the local address echoed by the server to
 * VmpCallback.notifySystemInfo. When the thread ends, for any reason, a summary with result code
 * and elapsed time goes to ReportBase.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Singleton whose fields below are overwritten by each checkParam call and read by the running
 * probe thread.
 */
public class UdpMonitor {
    private static final String TAG = "TGPA_UdpMonitor";

    String mHost;
    int mPort = 80;
    int mLocalPort = 0;
    String mLocalIP;
    int mCount = 2;
    /**
     * Receive timeout per probe in ms; when the timeout parameter is missing or not a number, the
     * value from the previous call is kept.
     */
    private int mTimeout = 600; //超时为600ms
    /**
     * Pause in ms after each round before the next one; values outside 100 to 5000 are ignored and
     * the previous value is kept.
     */
    private int mFreq = 1000;
    /**
     * Pause in ms before each single probe within a round; only values from 2 to 1000 are
     * accepted.
     */
    private int mInterval = 10;

    /**
     * Payload sent unchanged in every probe of every round.
     */
    private byte[] contentBytes;
    private VmpCallback mCallback;

    /**
     * The runnable and thread of the current probe; start replaces both and stop clears both.
     */
    private UdpDetectRtt mUdpRttRunable = null;
    private Thread mUdpMonitorThread = null;

    public static UdpMonitor getInstance() {
        return UdpMonitorInstance.INSTANCE;
    }

    private UdpMonitor() {
    }

    /**
     * Checks the task map in a fixed order and returns the first failing error code. Host, port,
     * count and content are mandatory, while freq, timeout and interval fall back without error. A
     * failed check leaves fields set by earlier checks in place, so a valid host with a bad port
     * still overwrites mHost.
     */
    private int checkParam(HashMap<String, String> params) {
        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e(TAG, "please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        // 检查host参数
        if (params.get("host") == null || params.get("host").length() < 4) {
            LogUtil.e(TAG, "invalid host");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        } else {
            mHost = params.get("host");
        }

        // 检查port参数
        try {
            // A missing port gives parseInt(null), which throws NumberFormatException and is
            // reported as an invalid port, the same as a value outside 1 to 65535.
            int tmpPort = Integer.parseInt(params.get("port"));
            if ((tmpPort > 65535) || (tmpPort < 1)) {
                LogUtil.e(TAG, "invalid port");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            } else {
                mPort = tmpPort;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "invalid port");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        // 检查计数参数
        try {
            // The default is written into the caller's map, so that map holds count=1 afterwards.
            if (!params.containsKey("count")) {
                params.put("count", "1");
            }

            int tmpCount = Integer.parseInt(params.get("count"));
            if ((tmpCount > 200) || (tmpCount < 1)) {
                LogUtil.e(TAG, "invalid count");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            } else {
                mCount = tmpCount;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "invalid count");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        // 检查频率参数
        try {
            if (!params.containsKey("freq")) {
                params.put("freq", "1000");
            }

            int tmpFreq = Integer.parseInt(params.get("freq"));
            // Out-of-range values are dropped without error, keeping the previous mFreq.
            if ((tmpFreq <= 5000) && (tmpFreq >= 100)) {
                mFreq = tmpFreq;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "invalid freq");
            e.printStackTrace();
        }
        
         // 检查超时参数
        try {
            // A missing or non-numeric timeout throws and keeps the previous mTimeout. A number
            // outside 10 to 2999 is replaced by 1500 rather than rejected, so 5000 becomes 1500.
            int tmp = Integer.parseInt(params.get("timeout"));
            if((tmp < 3000)&&(tmp >= 10)){
                mTimeout = tmp;
            }
            else{
                mTimeout = 1500;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
       
         // 检查间隔参数
        try {
            int tmp = Integer.parseInt(params.get("interval"));
            if((tmp <= 1000)&&(tmp > 1)){
                mInterval = tmp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 检查payload参数
        try {
            String content = params.get("content");
            if (content == null || content.length() < 2 || content.length() > 60000) {
                LogUtil.e(TAG, "invalid content");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            } else {
                // Content that starts with the fixed marker and has more after it is converted
                // from the remainder by NetUtil.generateBytesFromString. Other content is sent as
                // its platform-default bytes. The 2 to 60000 length check applies to the whole
                // string, marker included.
                if (content.startsWith("*#9527#") && content.length() > 7) {
                    contentBytes = NetUtil.generateBytesFromString(content.substring("*#9527#".length()));
                } else {
                    contentBytes = content.getBytes();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Returns the checkParam code, or NO_CALLBACK, without touching a running probe; only when
     * both checks pass is the old probe stopped and a new one started.
     */
    public int start(LocalTaskParam rawData, VmpCallback callback) {
        int ret = checkParam(rawData.param);
        if (ret != ErrorCode.SUCCESS.getKey()) {
            return ret;
        }
        if (callback == null) {
            LogUtil.e(TAG, "callback is null ");
            return ErrorCode.NO_CALLBACK.getKey();
        }
        mCallback = callback;

        // The flag is cleared before the interrupt so the old loop also ends when the interrupt is
        // swallowed inside its probe loop.
        if (mUdpRttRunable != null) {
            mUdpRttRunable.mIsRunning = false;
        }
        if (mUdpMonitorThread != null) {
            LogUtil.e(TAG, "udp monitor is running, now stop the old thread first!");
            mUdpMonitorThread.interrupt();
        }

        mUdpRttRunable = new UdpDetectRtt(rawData);
        mUdpMonitorThread = new Thread(mUdpRttRunable);
        mUdpMonitorThread.start();
        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Returns 0 whether or not a probe was running; start may be called again afterwards.
     */
    public int stop() {
        if (mUdpRttRunable != null) {
            mUdpRttRunable.mIsRunning = false;
            mUdpRttRunable = null;
        }
        if (mUdpMonitorThread != null) {
            mUdpMonitorThread.interrupt();
            mUdpMonitorThread = null;
        }

        return 0;
    }

    /**
     * Probe loop run on its own thread. resCode and resMsg start as success, are changed only by
     * the exception handlers in run, and are read by reportData2Cloud.
     */
    private class UdpDetectRtt implements Runnable {
        private LocalTaskParam rawData;
        /**
         * Written by start and stop on another thread and checked once per round by the loop.
         */
        public boolean mIsRunning = true;
        private long mStartTime;
        /**
         * These three objects are reused for every round, so each callback gets the same nested
         * structure with its keys overwritten.
         */
        JSONObject mJsonData = new JSONObject();
        JSONObject mDetailData = new JSONObject();
        JSONObject mCallbackData = new JSONObject();

        int resCode = ErrorCode.SUCCESS.getKey();
        String resMsg = "ok";

        public UdpDetectRtt(LocalTaskParam data) {
            this.rawData = data;
        }

        @Override
        public void run() {
            mStartTime = System.currentTimeMillis();
            DatagramSocket clientSocket = null;
            try {
                DatagramPacket sendPacket; //发送的报文
                DatagramPacket receivePacket; //接收的报文
                InetSocketAddress dstAddress = null; //远端的地址端口

                sendPacket = new DatagramPacket(contentBytes, contentBytes.length);
                // Replies longer than 1024 bytes are cut to that size; the same buffer serves
                // every receive.
                receivePacket = new DatagramPacket(new byte[1024], 1024);
                clientSocket = new DatagramSocket();
                dstAddress = new InetSocketAddress(mHost, mPort);
                // receive throws SocketTimeoutException after mTimeout ms; that probe counts as
                // lost and the round goes on with the next one.
                clientSocket.setSoTimeout(mTimeout);
                // Each pass is one round of mCount probes, followed by one callback and a pause of
                // mFreq ms.
                while (mIsRunning && !Thread.currentThread().isInterrupted()) {
                    // Slots stay 0 for probes that got no reply, and the statistics below treat 0
                    // as lost.
                    long[] resultTime = new long[mCount];
                    String localIp = null;
                    String localPort = null;
                    try {
                        // The socket is connected in the first round and later rounds reuse the
                        // connection, so send and receive only talk to dstAddress.
                        if (!clientSocket.isConnected()) {
                            clientSocket.connect(dstAddress);
                        }
                        for (int i = 0; i < resultTime.length; ++i) {
                            Thread.sleep(mInterval); 
                            clientSocket.send(sendPacket);
                            long startTime = System.currentTimeMillis();
                            try {
                                clientSocket.receive(receivePacket);
                            } catch (SocketTimeoutException e) {
                                // A timeout leaves resultTime[i] at 0 and moves on to the next
                                // probe.
                                continue;
                            }
                            // The server reply is read as text of the form ip:port. The first two
                            // colon-separated parts are taken, and the last reply in the round
                            // wins.
                            String[] strArray = (new String( receivePacket.getData(), 0, receivePacket.getLength())).split(":");
                            if (strArray.length >= 2) {
                                localIp = strArray[0];
                                localPort = strArray[1];
                            }
                            resultTime[i] = System.currentTimeMillis() - startTime;
                        }
                    } catch (IOException e) {
                        LogUtil.e(TAG, "send/receive IO ERROR:" + e.toString());
                    } catch (Throwable t) {
                        LogUtil.e(TAG, "send/receive ERROR:" + t.toString());
                    }
                    try {
                        float sumDelay = 0.0F;
                        int minDelay = 0;
                        int maxDelay = 0;
                        float avgDelay = 0.0F;
                        int lossRate = 0;
                        int okCnt = 0;
                        StringBuilder rttbuf = new StringBuilder();
                        boolean isFirstItem = true;
                        for (long rtt : resultTime) {
                            int rttInt = (int) rtt;
                            if (isFirstItem) {
                                rttbuf.append(rttInt);
                                isFirstItem = false;
                            } else {
                                rttbuf.append(" ");
                                rttbuf.append(rttInt);
                            }

                            // Example: results {20, 0, 40} give raw_info "20 0 40", okCnt 2, min
                            // 20, max 40, sum 60.
                            if (rttInt != 0) {
                                okCnt++;
                            }

                            // A minDelay of 0 means not yet set, so zeros from lost probes never
                            // become the minimum.
                            if (rttInt != 0 && (minDelay > rttInt || minDelay == 0)) {
                                minDelay = rttInt;
                            }
                            if (maxDelay < rttInt) {
                                maxDelay = rttInt;
                            }
                            sumDelay += rttInt;
                        }

                        if (okCnt != 0) {
                            // The average covers answered probes only: 60 / 2 gives avg_rtt
                            // "30.000". With no replies it stays 0.
                            avgDelay = sumDelay / okCnt;
                        }

                        if (resultTime.length != 0) {
                            // Integer division truncates: 1 lost of 3 gives 100 / 3 = 33.
                            lossRate = ((resultTime.length - okCnt) * 100) / resultTime.length;
                        }

                        if (mCallback != null) {
                            mCallbackData.put("ip", mHost);
                            mCallbackData.put("raw_info", rttbuf.toString());

                            // org.json removes a key when put is given null, so a round with no
                            // parsed reply drops the local_ip and local_port left from an earlier
                            // round.
                            mCallbackData.put("local_ip", localIp);
                            mCallbackData.put("local_port", localPort);

                            mCallbackData.put("min_rtt", String.valueOf(minDelay));
                            mCallbackData.put("max_rtt", String.valueOf(maxDelay));
                            mCallbackData.put("avg_rtt", String.format(Locale.ENGLISH, "%.3f", avgDelay));
                            mCallbackData.put("pkg_loss_rate", String.valueOf(lossRate));
                            mCallbackData.put("send_pkg", String.valueOf(mCount));
                            mCallbackData.put("rece_pkg", String.valueOf(okCnt));

                            mDetailData.put("code", resCode);
                            mDetailData.put("msg", resMsg);
                            mDetailData.put("data", mCallbackData);
                            mDetailData.put("param", LocalTaskParam.generateJsonStr(rawData));
                            mDetailData.put("cmd", rawData.cmd);
                            mDetailData.put("type", rawData.type);

                            mJsonData.put("localTaskApi", mDetailData);

                            mCallback.notifySystemInfo(mJsonData.toString());
                        }

                    } catch (Exception e) {
                        LogUtil.e(TAG, "callback data parse ERROR:" + e.toString());
                    }
                    // An interrupt during this pause ends run through the InterruptedException
                    // handler.
                    Thread.sleep(mFreq);
                }
            } catch (InterruptedException e) {
                resCode = ErrorCode.SUCCESS.getKey();
                resMsg = "Game stop udp detect, interrupt the monitor!";
                LogUtil.e(TAG, String.format("Exception:%s , %s", e.toString(), resMsg));
            } catch (Throwable t) {
                // Any other error that escapes the loop, such as a failure to create or connect
                // the socket, is reported with ERROR_TASK_FAIL_UNKNOWN and its text.
                resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                resMsg = t.toString();
                LogUtil.e(TAG, String.format("Exception:%s", t.toString()));
            } finally {
                // Runs on every exit path, so each probe thread sends one report before its socket
                // is closed.
                reportData2Cloud();
                if (clientSocket != null) {
                    clientSocket.close();
                }
            }
        }

        /**
         * Sends one summary to ReportBase with the final code and the wall time since run started;
         * errors while building or sending it are only logged.
         */
        private void reportData2Cloud() {
            try {
                JSONObject result = new JSONObject();
                JSONObject resultData = new JSONObject();
                resultData.put("code", resCode);
                resultData.put("msg", resMsg);
                result.put("localTaskApi", resultData);

                long endTime = System.currentTimeMillis();
                long costTime = endTime - mStartTime;

                HashMap<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("type", "localMonitor");
                dataMap.put("cmd", rawData.cmd);
                dataMap.put("name", rawData.name);
                dataMap.put("param", LocalTaskParam.generateJsonStr(rawData));
                dataMap.put("invokeCode", "");
                dataMap.put("executeCode", String.valueOf(resCode));
                dataMap.put("executeTime", String.valueOf(costTime));

                ReportBase.report("localTaskApi", dataMap);
            } catch (Exception e) {
                LogUtil.e("TGPA", String.format("Exception:%s", e.toString()));
                e.printStackTrace();
            }
        }
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and JVM class
     * initialization makes that creation happen once.
     */
    private static class  UdpMonitorInstance {
        private static final UdpMonitor INSTANCE = new UdpMonitor();
    }
}
