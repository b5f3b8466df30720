/*
 * Starts the gallery picker, the camera or the crop screen for a result from an Activity, and
 * turns their results into File or Bitmap callbacks. The host activity's onActivityResult must
 * hand its arguments to photoForResult, which tells the three request codes apart. When cut is
 * true, it starts cropping, and that result returns to photoForResult under CUT_ACTION. cameraFile
 * carries the camera's target between launch and result, so the same instance must handle both.
 */
package org.rallera.base.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class PhotoIntentUtil {

	/**
	 * This must be an Activity, because the launch methods cast it to start for a result.
	 */
	private Context context;

	/**
	 * 相机拍照保存的文件
	 */
	private File cameraFile;

	public static interface PhotoForResultListener {
		/**
		 * 相册选择完成
		 */
		public void photoActionFinish(File file);

		/**
		 * 相机拍照完成
		 */
		public void cameraActionFinish(File file);

		/**
		 * 图片裁剪完成
		 */
		public void pictureCutActionFinish(Bitmap bitmap);
	}

	/**
	 * These codes go to startActivityForResult and are matched in photoForResult, so they must not
	 * clash with the host activity's other request codes.
	 */
	public static final int PHOTO_ACTION = 0xfa;
	public static final int CAMERA_ACTION = 0xfb;
	public static final int CUT_ACTION = 0xfc;

	public PhotoIntentUtil(Context context) {
		this.context = context;
	}

	/**
	 * 图片选择系统相册
	 */
	public void photoAction() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		((Activity) context).startActivityForResult(intent, PHOTO_ACTION);
	}

	/**
	 * 相机拍照,照片保存在dir目录下的fileName
	 */
	public void cameraActionFileMode(String dir, String fileName) {
		File folder = new File(dir);
		// Creates the folder and any missing parents, so the camera has a place to write the
		// photo.
		if (!folder.exists()) {
			folder.mkdirs();
		}
		cameraFile = new File(folder, fileName);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the image to cameraFile, which is why the
		// CAMERA_ACTION branch ignores the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		((Activity) context).startActivityForResult(intent, CAMERA_ACTION);
	}

	/**
	 * photoAction和cameraActionFileMode之后在onActivityResult中的处理;cut为true时先裁剪图片
	 */
	public void photoForResult(int requestCode, int resultCode, Intent data, boolean cut,
			PhotoForResultListener photoForResultListener) {
		// A cancelled screen or a missing listener ends here without a callback or a crop, and
		// cameraFile keeps its value.
		if (resultCode != Activity.RESULT_OK || photoForResultListener == null) {
			return;
		}
		switch (requestCode) {
		case PHOTO_ACTION:
			if (data != null && data.getData() != null) {
				File file = getFile(data.getData());
				photoForResultListener.photoActionFinish(file);
				if (cut) {
					cutAction(data.getData());
				}
			}
			break;
		case CAMERA_ACTION:
			// cameraFile is null if cameraActionFileMode was never called on this instance.
			if (cameraFile != null) {
				photoForResultListener.cameraActionFinish(cameraFile);
				if (cut) {
					cutAction(Uri.fromFile(cameraFile));
				}
			}
			break;
		case CUT_ACTION:
			if (data != null && data.getExtras() != null) {
				// The crop was started with return-data set to true, so the cropped bitmap comes
				// back in the "data" extra.
				Bitmap bitmap = data.getExtras().getParcelable("data");
				if (bitmap != null) {
					photoForResultListener.pictureCutActionFinish(bitmap);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Requests a square 1:1 crop scaled to 200×200 pixels.
	 */
	private void cutAction(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		((Activity) context).startActivityForResult(intent, CUT_ACTION);
	}

	private File getFile(Uri uri) {
		// Looks up the file path through the content resolver; without a cursor the URI's own
		// path is used.
		String path = uri.getPath();
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return new File(path);
	}
}
