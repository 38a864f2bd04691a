/*
 * Integer codes passed as modelID to NativeRequestActionJAVA. Only 30 and 31 have a case in that
 * switch, so every other value here reaches its default branch. The numbers are not contiguous,
 * with gaps between 6 and 10, 16 and 21, 21 and 30, and a separate negative pair.
 */
package com.jaltalio.mic.jni;

public class ModelID {
	public static final int MODEL_ID_WT_LOGIN							= 1;
	public static final int MODEL_ID_SEND_WT_VERIFYCODE					= 2;
	public static final int MODEL_ID_REFRESH_WT_VERIFYCODE			    = 3;
	public static final int MODEL_ID_WT_LOGIN_A2KEY						= 4;
	public static final int MODEL_ID_WT_LOGIN_RECONNECTION				= 5;

	public static final int MODEL_ID_CANCEL_LOGIN						= 6;
	public static final int MODEL_ID_APPPAY								= 10;
	public static final int MODEL_ID_APPPAY_QQVIP						= 13;
	public static final int MODEL_ID_APPPAY_LaunchNet					= 14;
	public static final int MODEL_ID_APPPAY_FRIENDPAY					= 15;
	public static final int MODEL_ID_APPPAY_FRIENDPAY_URL				= 16;		//返回url
	public static final int MODEL_ID_WGPlatform_WGSendToQQ				= 17;		//分享
	public static final int MODEL_ID_APPPAY_PAY4GOODS       			= 18;
	public static final int MODEL_ID_APPPAY_TEST_GET_CUR_LOG       		= 19;
	public static final int MODEL_ID_APPPAY_MIDAS_INIT       			= 20;
	public static final int MODEL_ID_WGPlatform_WGQrCodeLogin       	= 21;       //扫码登录

	public static final int MODEL_ID_FRIENDSYSTEM_COPY_FRIEND_ID_TO_CLIPBOARD 	= 30;        //复制到剪切版
	public static final int MODEL_ID_FRIENDSYSTEM_SHARE_FILE                    = 31;        //分享文件

	/**
	 * Negative IDs sit outside the positive range, so they cannot clash with the codes above.
	 */
	public static final int MODEL_ID_OPEN_GPS_SETTING					= -10;
	public static final int MODEL_ID_OPEN_SETTING						= -11;

}
