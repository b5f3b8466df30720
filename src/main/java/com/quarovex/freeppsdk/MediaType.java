/*
 * Integer media-type codes, with a check that accepts only some of them.
 */
package com.quarovex.freeppsdk;

public class MediaType {
	public static final int MEDIA_AUDIO = 1;
	public static final int MEDIA_VIDEO = 2;
	public static final int MEDIA_AUDIO_CONFERENCE = 3;
	public static final int MEDIA_VIDEO_CONFERENCE = 4;
	public static final int MEIDA_AUDIO_BAND = 5;
	public static final int MEIDA_VIDEO_BAND = 6;	
	
	public static final int CALL_AUDIO_TALK = 7; 
	/**
	 * Returns true only for codes 1 to 4; 5, 6, 7 and every other value return false.
	 */
	public static boolean validateMediaType(int mediaType){
		switch(mediaType){
		case MediaType.MEDIA_AUDIO :
		case MediaType.MEDIA_VIDEO :
		case MediaType.MEDIA_AUDIO_CONFERENCE:
		case MediaType.MEDIA_VIDEO_CONFERENCE:
			return true;
		default:
			return false;
		}
	}
}
