/*
 * Builds the request URL by joining the subclass's host and interface with nothing in between,
 * collects parameters by having addParam fill one map kept for the object's life, and returns the
 * server's reply string after the parent has checked it.
 */
package org.rallera.android.common;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.rallera.android.common.exception.RemoteServiceException;
import org.rallera.base.util.LogUtil;

/**
 * 服务器返回JSON字符串的远程服务,请求地址由getHost()与getInterface()拼接而成
 */
public abstract class NetJSONRemoteService extends NetStringRemoteService{
	protected Map<String, Object> mainParam = new HashMap<String, Object>();
	private String errorString = null;
	
	public Object onExecute() throws RemoteServiceException{
		String result = (String) super.onExecute();//得到的是JSON字符串
		LogUtil.d("back stream is " + result);
		if(TextUtils.isEmpty(result)){
			throw new RemoteServiceException();
		}else{
			LogUtil.d("result stream is " + result);
			return result;
		}
	}
	@Override
	protected Map<String, Object> getParams() {//子类通过addParam()填充请求参数
		// addParam runs on every call and fills the same map, so entries from earlier calls remain
		// in it.
		addParam();
		return mainParam;
	}

	@Override
	protected final String getURL() {
		String host = getHost();
		String interfaceStr = getInterface();
		return host + interfaceStr;
	}
	
	protected abstract String getHost();
	
	protected abstract String getInterface();
	
	protected abstract void addParam();
}
