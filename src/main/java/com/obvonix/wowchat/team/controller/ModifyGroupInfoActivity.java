/*
 * Lets the user change either the name or the skin logo of one group, with the "setting" extra
 * ("name" or "logo") choosing which. initData hides the other section and sets the title, the grid
 * click records the chosen skin, and the action button checks the input and posts to the matching
 * endpoint. Each request shows a progress dialog that cannot be cancelled. On success the screen
 * returns RESULT_OK with the new "name" or "logoId" extra and finishes; on failure it logs the
 * error and shows a failure toast.
 */
package com.obvonix.wowchat.team.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.client.ChatApi;
import com.obvonix.wowchat.base.client.OKHttpClientManager;
import com.obvonix.wowchat.base.controller.BaseActivity;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.team.adapter.SkinGridAdapter;

import java.util.Map;

import org.json.JSONObject;
import org.rallera.android.common.intent.IntentObjectPool;
import org.rallera.base.util.LogUtil;

public class ModifyGroupInfoActivity extends BaseActivity {
	
	/**
	 * Holds the edit mode. A value other than "name" or "logo" leaves both sections visible, and
	 * the action button then does nothing.
	 */
	private String mModify = "";
	public static final String SETTING = "setting";
	private String mCompanyName = "";
	private String mCompanyId;
	private EditText mEtvNickName;
	private GridView mGridView;
	private SkinGridAdapter mGridAdapter;
	private LinearLayout mLayoutGroupName;
	private LinearLayout mLayoutGroupSkin;
	/**
	 * -1 means no skin has been tapped yet; otherwise it holds the zero-based grid position.
	 */
	private int mChoseLogoId = -1;

	@Override
	public void createView(Bundle savedInstanceState) {
		setContentView(R.layout.imsdk_layout_create_group);
	}

	@Override
	protected void initComponent() {
		mEtvNickName = (EditText) findViewById(R.id.etv_group_name);
		mGridView = (GridView) findViewById(R.id.grid_skin);
		mLayoutGroupName = (LinearLayout) findViewById(R.id.layout_group_name);
		mLayoutGroupSkin = (LinearLayout) findViewById(R.id.layout_group_skin);
		mGridAdapter = new SkinGridAdapter(this);
		mGridView.setAdapter(mGridAdapter);
	}

	@Override
	protected void initData() {
		mModify = IntentObjectPool.getStringExtra(getIntent(), SETTING);
		mCompanyName = IntentObjectPool.getStringExtra(getIntent(), "companyName");
		mCompanyId = IntentObjectPool.getStringExtra(getIntent(), "companyId");

		// In "name" mode the skin section is hidden, and in "logo" mode the name section is
		// hidden, so only one input is ever shown for a known mode.
		if (!"".equals(mModify)) {
			if (mModify.equals("name")) {
				mLayoutGroupSkin.setVisibility(View.GONE);
				navigationLine.setTitle(getResources().getString(R.string.set_group_name));
			}
			if (mModify.equals("logo")) {
				mLayoutGroupName.setVisibility(View.GONE);
				navigationLine.setTitle(getResources().getString(R.string.set_group_skin));
			}
		}
		navigationLine.setActionButtonTitle(getResources().getString(R.string.STR_OK));
	}

	@Override
	protected void initWidgetEvent() {
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter is told the selection and redrawn so the highlight moves, and the
				// position is kept for the action button.
				mGridAdapter.setSelection(position);
				mGridAdapter.notifyDataSetChanged();
				mChoseLogoId = position;
			}
		});
		navigationLine.setActionButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The two mode checks are independent, but only one of them can match a given
				// value.
				if (mModify.equals("name")) {
					if (!"".equals(mEtvNickName.getText().toString())) {
						modifyNickName(AppCommonUtil.UserInformation.getUserInfo().getPhoneNumber(), mCompanyId, mEtvNickName.getText().toString());
					} else {
						showToast(getResources().getString(R.string.input_group_name));
					}
				}

				if (mModify.equals("logo")) {
					if (mChoseLogoId != -1) {
						// logo ids on the server start at 1
						modifyLogo(AppCommonUtil.UserInformation.getUserInfo().getPhoneNumber(), mCompanyId, mChoseLogoId + 1);
					} else {
						showToast(getString(R.string.chose_group_skin));
					}
				}

			}
		});
	}

	/**
	 * Sends the caller's mobile, the company id as "owerid" and the new name as "ower"; "linkman"
	 * and "area" are sent as empty strings.
	 */
	public void modifyNickName(final String mobile, final String owerid, final String name) {
		showProgressDialog(getString(R.string.modifyNickName_submiting), false);

		OKHttpClientManager.connectNetworkByPost("/openapi/EnterpriseContact/setGroup", new OKHttpClientManager.HttpConnectionListener() {
			@Override
			public void setParam(Map<String, String> builder) throws Exception {
				builder.put("mobile", mobile);
				builder.put("owerid", owerid);
				builder.put("ower", name);
				builder.put("linkman", "");
				builder.put("area", "");
			}

			@Override
			public Object receiveClientResult(String result) throws Exception {
				JSONObject resultObject = new JSONObject(result);

				LogUtil.d("modify name = " + result);

				// A response without "code" reads as 0. Any code other than CODE_SUCCESS throws
				// with the server's "desc" text, and getString itself throws a JSONException if
				// "desc" is missing.
				int code = resultObject.optInt("code", 0);
				if (code == ChatApi.CODE_SUCCESS) {
					return "";
				} else {
					throw new Exception(resultObject.getString("desc"));
				}
			}

			@Override
			public void uploadUI(Object object) {
				dismissProgressDialog();
				// setResult only hands the extras back to the caller; the component named here is
				// never started.
				Intent _intent = new Intent(ModifyGroupInfoActivity.this, IMSDKTeamSettingActivity.class);
				_intent.putExtra("name", name);
				setResult(RESULT_OK, _intent);
				showToast(R.string.modify_success);
				finish();
			}

			@Override
			public void clientError(Exception ex) {
				LogUtil.e("modify name failed", ex);
				// The dialog is dismissed on both the success and the failure path, so the screen
				// is not left blocked.
				dismissProgressDialog();
				showToast(R.string.modify_failure);

			}

		});
	}
	/**
	 * logoId arrives already one-based from the action button.
	 */
	public void modifyLogo(final String mobile, final String owerid, final int logoId) {

		showProgressDialog(getString(R.string.modifyNickName_submiting), false);

		OKHttpClientManager.connectNetworkByPost("/openapi/EnterpriseContact/uploadGroupLogo", new OKHttpClientManager.HttpConnectionListener() {
			@Override
			public void setParam(Map<String, String> builder) throws Exception {
				builder.put("mobile", mobile);
				builder.put("owerid", owerid);
				builder.put("logo", String.valueOf(logoId));
			}

			@Override
			public Object receiveClientResult(String result) throws Exception {
				JSONObject resultObject = new JSONObject(result);
				LogUtil.d("update group logo = " + result);

				int code = resultObject.optInt("code", 0);
				if (code == ChatApi.CODE_SUCCESS) {
					return "";
				} else {
					throw new Exception(resultObject.getString("desc"));
				}
			}

			@Override
			public void uploadUI(Object object) {
				dismissProgressDialog();
				Intent _intent = new Intent(ModifyGroupInfoActivity.this, IMSDKTeamSettingActivity.class);
				// The id goes back as a string, e.g. "3", rather than as an int extra.
				_intent.putExtra("logoId", logoId+"");
				setResult(RESULT_OK, _intent);
				showToast(R.string.modify_success);
				finish();
			}

			@Override
			public void clientError(Exception ex) {
				LogUtil.e("update group logo failed", ex);
				dismissProgressDialog();
				showToast(R.string.modify_failure);

			}

		});
	}
	
}
