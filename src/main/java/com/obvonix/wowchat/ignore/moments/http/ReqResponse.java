/*
 * Holds the outcome of one request: its type code and id, the extraData carried along, an
 * HTTP-side map and the raw JSON body. getResultCode derives a single code from the JSON when
 * there is a body, and otherwise from the "oper_result" value that ThreadPoolTask writes on
 * failure.
 */
package com.obvonix.wowchat.ignore.moments.http;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReqResponse {
	private int type;
	private String requestId;
	private Map<String, Object> transmissionValue;
	private Map<String, String> httpValue;
	private String jsonValue;

	public ReqResponse(
			int type,
			String requestId,
			Map<String, Object> transmissionValue,
			Map<String, String> httpValue) {
		this.type = type;
		this.requestId = requestId;
		this.transmissionValue = transmissionValue;
		this.httpValue = httpValue;
	}

	public ReqResponse(int type, String requestId) {
		this(
				type,
				requestId,
				new HashMap<String, Object>(),
				new HashMap<String, String>());
	}
	
	public void setTransmissionValue( Map<String, Object> transmissionValue ) {
		this.transmissionValue = transmissionValue;
	}
	
	public void setHttpValue( Map<String, String> httpValue ) {
		this.httpValue = httpValue;
	}
	
	public void setJsonValue( String jsonValue ) {
		this.jsonValue = jsonValue;
	}

	public int getType() {
		return type;
	}

	public String getRequestId() {
		return requestId;
	}

	public Map<String, Object> getTransmissionValue() {
		return transmissionValue;
	}

	public Map<String, String> getHttpValue() {
		return httpValue;
	}

	public String getJsonValue() {
		return jsonValue;
	}
	
	/**
	 * With a body, status 0 defers to oper_result, status 100 maps to 0 and any other status is
	 * returned as is: {"status":0,"oper_result":5} gives 5 and {"status":3} gives 3. A missing
	 * status reads as 0, and malformed JSON leaves SERVER_ERROR.
	 */
	public int getResultCode() {
        int result = OpCode.SERVER_ERROR;
        if (!TextUtils.isEmpty(jsonValue)) {
            JSONObject json;
            try {
                json = new JSONObject(jsonValue);
                result = json.optInt("status");
                if (result == 0) {
                    result = json.optInt("oper_result");
                }else if (result == 100) {
                    // status 100 is treated as success
                    result = 0;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            
        } else {
            // No body means the code comes from the HTTP map; error paths in ThreadPoolTask fill
            // it with an OpCode value as text.
            String opcode = httpValue.get("oper_result");
            result = Integer.valueOf(opcode);
        }
        return result;
    }
}
