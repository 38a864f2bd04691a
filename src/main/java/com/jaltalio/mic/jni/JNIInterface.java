/*
 * Native code reaches Java through the single instance returned by GetInstance, which must first
 * be given an Activity and a Context through SetActivity and SetContext. NativeRequestActionJAVA
 * logs its arguments, then picks an action by modelID: ID 30 copies the first string to the
 * clipboard and ID 31 shares the file at the path in the first string. Both actions log and return
 * without doing anything when a field they need is still null.
 */
package com.jaltalio.mic.jni;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.ClipboardManager;
import android.util.Log;

import java.io.File;

public class JNIInterface {

	private Context	   mContext = null;
	private Activity   mActivity;
	private static JNIInterface _instance;

	private JNIInterface()
	{
	}

	/**
	 * Creates the instance on the first call; later calls return that same object, so fields set
	 * once stay visible to every caller.
	 */
	public static JNIInterface GetInstance()
	{
		if (_instance == null)
		{
			_instance = new JNIInterface();
		}
		return _instance;
	}

	public void SetActivity(Activity activity)
	{
		this.mActivity = activity;
	}

	public void SetContext(Context ctx)
	{
		this.mContext = ctx;
	}

	/**
	 * Only stringArray[0] is used; intArray is only logged. An ID with no case, such as
	 * MODEL_ID_OPEN_SETTING (-11), reaches default and does nothing. A null or empty stringArray
	 * for ID 30 or 31 logs an error instead of running the action.
	 */
	public void NativeRequestActionJAVA(int modelID, String[] stringArray, int[] intArray )
	{
		Log.d("JNIInterface","modelID="+modelID);

		if( stringArray != null ) {
			for (int i = 0; stringArray != null &&  i < stringArray.length; i++) {
				Log.d("JNIInterface", "stringArray=" + stringArray[i] + ", size=" + ((stringArray[i] != null) ? stringArray[i].length() : 0));
			}
		}

		if( intArray != null ) {
			for (int i = 0; intArray != null &&    i < intArray.length; i++) {
				Log.d("JNIInterface", "intArray=" + intArray[i]);
			}
		}


		switch (modelID) {
			case ModelID.MODEL_ID_FRIENDSYSTEM_COPY_FRIEND_ID_TO_CLIPBOARD:
				try {
					if(stringArray != null && stringArray.length > 0 ) {
						CopyStringToClipBoard(stringArray[0]);
					}else{
						Log.e("JNIInterface","NativeRequestAction:MODEL_ID_FRIENDSYSTEM_COPY_FRIEND_ID_TO_CLIPBOARD error");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case ModelID.MODEL_ID_FRIENDSYSTEM_SHARE_FILE:
				try {
					if(stringArray != null && stringArray.length > 0 ) {
						shareFile(stringArray[0]);
					}else{
						Log.e("JNIInterface","NativeRequestAction:MODEL_ID_FRIENDSYSTEM_COPY_FRIEND_ID_TO_CLIPBOARD error");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
	}

	@SuppressLint("NewApi")
	public void CopyStringToClipBoard(final String str) {
		String TAG = "JNIInterface";
		if( mActivity == null ) {
			Log.i(TAG, "CopyStringToClipBoard mActivity = null");
			return;
		}

		Log.i(TAG, "CopyStringToClipBoard:" + str);

		try {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					// Below API 11 only the older android.text.ClipboardManager with setText
					// exists; newer systems take a labelled ClipData through setPrimaryClip.
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(str);
					}else{
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager)mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clipData = ClipData.newPlainText("MODEL_ID_FRIENDSYSTEM_COPY_FRIEND_ID_TO_CLIPBOARD",str);
						clipboard.setPrimaryClip(clipData);
					}
				}
			};

			mActivity.runOnUiThread(runnable);
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return;
	}

	/**
	 * Does nothing if the path does not name an existing file.
	 */
	public void shareFile(String filePath) {
		String TAG = "JNIInterface";
		if(mContext == null || mActivity == null) {
			Log.i(TAG, "shareFile mContext or mActivity = null");
			return;
		}

		File filesToSend = new File(filePath);

		if(filesToSend.exists()){
			Intent intent = new Intent(Intent.ACTION_SEND);

			// From API 24 on, the file is passed as a content URI from FileProvider, and the
			// authority string must match a provider declared for the app. If getUriForFile
			// throws, the exception is logged and the intent is still sent, but without
			// EXTRA_STREAM.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
				try {
					intent.putExtra(Intent.EXTRA_STREAM,FileProvider.getUriForFile(mContext, "com.jaltalio.mic.fileProvider", filesToSend));
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}catch(Exception e){
					e.printStackTrace();
					Log.e("shareFile exception" ,e.getMessage());
				}
			}else{
				// Before API 24 a plain file URI is attached.
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(filesToSend));
			}

			intent.setType("application/x-zip-compressed"); // 分享文件类型
			// setFlags replaces every flag set so far, including the read grant added above, so
			// the grant is added again on the next line.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			mActivity.startActivity(Intent.createChooser(intent, "\ufffd\ufffd\ufffd\ufffd\ufffd\u013c\ufffd"));
		}
	}

	public String GetANDROID_ID() {
		// Needs SetContext to have been called first, since mContext is read directly.
		return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
