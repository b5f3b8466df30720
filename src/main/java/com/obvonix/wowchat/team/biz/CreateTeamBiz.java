/*
 * Registers a new team by posting the creator's mobile, password, owner, contact person and area
 * to the regGroup endpoint. The parsed reply or the error then goes to a CreateTeamListener.
 */
package com.obvonix.wowchat.team.biz;

import android.content.Context;

import com.obvonix.wowchat.base.client.OKHttpClientManager;

import java.util.Map;

import org.json.JSONObject;
import org.rallera.base.util.LogUtil;

public class CreateTeamBiz {
	private Context context;

	public CreateTeamBiz(Context context) {
		this.context = context;
	}

	public void createTeam(final String mobile, final String Password,
			final String ower, final String linkman, final String area,
			final CreateTeamListener listener) {
		OKHttpClientManager.connectNetworkByPost(
				"/openapi/EnterpriseContact/regGroup",
				new OKHttpClientManager.HttpConnectionListener() {

					@Override
					public void setParam(Map<String, String> par)
							throws Exception {
						par.put("mobile", mobile);
						par.put("password", Password);
						par.put("ower", ower);
						par.put("linkman", linkman);
						par.put("area", area);
					}

					@Override
					public Object receiveClientResult(String result)
							throws Exception {
						// The reply's code is not checked here: any body that parses as JSON is
						// returned whole, and one that does not parse throws JSONException from
						// this method.
						JSONObject resultObject = new JSONObject(result);
						LogUtil.d("CreateTeamBiz receive object = " + result);
						return resultObject;
					}

					@Override
					public void uploadUI(Object object) {
						// Both callbacks skip a null listener, so passing null just fires the
						// request.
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

	public interface CreateTeamListener {
		void success(Object obj);

		void fault(Exception ex);
	}

}
