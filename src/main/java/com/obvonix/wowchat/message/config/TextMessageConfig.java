/*
 * Holds the text bubble width limit, with the default leaving TextMaxWidth at TEXT_WIDTH_MAX.
 */
package com.obvonix.wowchat.message.config;

public class TextMessageConfig {
	
	//文本消息最大宽度，默认设为-1,即填充父控件。
	public int TEXT_WIDTH_MAX = -1;
	public int TextMaxWidth = TEXT_WIDTH_MAX;
	
	protected TextMessageConfig()
	{
	}
	
	protected static TextMessageConfig getDefaultConfig()
	{
		TextMessageConfig defaultConfig = new TextMessageConfig();
		return defaultConfig;
	}
}
