/*
 * Launches the system video picker or the camera's video recorder from an Activity and turns the
 * result back into a File for a listener. videoAction or cameraAction starts an activity with its
 * own request code. The host Activity must forward onActivityResult to videoForResult, which
 * matches the code, resolves the returned content URI to a filesystem path and calls the matching
 * listener method. The constructor's Context must be an Activity, since both launchers cast it.
 */
package org.rallera.base.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class VideoIntentUtil {

	private Context context;
	
	public static interface VideoForResultListener{
		/**
		 * 相机录制完成
		 * @param file
		 */
		public void cameraActionFinish(File file);
		
		public void videoActionFinish(File file);
	}
	
	/**
	 * Request codes 253 and 254; the host Activity must not reuse them for other results.
	 */
	public static final int VIDEO_ACTION=0xfd;
	public static final int CAMERA_ACTION=0xfe;
	
	public VideoIntentUtil(Context context){
		this.context=context;
	}
	
	
	/**
	 * 视频选择系统相册
	 */
	public void videoAction(){
		Intent intent = new Intent(Intent.ACTION_PICK); 
        // Limits the picker to video items in external media storage.
        intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*"); 
        ((Activity)context).startActivityForResult(intent, VIDEO_ACTION);
	}
	
	/**
	 * 视频选择相机
	 */
	public void cameraAction(){
		Intent imageCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// A quality value of 1 asks the recorder for high quality; 0 would mean low quality.
		imageCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        ((Activity)context).startActivityForResult(imageCaptureIntent, CAMERA_ACTION);
        
	}
	
	
	/**
	 * VideoIntentUtil.videoAction和VideoIntentUtil.cameraAction方法后在
	 * onActivityResult方法中返回的处理
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @param videoForResultListener
	 */
	public void videoForResult(int requestCode,int resultCode,Intent data,
			VideoForResultListener videoForResultListener){
		
		// Cancelled or failed results are ignored, and no listener method runs.
		if (resultCode == Activity.RESULT_OK) {
			File files=null;
			switch (requestCode) {
			case VIDEO_ACTION:
				// The listener runs only when the result carries a URI, and a null listener is
				// tolerated.
				if (data.getData() != null) {
					files=getFile(data);
					if(videoForResultListener!=null){
						videoForResultListener.videoActionFinish(files);
					}
				}
				break;
			case CAMERA_ACTION:
				if (data.getData() != null) {
					files=getFile(data);
					if(videoForResultListener!=null){
						videoForResultListener.cameraActionFinish(files);
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	private File getFile(Intent data){
		Uri uri= Uri.parse(data.getData().toString());
		String videoPath = "";  
		ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(uri, null, null, null, null);  
        if (cursor != null) {  
            // Only the first row is read, and only when it has a DATA column; otherwise the path
            // stays empty.
            if (cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.Media.DATA) >= 0) {
            for (int i = 0; i < cursor.getColumnCount(); i++) {  
                videoPath = cursor.getString(cursor  
                        .getColumnIndex(MediaStore.Images.Media.DATA));  
            }  
            }
            cursor.close();
        }else{
        	videoPath = uri.getPath(); 
        }
		
        return new File(videoPath);
	}
}
