package com.obvonix.wowchat.uc.biz;

import android.content.Context;
import android.widget.Toast;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.client.OKHttpClientManager;
import com.obvonix.wowchat.base.util.AppCommonUtil;

import java.util.Map;

public class UserBSChangePassword {
	private Context context;

	public UserBSChangePassword(Context context) {
		this.context = context;
	}

	/**
	 * Posts the new password with the stored account and token. The response is ignored; a
	 * failed request is shown to the user as a toast.
	 */
	public void setPassword(final String password) {
		OKHttpClientManager.connectNetworkByPost("/openapi/Member/updatePassword",
				new OKHttpClientManager.HttpConnectionListener() {

					@Override
					public void setParam(Map<String,String> builder) throws Exception {
						builder.put("account", AppCommonUtil.UserInformation.getAccount());
						builder.put("token", AppCommonUtil.SecretInformation.getToken());
						builder.put("password", password);
					}

					@Override
					public Object receiveClientResult(String object)
							throws Exception {

						return null;
					}

					@Override
					public void uploadUI(Object object) {
					}

					@Override
					public void clientError(Exception e) {
						Toast.makeText(context, R.string.modify_failure, Toast.LENGTH_SHORT).show();
					}
				});
	}

}
