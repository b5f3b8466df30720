/*
 * Holds voice-message limits and sizes in pixels: a default recording range of 1 to 60 seconds, a
 * base width of 60 dp, and the screen width.
 */
package com.obvonix.wowchat.message.config;

import android.content.Context;

import org.rallera.base.util.SystemUtil;

public class VoiceMessageConfig {
	public int	maxTimeSecond;
	public int	minTimeSecond;
	public int	BaseWidth;
	private int	ScreenWidth;

	protected VoiceMessageConfig()
	{

	}

	public int getScreenWidth()
	{
		return ScreenWidth;
	}

	protected static VoiceMessageConfig getDefaultConfig(Context context)
	{
		VoiceMessageConfig defaultConfig = new VoiceMessageConfig();
		float density = SystemUtil.getScreenDensity(context);
		// Example: at density 3.0 BaseWidth is 180 px; the cast truncates any fraction.
		defaultConfig.BaseWidth = (int) (60 * density);
		// Index 0 of the returned pair is taken as the width.
		defaultConfig.ScreenWidth = SystemUtil.getScreenWidthAndHeight(context)[0];
		defaultConfig.maxTimeSecond = 60;
		defaultConfig.minTimeSecond = 1;
		return defaultConfig;
	}
}
