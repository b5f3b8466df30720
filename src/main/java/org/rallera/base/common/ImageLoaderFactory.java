/*
 * Returns the Universal Image Loader singleton, so all callers share one loader and its
 * configuration.
 */
package org.rallera.base.common;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 取得全局的图片加载器(由Application初始化)
 */
public class ImageLoaderFactory {

	public static ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}
}
