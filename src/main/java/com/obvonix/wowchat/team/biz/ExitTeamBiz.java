/*
 * Takes the user out of a team by posting the mobile, the owner id and the group id to
 * userLogoutGroup. The parsed reply or the error goes to an ExitTeamListener, and a null listener
 * is skipped.
 */
package com.obvonix.wowchat.team.biz;

import android.content.Context;

import com.obvonix.wowchat.base.client.OKHttpClientManager;

import java.util.Map;

import org.json.JSONObject;
import org.rallera.base.util.LogUtil;

public class ExitTeamBiz {
	private Context context;

	public ExitTeamBiz(Context context) {
		this.context = context;
	}

	public void exitTeam(final String mobile, final int owerid, final int gid,
			final ExitTeamListener listener) {
		OKHttpClientManager.connectNetworkByPost(
				"/openapi/EnterpriseContact/userLogoutGroup",
				new OKHttpClientManager.HttpConnectionListener() {

					@Override
					public void setParam(Map<String, String> par)
							throws Exception {
						par.put("mobile", mobile);
						// Both ids are ints sent as their decimal strings, e.g. 42 becomes "42".
						par.put("owerid", String.valueOf(owerid));
						par.put("gid", String.valueOf(gid));
						LogUtil.d("team post : mobile =" + mobile + ",owerid ="
								+ String.valueOf(owerid) + ",gid ="
								+ String.valueOf(gid));
					}

					@Override
					public Object receiveClientResult(String result)
							throws Exception {
						// The code field is not checked, so a parsable failure reply is returned
						// like a success; an unparsable body throws JSONException.
						JSONObject resultObject = new JSONObject(result);
						LogUtil.d("exitTeamMember object  = " + result);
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

	public interface ExitTeamListener {
		void success(Object object);

		void fault(Exception e);
	}
}
