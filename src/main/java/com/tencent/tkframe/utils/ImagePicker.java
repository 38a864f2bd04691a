/*
 * Lets Unity pick a gallery image or take a photo and get a file path back. StartPhoto launches
 * the picker or camera from UnityPlayer.currentActivity with request code SELECT_PICTURE or
 * TAKE_PICTURE. The hosting activity must pass its results to onActivityResult, which routes them
 * to OnSelectPicture or OnTakePicture. Each such result ends in one UnitySendMessage to
 * ApplicationObject: getPhotoPathEntry with a path, or handlePhotoPathError with a message.
 * ResizeAndSaveBitmap and SaveBitmap separately downscale an image file and write it as a JPEG in
 * the external cache directory.
 */
package com.tencent.tkframe.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImagePicker
{
	// SELECT_PICTURE 请求标志
	public static final int SELECT_PICTURE = 1;

	// TAKE_PICTURE 请求标志
	public static final int TAKE_PICTURE = 2;

	// Camera file path
	public static String CameraFilePath = "";

	// 保存设定部
	public static int ImageWidth = 0, ImageHeight = 0;
	/**
	 * Filled with the cache path by the first SaveBitmap call while empty. A value set beforehand
	 * must end with "/", because the returned path is built by plain concatenation.
	 */
	public static String SaveBitmapDir = "";

	// 开始照相
	public static void StartPhoto(int whichIntent, int resizeWidth, int resizeHeight)
	{
		Log.i("【ImagePicker】", "StartPhoto(" + whichIntent + ", " + resizeWidth + ", " + resizeHeight + ")");

		// set global value
		ImageWidth = resizeWidth;
		ImageHeight = resizeHeight;

		// Any other whichIntent value only stores the sizes and launches nothing.
		if (whichIntent == TAKE_PICTURE)
		{
			try
			{
				// 启动 camera 相机功能
				Activity activity = UnityPlayer.currentActivity;
				activity.getApplicationContext();
				// A null currentActivity makes this throw; the exception is only logged, so Unity
				// gets no callback.
				activity.startActivityForResult(new Intent("android.media.action.IMAGE_CAPTURE"), TAKE_PICTURE);
			}
			catch (Exception e)
			{
				Log.e("【ImagePicker】TAKE_PICTURE Exception:", e.getMessage());
			}
		}
		else if (whichIntent == SELECT_PICTURE)
		{
			try
			{
				Activity activity = UnityPlayer.currentActivity;
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				activity.startActivityForResult(intent, SELECT_PICTURE);
			}
			catch (Exception e)
			{
				Log.e("【ImagePicker】SELECT_PICTURE", e.getMessage());
			}
		}
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (data == null)
		{
			Log.i("【ImagePicker】", "onActivityResult(" + requestCode + ", " + resultCode + ", data == null)");
		}
		else
		{
			Log.i("【ImagePicker】", "onActivityResult(" + requestCode + ", " + resultCode + ", " + data.getAction() + ")");
		}

		// Request codes other than these two are ignored.
		switch (requestCode)
		{
		case SELECT_PICTURE:
			OnSelectPicture(requestCode, resultCode, data);
			break;

		case TAKE_PICTURE:
			OnTakePicture(requestCode, resultCode, data);
			break;
		}
	}

	public static void OnSelectPicture(int requestCode, int resultCode, Intent data)
	{
		if (resultCode != Activity.RESULT_OK)
		{
			String strErr = "OnSelectPicture error resultCode:" + resultCode;
			Log.e("【ImagePicker】", strErr);
			UnityPlayer.UnitySendMessage("ApplicationObject", "handlePhotoPathError", strErr);
			return;
		}
		if (null == data)
		{
			String strErr = "OnSelectPicture error data is null";
			Log.e("【ImagePicker】", strErr);
			UnityPlayer.UnitySendMessage("ApplicationObject", "handlePhotoPathError", strErr);
			return;
		}
		try
		{
			Uri uri = data.getData();
			String imagePath = null;

			if (DocumentsContract.isDocumentUri(UnityPlayer.currentActivity, uri))
			{
				// 如果是 document 类型的 uri，则通过 document id 来进行处理
				String docId = DocumentsContract.getDocumentId(uri);
				Log.i("【ImagePicker】", "OnSelectPicture isDocumentUri docId:" + docId);

				if ("com.android.providers.media.documents".equals(uri.getAuthority()))
				{
					// For example, docId "image:42" gives id "42" and the selection "_id=42". A
					// docId without a colon throws, and the error is reported through
					// handlePhotoPathError.
					String id = docId.split(":")[1]; // 解析出数字格式的 id
					String selection = MediaStore.Images.Media._ID + "=" + id;
					imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
					Log.i("【ImagePicker】", "OnSelectPicture isDocumentUri 11111 id:" + id + ", selection:" + selection + ", imagePath:" + imagePath);
				}
				else if ("com.android.providers.downloads.documents".equals(uri.getAuthority()))
				{
					// Newer systems give "raw:<path>" or "msf:<media id>" instead of a number.
					if (docId.startsWith("raw:"))
					{
						imagePath = docId.substring(4);
					}
					else
					{
						Uri contentUri = docId.startsWith("msf:")
								? ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), Long.valueOf(docId.substring(4)))
								: ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
						imagePath = getImagePath(contentUri, null);
					}
					Log.i("【ImagePicker】", "OnSelectPicture isDocumentUri 22222 imagePath:" + imagePath);
				}
			}
			else if ("content".equalsIgnoreCase(uri.getScheme()))
			{
				Log.i("【ImagePicker】", "OnSelectPicture content equals imagePath:" + imagePath);

				imagePath = getImagePath(uri, null);
			}
			else if ("file".equalsIgnoreCase(uri.getScheme()))
			{
				Log.i("【ImagePicker】", "OnSelectPicture file equals imagePath:" + imagePath);

				// getEncodedPath keeps percent escapes, so a space in a file name arrives as %20.
				imagePath = uri.getEncodedPath();
			}

			// A document from another provider, an unhandled scheme or a failed lookup all leave
			// the path null. It is then sent to Unity as an empty path through getPhotoPathEntry,
			// not as an error.
			if (null == imagePath)
			{
				imagePath = "";
			}

			UnityPlayer.UnitySendMessage("ApplicationObject", "getPhotoPathEntry", imagePath);
		}
		catch (Exception e)
		{
			String strErr = "Exception:" + e.getMessage();
			Log.e("【ImagePicker】", strErr);
			UnityPlayer.UnitySendMessage("ApplicationObject", "handlePhotoPathError", strErr);
		}
	}

	/**
	 * Returns the DATA column of the first matching row, or null when the query gives no cursor,
	 * no rows or no such column; the cursor is closed after reading.
	 */
	public static String getImagePath(Uri uri, String selection)
	{
		String path = null;

		Cursor cursor = UnityPlayer.currentActivity.getContentResolver().query(uri, null, selection, null, null);
		if (cursor != null)
		{
			if (cursor.moveToFirst())
			{
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index != -1)
				{
					path = cursor.getString(index);
				}
			}
			cursor.close();
		}

		return path;
	}

	// resize bitmap and save
	public static String ResizeAndSaveBitmap(String path, int maxh, int maxw)
	{
		if (path == null)
		{
			return null;
		}

		Log.i("resizeAndSaveBitmap begin", "");

		// The first decode only fills outWidth and outHeight without allocating pixels; the second
		// decode below does the real work.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inJustDecodeBounds = false;

		int sampleSize = 1;
		int w = opts.outWidth;
		int h = opts.outHeight;

		// For 4000x3000 with maxw 1000 and maxh 1000 this gives 4000/1000 = 4. For a portrait
		// 1000x4000 with maxw 800, the width gives 1000/800 = 1, and then the height check
		// replaces it with 4000/1000 = 4. Integer division rounds down, so 1500 wide against 1000
		// stays 1, and BitmapFactory itself rounds the sample size down to a power of two.
		if (w > maxw)
		{
			sampleSize = w / maxw;
		}

		if (w < h)
		{
			if (h > maxh)
			{
				sampleSize = h / maxh;
			}
		}

		// A negative limit can make the quotient negative; anything below 1 is raised to 1,
		// meaning no downscaling.
		if (sampleSize <= 0)
		{
			sampleSize = 1;
		}
		opts.inSampleSize = sampleSize;
		Log.i("resizeAndSaveBitmap decodeFile", "");

		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		// An unreadable file or one that is no image is given back unchanged, like a failed write.
		if (bitmap == null)
		{
			return path;
		}
		Log.i("resizeAndSaveBitmap saveBitmap", path);
		return SaveBitmap(bitmap, path);
	}

	/**
	 * Writes the bitmap as a quality-90 JPEG to the fixed file imagePicker_saveBitmap.jpg in
	 * SaveBitmapDir and returns that path. If opening or writing fails, it returns path unchanged.
	 * Every call replaces the previous file, so a caller must use the result before the next call.
	 */
	public static String SaveBitmap(Bitmap bitmap, String path)
	{
		final Context context = UnityPlayer.currentActivity.getApplicationContext();

		// 保存路径处理
		if (SaveBitmapDir == "")
		{
			SaveBitmapDir = context.getExternalCacheDir() + "/ImagePicker/";
		}
		Log.i("【ImagePicker】", "SaveBitmapDir:" + SaveBitmapDir);

		File fileDir = new File(SaveBitmapDir);
		if (!fileDir.exists())
		{
			// mkdir creates only the last directory, so its parent must already exist.
			fileDir.mkdir();
		}

		File saveFile = new File(SaveBitmapDir, "imagePicker_saveBitmap.jpg");
		if (saveFile.exists())
		{
			saveFile.delete();
		}

		try (FileOutputStream out = new FileOutputStream(saveFile))
		{
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			return SaveBitmapDir + "imagePicker_saveBitmap.jpg";
		}
		catch (FileNotFoundException e)
		{
			Log.e("【ImagePicker】", "FileNotFoundException:" + e.getMessage());
			e.printStackTrace();
		}
		catch (IOException e)
		{
			Log.e("【ImagePicker】", "IOException:" + e.getMessage());
			e.printStackTrace();
		}
		return path;
	}

	public static void OnTakePicture(int requestCode, int resultCode, Intent data)
	{
		if (resultCode != Activity.RESULT_OK)
		{
			String strErr = "OnTakePicture error resultCode:" + resultCode;
			Log.e("【ImagePicker】", strErr);
			UnityPlayer.UnitySendMessage("ApplicationObject", "handlePhotoPathError", strErr);
			return;
		}

		if (null == data)
		{
			String strErr = "OnTakePicture error data is null";
			Log.e("【ImagePicker】", strErr);
			UnityPlayer.UnitySendMessage("ApplicationObject", "handlePhotoPathError", strErr);
			return;
		}

		try
		{
			final Context context = UnityPlayer.currentActivity.getApplicationContext();

			// Without EXTRA_OUTPUT, the camera app returns only a small preview bitmap in the
			// "data" extra, so the saved file holds that reduced image. A missing extra or bitmap
			// throws and is reported through handlePhotoPathError.
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			Log.e("【ImagePicker】OnTakePicture", "111111111111");
			String dirPath = context.getExternalCacheDir() + "/ImagePicker/";

			File fileDir = new File(dirPath);
			if (!fileDir.exists())
			{
				fileDir.mkdirs();
				Log.e("【ImagePicker】OnTakePicture", "mkdirs:" + dirPath);
			}
			Log.e("【ImagePicker】OnTakePicture", "222222222222222222222");

			// The fixed name means each new photo overwrites the previous one.
			File fileTemp = new File(dirPath, "camera_take_picture.jpg");

			if (fileTemp.exists())
			{
				fileTemp.delete();
			}
			Log.e("【ImagePicker】OnTakePicture", "333333333333333333");
			try (FileOutputStream out = new FileOutputStream(fileTemp))
			{
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
			}
			Log.e("【ImagePicker】OnTakePicture", "44444444444444444444");
			String imagePath = fileTemp.getPath();
			UnityPlayer.UnitySendMessage("ApplicationObject", "getPhotoPathEntry", imagePath);
		}
		catch (Exception e)
		{
			String strErr = "Exception:" + e.getMessage();
			Log.e("【ImagePicker】OnTakePicture", strErr);
			UnityPlayer.UnitySendMessage("ApplicationObject", "handlePhotoPathError", strErr);
		}
	}
};
