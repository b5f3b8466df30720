/*
 * Reads one string setting from the raw JSON resource ucenter_module_config. It loads the whole
 * file, parses it, and returns the value stored under the given key inside its "mode" object.
 */
package com.obvonix.wowchat.uc.config;

import android.content.Context;

import com.obvonix.wowchat.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;
import org.rallera.base.util.LogUtil;

public class  UcenterConfigProvider {
	private static Context context;
	
	public UcenterConfigProvider(Context context){
		this.context = context;
	}
	
	/**
	 * This method uses the static context set by the constructor, so an instance must be created
	 * first. Lines are joined without separators. Any read or parse error, or a missing key,
	 * yields the empty string.
	 */
	public static String readConfig(String sign){
		InputStream is = null;
		StringBuffer sb = new StringBuffer();
		String str;
		String resutl="";
		LogUtil.d("sign:"+sign);
		try {
			is = context.getResources().openRawResource(R.raw.ucenter_module_config);
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			while((str = br.readLine())!=null) {
				sb.append(str);
			}
			LogUtil.d("read resutl "+sb.toString());
			JSONObject jason = new JSONObject(sb.toString());
			jason = jason.getJSONObject("mode");
			resutl = jason.getString(sign);
		}catch(Exception e){
			LogUtil.e("get message config error ",e);
		}finally{
		
			try {
				is.close();
			} catch (IOException e) {
				LogUtil.e("get message config error ",e);
			}
		}
		return resutl;
	}
	
	

}
