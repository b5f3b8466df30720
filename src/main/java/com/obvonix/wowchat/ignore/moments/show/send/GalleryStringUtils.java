/*
 * Holds the string names shared by the gallery screens; each value is its constant's name in lower
 * case.
 */
package com.obvonix.wowchat.ignore.moments.show.send;

public class GalleryStringUtils {


	/**
	 * These fields are static but not final, so an assignment anywhere changes the value every
	 * later reader sees.
	 */
	public static String GALLERY_FINISH_ACTIVITY = "gallery_finish_activity";
	public static String GALLERY_FOLDER_DATA = "gallery_folder_data";
	public static String GALLERY_THUMBNAILS_NO = "gallery_thumbnails_no";
	public static String GALLERY_THUMBNAILS_FOLDER = "gallery_thumbnails_folder";
	public static String GALLERY_THUMBNAILS_PATH = "gallery_thumbnails_path";
	public static String GALLERY_THUMBNAILS_SELECT = "gallery_thumbnails_select";
	public static String GALLERY_THUMBNAILS_SELECT_LIST = "gallery_thumbnails_select_list";
	public static String GALLERY_THUMBNAILS_LIST = "gallery_thumbnails_list";
	public static String GALLERY_THUMBNAILS_SELECT_MAP = "gallery_thumbnails_select_map";

}
