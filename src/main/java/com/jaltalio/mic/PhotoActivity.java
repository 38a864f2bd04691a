/*
 * Lets Unity pick an image from the device gallery and get back the path of a downsized JPEG copy.
 * onCreate stores the folder passed as the "photoPath" extra, checks storage permission and starts
 * a GET_CONTENT picker. The picked Uri is turned into a file path according to its kind: document
 * providers, content Uris or file Uris. The image is decoded with subsampling and re-encoded into
 * a fixed file name in that folder. The resulting path or an error text is sent to the Unity
 * object "ApplicationObject", and the activity finishes.
 */
package com.jaltalio.mic;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressLint("NewApi")
public class PhotoActivity extends Activity {

     /**
      * Target folder for the saved copy, taken from the launching intent; the path returned to
      * Unity is this string plus the file name, so it should end with a separator.
      */
     public String pathForImageTemp="";

    /**
     * Request code that links the picker result back to this activity.
     */
    public static final int SELECT_PHOTO = 2;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        pathForImageTemp = intent.getStringExtra("photoPath");
        // Starts the pick at once; the activity has no UI of its own.
        select_photo();
    }

    public void select_photo() {
        // Posting to the main looper delays the permission check and the picker until after
        // onCreate returns.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The permission is only checked, never requested; without it Unity gets an error
                // and the activity closes.
                boolean checkLocalFilePermission = checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
                if (checkLocalFilePermission) {openAlbum();}
                else {
                    UnityPlayer.UnitySendMessage("ApplicationObject", "handlePhotoPathError", "PhotoActivity permission error");
                    finish();
                }
            }
        });
    }

    private void openAlbum() {
        Log.i("photoactivity openAlbum() openAlbum() openAlbum()","openAlbum()");
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("image/*");
        // The chosen image comes back through onActivityResult with this request code.
        startActivityForResult(intent, SELECT_PHOTO);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only SELECT_PHOTO is handled; any other request code is ignored and the activity stays
        // open.
        switch (requestCode) {
            case SELECT_PHOTO:
                // Cancelling the picker also reports through handlePhotoPathError and finishes.
                if (resultCode == RESULT_OK) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                        // 4.4 及以上系统使用这个方法处理图片
                        Log.i("onActivityResult handleImageOnKitKat","handleImageOnKitKat");
                        handleImageOnKitKat(data);
                   }
                    else {
                        // 4.4 以下系统使用这个方法处理图片
                        Log.i("onActivityResult handleImageBeforeKitKat","handleImageBeforeKitKat");
                        handleImageBeforeKitKat(data);
                    }
                }
                else {
                    UnityPlayer.UnitySendMessage("ApplicationObject", "handlePhotoPathError", "onActivityResult: resultCode !=RESULT_OK");
                    finish();
                }
        }
    }
    //4.4及以上系统处理图片
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void handleImageOnKitKat(Intent data) {
        if (data == null) {
            Log.i("handleImageOnKitKat data is null","handleImageOnKitKat data is null");
            return;
        }
        //判断是否是一个Document类型的Uri，如果是就取出document_id(同时还要联系他的Uri类型方便使用content Resolver方式解析这个uri)
        Log.i("Uri uri = data.getData()","Uri uri = data.getData()");
        Uri uri = data.getData();
        Log.i("Uri uri tostring"+uri.toString(),uri.toString());
        Log.i("DocumentsContract.isDocumentUri(this,uri)","DocumentsContract.isDocumentUri(this,uri)");
        String imagePath = "";
        try
        {
            Log.i("boolean isDocumentUri=DocumentsContract.isDocumentUri start","test");
            // Document Uris come from the system document providers and need their id decoded
            // rather than a direct query.
            boolean isDocumentUri=DocumentsContract.isDocumentUri(this, uri);
            Log.i("boolean isDocumentUri=DocumentsContract.isDocumentUri end","test"+isDocumentUri);
            Log.i("boolean content_equals=content.equals(uri.getScheme()) start","test");
            boolean content_equals = "content".equals(uri.getScheme());
            Log.i("boolean content_equals=content.equals(uri.getScheme()) end","test"+content_equals);

            if (isDocumentUri)
            {
                //如果是document类型的uri,则使用document_id来处理
                Log.i("DocumentsContract.getDocumentId(uri)","DocumentsContract.getDocumentId(uri)");
                String docId = DocumentsContract.getDocumentId(uri);
                Log.i("equals(uri.getAuthority()","equals(uri.getAuthority()");
                if ("com.android.providers.media.documents".equals(uri.getAuthority()))
                {
                    //select clause
                    Log.i("handleImageOnKitKat com.android.providers.media.documents","handleImageOnKitKat com.android.providers.media.documents");
                    // Media document ids take the form type:id, so "image:42" gives id "42" and
                    // the selection "_id=42" against external images.
                    String id = docId.split(":")[1];
                    String selection = MediaStore.Images.Media._ID + "=" + id;
                    imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
                    Log.i("handleImageOnKitKat com.android.providers.media.documents",String.valueOf(imagePath));
                }
                else if ("com.android.providers.downloads.documents".equals(uri.getAuthority()))
                {
                    Log.i("handleImageOnKitKat com.android.providers.downloads.documents","handleImageOnKitKat com.android.providers.downloads.documents");
                    // Newer systems give "raw:<path>" or "msf:<media id>" instead of a number. Any
                    // other id that is not a number throws, and the catch below tells Unity.
                    if (docId.startsWith("raw:")) {
                        // "raw:" is followed by a file path, so cutting 4 characters turns
                        // "raw:/sdcard/a.jpg" into "/sdcard/a.jpg".
                        imagePath = resizeAndSaveBitmap(docId.substring(4),750,1000);
                    } else {
                        Uri contentUri = docId.startsWith("msf:")
                                ? ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), Long.valueOf(docId.substring(4)))
                                : ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                        imagePath = getImagePath(contentUri, null);
                    }
                    Log.i("handleImageOnKitKat com.android.providers.downloads.documents",String.valueOf(imagePath));
                }
            }
            //如果是content类型的uri，则使用普通方法处理
            else if (content_equals)
            {
                Log.i("handleImageOnKitKat content","handleImageOnKitKat content");
                // Plain content Uris are queried directly for their DATA column.
                imagePath = getImagePath(uri, null);
                Log.i("handleImageOnKitKat content",String.valueOf(imagePath));
            }
            //如果是file类型的uri，直接获取图片路径即可
            else if ("file".equals(uri.getScheme())
                    && (data.getType() == null || data.getType().contains("image/")))
            {
                Log.i("handleImageOnKitKat file","handleImageOnKitKat file");
                imagePath = resizeAndSaveBitmap(uri.getEncodedPath(),750,1000);
                Log.i("handleImageOnKitKat file",String.valueOf(imagePath));
            }

            // A null path, from a missing DATA column or a failed decode, is sent as an empty
            // string through the success callback rather than as an error.
            if (imagePath == null)
            {
                imagePath = "";
            }
            Log.i("handleImageOnKitKat getImagePath UnitySendMessage","Fuck UnitySendMessage");
            UnityPlayer.UnitySendMessage("ApplicationObject", "getPhotoPathEntry", imagePath);
        }
        catch(Exception e)
        {
            Log.i("Exception e Exception e","Exception e");
            e.printStackTrace();
            // The error text includes the exception, so Unity sees its class and message.
            UnityPlayer.UnitySendMessage("ApplicationObject", "handlePhotoPathError", "handleImageOnKitKat: " + e);
        }
        finally
        {
            // In finally, so the activity closes after both a success and an error message.
            finish();
        }
    }

    //4.4以下的系统处理图片
    private void handleImageBeforeKitKat(Intent data) {
        if (data==null)
        {
            Log.i("handleImageBeforeKitKat data is null","handleImageBeforeKitKat data is null");
            return;
        }
        Uri uri = data.getData();
        // Before KitKat the picker result is treated as a content Uri; there is no try here, so
        // exceptions are not reported to Unity.
        String imagePath = getImagePath(uri, null);
        Log.i("handleImageBeforeKitKat getImagePath",String.valueOf(imagePath));
        if (imagePath == null)
        {
            imagePath = "";
        }
        UnityPlayer.UnitySendMessage("ApplicationObject", "getPhotoPathEntry", imagePath);

        finish();
    }

    //根据Uri获取图片路径，并压缩保存图片
    private  String getImagePath(Uri uri, String selection) {
        String path = null;
        //通过Uri和selection来获取真实的图片路径
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Providers without a DATA column give -1, and the path then stays null.
                int col = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                if (col != -1)
                {
                    path = cursor.getString(col);
                }
            }
            cursor.close();
        }

        // Every resolved path is downsized and copied, so callers never get the provider's own
        // file path back.
        return resizeAndSaveBitmap(path,750,1000);
    }

    //采用质量压缩和采样压缩的方法
    public  String resizeAndSaveBitmap(String filePath, int height, int width) {
        if (filePath == null)
        {
            return null;
        }

        Log.i("resizeAndSaveBitmap begin","");
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // The first decode fills only outWidth and outHeight, so the full image is not loaded just
        // to measure it.
        BitmapFactory.decodeFile(filePath, opts);
        //为了避免出现oom现象第一次只解析不生成bitmap
        opts.inJustDecodeBounds = false;

        // Calls pass height 750 and width 1000. A 4000x3000 image gets 4000/1000 = 4. A 3000x4000
        // one first gets 3, then 4000/750 = 5 because it is portrait.
        int mSampleSize = 1;
        int originWidth = opts.outWidth;
        int originHeight = opts.outHeight;
        if (originWidth > width)
        {
            mSampleSize = originWidth / width;
        }
        //当width<height并且height溢出时
        if (originWidth<originHeight&&originHeight>height)
        {
            mSampleSize =  originHeight/ height;
        }

        // Keeps the factor at least 1; a file whose bounds could not be read reports negative
        // sizes, which skip both branches.
        if(mSampleSize<=0){
            mSampleSize =1;
        }
        // The decoder rounds this down to a power of two, so a factor of 5 samples like 4.
        opts.inSampleSize = mSampleSize;

        Log.i("resizeAndSaveBitmap decodeFile","");
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
        // An unreadable file or one that is no image decodes to null, like a missing path.
        if (bitmap == null)
        {
            return null;
        }
        Log.i("resizeAndSaveBitmap saveBitmap",filePath);
        // The returned path is the saved copy in pathForImageTemp, not the source file.
        filePath = saveBitmap(bitmap,filePath);
        return filePath;
    }

    public String saveBitmap(Bitmap bitmapIn,String filePath)
    {
        //存放照片的文件夹
        File folder = new File( pathForImageTemp);
        // mkdir creates only the last folder level, so the parent folders must already exist.
        if (!folder.exists())
        {
            Log.i("saveBitmap new File(pathForImageTemp) not exists","");
            Log.i("saveBitmap new File(pathForImageTemp) mkdir","");
            //当文件夹不存在时创建一个
            folder.mkdir();
        }
        // A fixed name means every pick deletes and replaces the previous copy.
        File f = new File(pathForImageTemp, "photoactivity_saveBitmap.jpg");
        if (f.exists()){
            Log.i("saveBitmap new File(photoactivity_saveBitmap.jpg) exists","");
            f.delete();
            Log.i("saveBitmap new File(photoactivity_saveBitmap.jpg) f.delete()","");
        }
        Log.i("saveBitmap new FileOutputStream(f) compress begin","");
        try (FileOutputStream fos = new FileOutputStream(f)) {
            // Always written as JPEG at quality 90, whatever the source format.
            bitmapIn.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            Log.i("saveBitmap new FileOutputStream(f) compress finish","");
            // Built by plain concatenation, unlike the File used for writing, so it matches the
            // written file only when pathForImageTemp ends with a separator.
            return pathForImageTemp+"photoactivity_saveBitmap.jpg";
        } catch (FileNotFoundException e) {
            Log.i("saveBitmap FileNotFoundException e","");
            e.printStackTrace();
        } catch (IOException e) {
            Log.i("saveBitmap IOException e","");
                  e.printStackTrace();
        }
        // A failed write returns an empty string, which callers pass to Unity as a normal path.
        return "";
    }

}
