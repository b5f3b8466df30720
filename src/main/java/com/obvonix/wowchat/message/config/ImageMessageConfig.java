/*
 * Holds the largest size, in pixels, at which an image message is drawn, defaulting to 100 by 150
 * dp scaled by screen density.
 */
package com.obvonix.wowchat.message.config;

import android.content.Context;

import org.rallera.base.util.SystemUtil;

public class ImageMessageConfig {

	//图像的最大宽度
	public int MaxImageWidth;
	//图像的最大高度
	public int MaxImageHeight;
	
	protected ImageMessageConfig()
	{
	}
	
	protected static ImageMessageConfig getDefaultConfig(Context context)
	{
		ImageMessageConfig defaultConfig = new ImageMessageConfig();
		float density = SystemUtil.getScreenDensity(context);
		// Example: density 2.0 gives 200 by 300 px; the cast drops any fraction.
		defaultConfig.MaxImageWidth = (int)(100 * density);
		defaultConfig.MaxImageHeight = (int)(150 * density);
		return defaultConfig;
	}
}
