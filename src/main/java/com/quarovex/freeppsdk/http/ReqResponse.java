/*
 * Carries one request's result: its type and ID, two maps of values and an optional JSON body.
 * getResultCode reads oper_result from the JSON body when one is set, and otherwise from the
 * string map.
 */
package com.quarovex.freeppsdk.http;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求响应对象,封装参数返回值及判断是否请求成功.
 */
public class ReqResponse {
	
	private int m_type;
	private String m_requestId;
	private Map<String, Object> m_transmissionValue;
	private Map<String, String> m_httpValue;
	private String m_jsonResult;
	public ReqResponse(int type, String requestId, Map<String, Object> transmissionValue, Map<String, String> httpValue) {
		m_type = type;
		m_requestId = requestId;
		m_transmissionValue = transmissionValue;
		m_httpValue = httpValue;
	}
	
	/**
	 * Starts with empty maps, so the lookup in getResultCode has a map to read.
	 */
	public ReqResponse(int type, String requestId){
		this(type, requestId, new HashMap<String, Object>(), new HashMap<String, String>());
	}
	
	public void setTransmissionValue(Map<String, Object> transmissionValue) {
		m_transmissionValue = transmissionValue;
	}

	public void setHttpValue(Map<String, String> httpValue) {
		m_httpValue = httpValue;
	}

	public int getType() {
		return m_type;
	}

	public String getRequestId() {
		return m_requestId;
	}

	public Map<String, Object> getTransmissionValue() {
		return m_transmissionValue;
	}

	public Map<String, String> getHttpValue() {
		return m_httpValue;
	}

	/**
	 * @return 获得json的应答
	 */
	public String getJsonResult() {
		return m_jsonResult;
	}
	/**
	 * @param result
	 */
	public void setJsonResult(String result) {
		m_jsonResult = result;
	}
	
	/**
	 * Falls back to OpCode.SERVER_ERROR (-404) when the chosen source yields no integer. A
	 * non-empty but broken JSON body does not fall back to the map. Example: {"oper_result":5010}
	 * gives 5010; no JSON and a map value of "0" gives 0.
	 */
	public int getResultCode(){
		// This lookup runs before the try, so a null map passed to setHttpValue throws
		// NullPointerException here.
		String http_result = m_httpValue.get("oper_result");
		int result = OpCode.SERVER_ERROR;
		try{
			if(!TextUtils.isEmpty(getJsonResult())){
				try {
					result = new JSONObject(getJsonResult()).getInt("oper_result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				result = Integer.parseInt(http_result);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
 }
