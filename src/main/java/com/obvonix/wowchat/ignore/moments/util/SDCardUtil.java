/*
 * Builds the app's storage paths on external storage once, when the class loads, and offers a
 * check that external storage is mounted.
 */
package com.obvonix.wowchat.ignore.moments.util;

import android.os.Environment;

import java.io.File;

public class SDCardUtil {
	
	public static boolean getExternalStorageCard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	public static String getESDString() {

		return getESD().toString();
	}
	
	public static File getESD() {

		return Environment.getExternalStorageDirectory();
	}
	
	//文件存留目录
    public final static String ROOT_PATH = String.format("%s%s", getESDString(), "/chatfrog/mobile/");

    /**
     * Static fields initialize in textual order, so ROOT_PATH must stay above the paths built from
     * it. With storage at /sdcard, ROOT_PATH is /sdcard/chatfrog/mobile/ and this path is
     * /sdcard/chatfrog/mobile/avatar/.
     */
    public final static String AVATAR_PATH = String.format("%savatar/", ROOT_PATH);

    public final static String IMAGE_PATH = String.format("%simages/", ROOT_PATH); //图片根目录

    /**
     * Unlike the other paths this one has no trailing slash, so appending a file name needs a
     * separator first.
     */
    public final static String IMAGE_CACHE_PATH = String.format("%simages/cache", ROOT_PATH); //用于存储于图片中的缓存

    //蜂信朋友圈存储目录
    public final static String MOMENTS_ROOT_SAVE_PATH = String.format("%smoments/", ROOT_PATH); //朋友圈保存根目录

    /**
     * Target folder for the image attachment copies and thumbnail paths that
     * MomentsHelper.sendMoment creates.
     */
    public final static String MOMENTS_IMAGES_SAVE_PATH = String.format("%simages/", MOMENTS_ROOT_SAVE_PATH); //朋友圈图片保存目录

    public final static String MOMENTS_AUDIOS_SAVE_PATH = String.format("%saudios/", MOMENTS_ROOT_SAVE_PATH); //朋友圈语音保存目录

    public final static String MOMENTS_AUDIOS_RECORD_PATH = String.format("%srecord/", MOMENTS_ROOT_SAVE_PATH); //朋友圈语音录制目录

}
