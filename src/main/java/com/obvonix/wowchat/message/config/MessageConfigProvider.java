/*
 * Loads message-module settings from a raw JSON resource once, at construction, and hands out
 * per-type configs. Only the voice settings are read from the file: its maxVoiceSecond value
 * replaces the default maximum duration, while the other voice defaults stay. The text and image
 * configs are never loaded, so their getters build a fresh default on each call. The voice getter
 * does the same when loading failed.
 */
package com.obvonix.wowchat.message.config;

import android.content.Context;

import com.obvonix.wowchat.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;
import org.rallera.base.util.LogUtil;

public class MessageConfigProvider {

	private TextMessageConfig	textMessageConfig;
	private ImageMessageConfig	imageMessageConfig;
	private VoiceMessageConfig	voiceMessageConfig;
	private Context				context;

	public MessageConfigProvider(Context context)
	{
		this.context = context;
		initConfig();
	}

	private static MessageConfigProvider instance = null;

	//读取消息模块配置文件
	private void initConfig()
	{
		InputStream instream = null;
		StringBuffer configBuffer = new StringBuffer();
		try
		{
			instream = context.getResources().openRawResource(R.raw.message_module_config);
			BufferedReader reader = new BufferedReader(new InputStreamReader(instream, "UTF-8"));
			while(true)
			{
				String res = reader.readLine();
				if(res == null)
					break;
				// Lines are joined without separators, which JSON tolerates because line breaks
				// between tokens are only whitespace.
				configBuffer.append(res);
			}
			LogUtil.d("read resutl " + configBuffer.toString());
			JSONObject settingConfig = new JSONObject(configBuffer.toString());
			JSONObject voiceMessageSetting = settingConfig.getJSONObject("VoiceMessageConfig");

			// Any error before this point, such as a missing "VoiceMessageConfig" object, leaves
			// voiceMessageConfig null; a failure in getInt leaves the defaults unchanged.
			voiceMessageConfig = VoiceMessageConfig.getDefaultConfig(context);
			voiceMessageConfig.maxTimeSecond = voiceMessageSetting.getInt("maxVoiceSecond");

		} catch(Exception e)
		{
			// Errors are only logged, and the getters fall back to defaults.
			LogUtil.e("get message config error ", e);
		} finally
		{
			try
			{
				if(instream != null)
					instream.close();
			} catch(IOException e)
			{
				LogUtil.e("get message config error ", e);
			}
		}
	}

	public TextMessageConfig getTextMessageConfig()
	{
		return textMessageConfig == null ? TextMessageConfig.getDefaultConfig() : textMessageConfig;
	}

	public ImageMessageConfig getImageMessageConfig()
	{
		return imageMessageConfig == null ? ImageMessageConfig.getDefaultConfig(context) : imageMessageConfig;
	}

	public VoiceMessageConfig getVoiceMessageConfig()
	{
		return voiceMessageConfig == null ? VoiceMessageConfig.getDefaultConfig(context) : voiceMessageConfig;
	}
}
