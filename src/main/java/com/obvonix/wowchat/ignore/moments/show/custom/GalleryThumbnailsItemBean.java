/*
 * Holds one image folder's name, the path of its first image and its image count. The values are
 * set and read through plain accessors with no checks.
 */
package com.obvonix.wowchat.ignore.moments.show.custom;

public class GalleryThumbnailsItemBean {

	private String m_firstImagePath;

	private int m_imageCount;

	private String m_folderName;

	public String getFirstImagePath() {
		return m_firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.m_firstImagePath = firstImagePath;
	}

	public String getFolderName() {
		return m_folderName;
	}

	public void setFolderName(String folderName) {
		this.m_folderName = folderName;
	}

	public int getImageCount() {
		return m_imageCount;
	}

	public void setImageCount(int imageCount) {
		this.m_imageCount = imageCount;
	}
}
