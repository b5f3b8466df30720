/*
 * Removes members from a team group by posting the acting mobile, the owner id and the member
 * array to delUserForGroup. The parsed reply or the error goes to a DelTeamMemberListener, and a
 * null listener is skipped.
 */
package com.obvonix.wowchat.team.biz;

import android.content.Context;

import com.obvonix.wowchat.base.client.OKHttpClientManager;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.rallera.base.util.LogUtil;

public class DelTeamMemberBiz {
	private Context context;

	public DelTeamMemberBiz(Context context) {
		this.context = context;
	}

	public void delTeamMember(final String mobile, final int owerid,
			final JSONArray member, final DelTeamMemberListener listener) {
		OKHttpClientManager.connectNetworkByPost(
				"/openapi/EnterpriseContact/delUserForGroup",
				new OKHttpClientManager.HttpConnectionListener() {

					@Override
					public void setParam(Map<String, String> par)
							throws Exception {
						par.put("mobile", mobile);
						par.put("owerid", String.valueOf(owerid));
						// The member array is sent as its JSON text; a null array becomes the
						// string "null" through String.valueOf.
						par.put("groupuser", String.valueOf(member));
						LogUtil.d("team post : mobile =" + mobile + ",owerid ="
								+ String.valueOf(owerid) + ",groupuser ="
								+ String.valueOf(member));
					}

					@Override
					public Object receiveClientResult(String result)
							throws Exception {
						// Returned without checking the code field, so a parsable failure reply
						// comes back like a success; an unparsable body throws JSONException.
						JSONObject resultObject = new JSONObject(result);
						LogUtil.d("delTeamMember object  = " + result);
						return resultObject;
					}

					@Override
					public void uploadUI(Object object) {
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

	public interface DelTeamMemberListener {
		void success(Object object);

		void fault(Exception e);
	}

}
