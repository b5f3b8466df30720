/*
 * Creates a FreeppSDK chat group for an owner and a set of member ids, then posts the owner's
 * phone number, the owner id and the new group number to the group-number upload endpoint. The SDK
 * call runs inside setParam, so the group is created only when OKHttpClientManager asks for the
 * request parameters. The response is parsed into a JSONObject and passed to the listener's
 * success, and errors reported to clientError go to fault.
 */
package com.obvonix.wowchat.team.biz;

import android.content.Context;

import com.quarovex.freeppsdk.FreeppSDK;
import com.obvonix.wowchat.base.client.OKHttpClientManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.rallera.base.util.LogUtil;

public class UploadChatGroupNumberBiz {

	private Context mContext;

	public UploadChatGroupNumberBiz(Context context){
			this.mContext = context;
	}
	
	/**
	 * freePpIds is dereferenced by the log call below, so it must not be null, and listener may be
	 * null.
	 */
	public void uploadChatGroupNumber(final String phoneNumber,final String owerid,final String[] freePpIds,final UploadChatGroupNumberListener listener){

		LogUtil.d("phoneNumber = " + phoneNumber +
		 "owerid = " + owerid+" freePpIds = "+
		 Arrays.toString(freePpIds)+freePpIds.toString());

		OKHttpClientManager.connectNetworkByPost("/openapi/EnterpriseContact/uploadGroupNmuber", new OKHttpClientManager.HttpConnectionListener() {
			
			@Override
			public void setParam(Map<String, String> builder) throws Exception {
				
				String groupNumber = FreeppSDK.getInstance().createGroupChat(owerid, freePpIds);

				// The set is built only for the log line; duplicate ids collapse in it.
				Set<String> ids = new HashSet<String>();
				Collections.addAll(ids, freePpIds);
				LogUtil.d("create group id member is "+ids+"  error is "+FreeppSDK.getInstance().getLastErrorCode());
				// A null group number throws before any parameter is filled, so no upload goes out
				// without a number.
				if (groupNumber == null){
					throw new Exception("create group number failed "); 
				}
				LogUtil.d("group number == " + groupNumber);

					builder.put("mobile", phoneNumber);
					builder.put("owerid", owerid);
					builder.put("group_number", String.valueOf(groupNumber));
					LogUtil.d("upload groupnumber post : mobile =" + phoneNumber +
					 ",owerid =" +
					 String.valueOf(owerid) + ",group_number=" + groupNumber);
							

			}
			
			@Override
			public Object receiveClientResult(String result) throws Exception {

				LogUtil.d("upload groupnumber object  = " + result);
						
				// A body that is not a JSON object throws a JSONException here.
				JSONObject resultObject = new JSONObject(result);
				return resultObject;
			}
			
			@Override
			public void uploadUI(Object object) {
				// A null listener silently drops the result.
				if (listener != null) {
				listener.success(object);
			    }
			}
			
			@Override
			public void clientError(Exception ex) {
				if (listener != null) {
					listener.fault(ex);
				}
			}
		});
		
	
	}

	public interface UploadChatGroupNumberListener {

		void success(Object object);
		void fault(Exception ex);

	}
}
