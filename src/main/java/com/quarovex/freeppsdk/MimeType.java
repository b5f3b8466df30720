package com.quarovex.freeppsdk;

import android.text.TextUtils;

/**
 * The content type of a message; toString() is the string sent as "mime". Two MimeTypes are equal
 * when their strings are.
 */
public class MimeType {
	public static final MimeType TEXT_PLAIN = new MimeType("text/plain");
	public static final MimeType IMAGE_JPG = new MimeType("image/jpeg");
	public static final MimeType AUDIO_AMR = new MimeType("audio/amr");
	public static final MimeType VIDEO_MP4 = new MimeType("video/mp4");
	public static final MimeType APPLICATION_OCTET_STREAM = new MimeType("application/octet-stream");

	private final String m_type;

	private MimeType(String type) {
		m_type = type;
	}

	/**
	 * Never null: an empty or unknown string gives a MimeType equal to none of the constants.
	 */
	public static MimeType buildMimeType(String type) {
		if (TextUtils.isEmpty(type)) {
			return new MimeType("");
		}
		MimeType[] known = {TEXT_PLAIN, IMAGE_JPG, AUDIO_AMR, VIDEO_MP4, APPLICATION_OCTET_STREAM};
		for (MimeType m : known) {
			if (m.m_type.equalsIgnoreCase(type)) {
				return m;
			}
		}
		return new MimeType(type);
	}

	/** Everything but text/plain carries a file. */
	public boolean isFile() {
		return !TEXT_PLAIN.equals(this);
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof MimeType) && m_type.equals(((MimeType) o).m_type);
	}

	@Override
	public int hashCode() {
		return m_type.hashCode();
	}

	@Override
	public String toString() {
		return m_type;
	}
}
