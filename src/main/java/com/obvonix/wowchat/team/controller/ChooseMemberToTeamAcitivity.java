/*
 * Lists the user's database contacts so they can be ticked by name, then posts them as one group
 * for the team passed in the intent and creates a FreeppSDK chat group for the ticked ids.
 * Selection lives in two structures: namePhoneMap, name to phone, which feeds the member list, and
 * freeppIdSet, which feeds the SDK group. Both are seeded with the current user when data loads.
 * The action button runs addUserForGroup first, and only its success triggers
 * saveGroupNumberToServer, which closes the screen whether it succeeds or fails.
 */
package com.obvonix.wowchat.team.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarovex.freeppsdk.FreeppSDK;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.client.ChatApi;
import com.obvonix.wowchat.base.client.OKHttpClientManager;
import com.obvonix.wowchat.base.controller.BaseActivity;
import com.obvonix.wowchat.base.controller.BaseIndexListActivity;
import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.team.TeamModule;
import com.obvonix.wowchat.team.entity.TeamInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.rallera.android.common.intent.IntentObjectPool;
import org.rallera.android.common.service.TaskService;
import org.rallera.base.util.LogUtil;

public class ChooseMemberToTeamAcitivity extends BaseIndexListActivity {

	/**
	 * initData reads the TeamInfo under this key and uses it at once, so the extra must be
	 * present.
	 */
	public static final String TEAMINFO = "teaminfo";

	/**
	 * Keyed by contact name, so two contacts with one name share an entry and both rows show as
	 * ticked.
	 */
	private HashMap<String, String> namePhoneMap = new HashMap<String, String>();
	/**
	 * Only non-empty ids are added, so contacts without a FreePp id join the member list but not
	 * the chat group.
	 */
	private HashSet<String> freeppIdSet = new HashSet<String>();

	private TeamInfo teamInfo;

	@Override
	public void createView(Bundle savedInstanceState) {
		setContentView(R.layout.choose_to_team_member_layout);
	}

	@Override
	protected void refreshData() {
		// Dismissed in both onSuccess and onFault.
		this.showProgressDialog(getString(R.string.loadingTips), false);
		this.asynTaskService(new BaseActivity.TaskListener() {
			@Override
			public Object onBackground() {
				List<FreePpContactInfo> freePpContactList = TeamModule.getInstance()
						.getTeamModuleNeed()
						.getContactOnePersonOneNumberGetFromDB();
				return freePpContactList;
			}

			@Override
			public void onSuccess(TaskService task, Object object) {
				List<FreePpContactInfo> freePpContactInfoList;
				freePpContactInfoList = (List<FreePpContactInfo>) object;
				// A contact is kept only if mathPhoneNumber yields a non-empty number and its id
				// is not the current user's.
				if (freePpContactInfoList != null) {
					for (FreePpContactInfo freePpContactInfo : freePpContactInfoList) {
						// 号码不合法的联系人，不显示
						if ( TextUtils.isEmpty(AppCommonUtil.MatchRule.mathPhoneNumber(freePpContactInfo.getPhoneNumberInfo().getPhoneNumber()))) {
							continue;
						}
						// 不显示自己
						if (AppCommonUtil.UserInformation.isCurrentUserFreePpId(freePpContactInfo.getPhoneNumberInfo().getFreePpId())) {
							continue;
						}
						dateList.add(freePpContactInfo);
					}
				}

				// Seeding the current user means the owner is always in both the posted member
				// list and the chat group. Taps on the user's own nickname are ignored, so the
				// user cannot be unticked.
				namePhoneMap.put(AppCommonUtil.UserInformation.getUserInfo().getNickName(), AppCommonUtil.UserInformation.getUserInfo().getPhoneNumber());
				freeppIdSet.add(AppCommonUtil.UserInformation.getUserInfo().getFreeppId());

				// The first row of each letter run gets the bare letter as its key, and later rows
				// get letter plus index. For example, letters A, A, B give A→0, A1→1, B→2, so each
				// bare letter points at the start of its run.
				String preAlpha = "";
				for (int i = 0; i < dateList.size(); i++) {
					String alpha = getAlpha(((FreePpContactInfo) dateList.get(i)).getPinYinSpell());
					if (!alpha.equals(preAlpha)) {
						alphaIndexer.put(alpha, i);
					} else {
						alphaIndexer.put(alpha + i, i);
					}
					preAlpha = alpha;
				}
				refreshFinished();
				dismissProgressDialog();
			}

			@Override
			public void onFault(TaskService task, Exception e) {
				dismissProgressDialog();
				LogUtil.e("get free pp list error", e);
			}

		});
	}

	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();
		// Confirming the dialog leaves with RESULT_OK without submitting anything; cancelling
		// stays on the screen.
		this.navigationLine.setBackButtonEvent(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.back_create)) 
                .setMessage(context.getResources().getString(R.string.back_create_group))
                .setPositiveButton(context.getResources().getString(R.string.dialog_confirm), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();  
    					setResult(Activity.RESULT_OK);
    					finish();

                    }  
                })  
                .setNegativeButton(context.getResources().getString(R.string.dialog_cancel), new android.content.DialogInterface.OnClickListener() {

					@Override  
                    public void onClick(DialogInterface dialog, int which) {  
                        dialog.dismiss();  
                    }  
                }).show(); 
			}

		});
		this.navigationLine.setActionButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitGroupData();

			}
		});
		// Row taps toggle the selection the same way the checkbox does. notifyDataSetChanged
		// redraws every checkbox from namePhoneMap.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				FreePpContactInfo freePpContactInfo = (FreePpContactInfo) dateList.get(position);
				String freppid = freePpContactInfo.getPhoneNumberInfo().getFreePpId();
				String name = freePpContactInfo.getContactName();
				if (TextUtils.equals(name, AppCommonUtil.UserInformation.getUserInfo().getNickName())) {
					return;
				}
				// The name decides the toggle. Deselecting also strips the ids of every contact
				// with that name, because they shared the one name entry.
				if (!namePhoneMap.containsKey(name)) {
					if( !TextUtils.isEmpty(freppid)){
						freeppIdSet .add(freppid);
					}
					namePhoneMap.put(name,
							freePpContactInfo.getPhoneNumberInfo().getPhoneNumber());
				}else{
					if( !TextUtils.isEmpty(freppid)){
						freeppIdSet .remove(freppid);						

					}
					namePhoneMap.remove(name);
					removeFreeppIdsNamed(name);
				}
				adapter.notifyDataSetChanged();

			}
		});
	}

	/** The selection is keyed by name, so every contact shown under the name leaves it. */
	private void removeFreeppIdsNamed(String name) {
		// Linear scan of the whole list on each deselection.
		for (int i = 0; i < dateList.size(); i++) {
			FreePpContactInfo info = (FreePpContactInfo) dateList.get(i);
			if (TextUtils.equals(name, info.getContactName())) {
				freeppIdSet.remove(info.getPhoneNumberInfo().getFreePpId());
			}
		}
	}

	private void submitGroupData() {
		submitGroupInterface();
	}
	
	/**
	 * Runs only after addUserForGroup succeeded. The team id serves as the group owner, and
	 * members come from freeppIdSet in HashSet order.
	 */
	private void saveGroupNumberToServer() {
		OKHttpClientManager.connectNetworkByPost("/openapi/EnterpriseContact/uploadGroupNmuber", new OKHttpClientManager.HttpConnectionListener() {
			
			@Override
			public void setParam(Map<String, String> builder) throws Exception {
				String[] freePpIds = new String[freeppIdSet.size()];
				freeppIdSet.toArray(freePpIds);
				String groupNumber = FreeppSDK.getInstance().createGroupChat(""+teamInfo.getTeamId(),freePpIds);
				
				LogUtil.d("create group id member is "+String.valueOf(freeppIdSet)+"  error is "+FreeppSDK.getInstance().getLastErrorCode());
				LogUtil.d("group number == "+groupNumber);
				builder.put("mobile", AppCommonUtil.UserInformation
						.getUserInfo().getPhoneNumber());
				builder.put("owerid", ""+teamInfo.getTeamId());
				builder.put("group_number", groupNumber);
						
				
			}
			
			@Override
			public Object receiveClientResult(String result) throws Exception {

				JSONObject resultObject = new JSONObject(result);

				LogUtil.d("upload groupnumber object  = " + result);

				LogUtil.d("upload groupnumber desc  = " + resultObject.optString("desc"));

				return resultObject;
			}
			
			@Override
			public void uploadUI(Object object) {
				// Success and error both end with RESULT_OK, so the caller cannot tell them apart.
				setResult(Activity.RESULT_OK);
				finish();
				
			}
			
			@Override
			public void clientError(Exception ex) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		
	}
	
	@Override
	protected void initComponent() {
		super.initComponent();

		// The list is loaded once; with both pulls off and addMore empty, nothing reloads or pages
		// it.
		this.pullToRefreshView.setEnablePullUp(false);
		this.pullToRefreshView.setEnablePullDown(false);
	}

	@Override
	protected View setAdapterView(int position, View convertView, ViewGroup parent) {
		ContactView contactView = null;
		if (convertView == null) {
			contactView = new ContactView(context);
		} else {
			contactView = (ContactView) convertView;
		}
		contactView.setContactInfo(position);
		String preAlpha = "";
		if (position - 1 >= 0) {
			preAlpha = getAlpha(((FreePpContactInfo) dateList.get(position - 1)).getPinYinSpell());
		} else {
			preAlpha = " ";
		}
		String currentAlpha = getAlpha(((FreePpContactInfo) dateList.get(position)).getPinYinSpell());
		if (currentAlpha.equals(preAlpha)) {
			contactView.alpha.setVisibility(View.GONE);
		} else {
			contactView.alpha.setVisibility(View.VISIBLE);
			contactView.alpha.setText(currentAlpha);
		}
		return contactView;
	}

	/**
	 * One list row: checkbox, avatar, FreePp mark, name, normalized number and an optional letter
	 * header.
	 */
	private class ContactView extends LinearLayout {
		private CheckBox contactCheckBox = null;
		private ImageView contactRecordVipMark = null;
		private ImageView contactAvatar = null;
		private TextView contactNumberText = null;
		private TextView contactNameText = null;
		public TextView alpha = null;

		private View contactRecordInnerLine = null;
		private View contactRecordLastLine = null;

		public ContactView(Context context) {
			super(context);
			initWidget();
		}

		private void initWidget() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.imsdk_list_item_meeting_select, this);

			contactCheckBox = (CheckBox) this.findViewById(R.id.imsdk_contactCheck);
			contactAvatar = (ImageView) this.findViewById(R.id.imsdk_contactAvatar);
			contactRecordVipMark = (ImageView) this.findViewById(R.id.imsdk_contactRecordVipMark);
			contactNameText = (TextView) this.findViewById(R.id.imsdk_contactNameText);
			contactNumberText = (TextView) this.findViewById(R.id.imsdk_contactNumberText);
			alpha = (TextView) this.findViewById(R.id.imsdk_alpha);
			// Visible by default; setAdapterView sets it per row after binding.
			alpha.setVisibility(VISIBLE);

			contactRecordLastLine = this.findViewById(R.id.imsdk_contactRecordLastLine);
			contactRecordInnerLine = this.findViewById(R.id.imsdk_contactRecordInnerLine);

		}

		public void setContactInfo(int position) {
			final FreePpContactInfo freePpContactInfo = (FreePpContactInfo) dateList.get(position);
			final String name = freePpContactInfo.getContactName();
			// A null bitmap falls back to the default head image, and a loaded one is shown with
			// rounded corners.
			imageLoader.displayImage(freePpContactInfo.getContactAvatarPath(),
					contactAvatar, AppCommonUtil.BitmapUtil.defaultHeadImage,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							if (loadedImage == null) {
								contactAvatar
										.setImageResource(R.drawable.imsdk_default_head_135);
							} else {
								contactAvatar
										.setImageBitmap(AppCommonUtil.BitmapUtil
												.roundCornerImage(loadedImage));
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
			// INVISIBLE rather than GONE keeps the row layout the same with or without the mark.
			if (!TextUtils.isEmpty(freePpContactInfo.getPhoneNumberInfo().getFreePpId())) {
				contactRecordVipMark.setVisibility(View.VISIBLE);
			} else {
				contactRecordVipMark.setVisibility(View.INVISIBLE);
			}
			contactNameText.setText(name);
			String phoneNumber = freePpContactInfo.getPhoneNumberInfo().getPhoneNumber();
			phoneNumber = AppCommonUtil.MatchRule.mathPhoneNumber(phoneNumber);
			contactNumberText.setText(phoneNumber);
			// Rows are recycled, so the checked state must be reset from namePhoneMap on every
			// bind.
			contactCheckBox.setChecked(namePhoneMap.containsKey(name));
			// A click listener runs after the CheckBox has toggled itself, so isChecked below
			// already holds the new state.
			contactCheckBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					String freppid = freePpContactInfo.getPhoneNumberInfo().getFreePpId();
					// The current user's row is forced back to checked.
					if (TextUtils.equals(name, AppCommonUtil.UserInformation.getUserInfo().getNickName())) {
						contactCheckBox.setChecked(true);
						return;
					}
					if (contactCheckBox.isChecked()) {
						if (!TextUtils.isEmpty(freppid)) {
							freeppIdSet.add(freppid);
						}

						namePhoneMap.put(
								name,
								freePpContactInfo.getPhoneNumberInfo().getPhoneNumber());
					} else {
						if( !TextUtils.isEmpty(freppid)) {
							freeppIdSet.remove(freppid);
						}
						namePhoneMap.remove(name);
						removeFreeppIdsNamed(name);
					}
				}
			});

			// Every row shows the last-line divider and hides the inner one.
			contactRecordInnerLine.setVisibility(View.GONE);
			contactRecordLastLine.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void addMore() {

	}

	@Override
	protected void initData() {
		// The default is null, and teamName is read on the next line.
		teamInfo = (TeamInfo) IntentObjectPool.getObjectExtra(getIntent(), TEAMINFO,
				null);
		String title = teamInfo.getTeamName();
		navigationLine.setTitle(title);
		refreshData();
	}

	/**
	 * Returns the upper-cased first non-space character when it is a Latin letter, otherwise "#".
	 * For example, "  li" gives "L", "zhang" gives "Z", and "123", null or blank give "#".
	 */
	private String getAlpha(String str) {
		if (str == null) {
			return "#";
		}

		if (str.trim().length() == 0) {
			return "#";
		}
		char c = str.trim().substring(0, 1).charAt(0);
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(c + "").matches()) {
			return (c + "").toUpperCase();
		} else {
			return "#";
		}
	}

	/**
	 * Posts one fixed-name group whose members are every entry of namePhoneMap, each with its
	 * phone normalized by mathPhoneNumber. The current user is included, since loading seeded it.
	 */
	private void submitGroupInterface(){
		OKHttpClientManager.connectNetworkByPost("/openapi/EnterpriseContact/addUserForGroup", new OKHttpClientManager.HttpConnectionListener() {
			
			@Override
			public void setParam(Map<String, String> builder) throws Exception {
				JSONArray groupArray = new JSONArray();
				JSONObject group = new JSONObject();
				group.put("groupname", "默认小组");
				JSONArray memberArray = new JSONArray();
				for (String string : namePhoneMap.keySet()) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("username", string);
					jsonObject.put("mobile", AppCommonUtil.MatchRule.mathPhoneNumber(namePhoneMap.get(string)));
					memberArray.put(jsonObject);
				}
				group.put("member", memberArray);
				groupArray.put(group);
				builder.put("mobile", AppCommonUtil.UserInformation
						.getUserInfo().getPhoneNumber());
				builder.put("owerid", ""+teamInfo.getTeamId());
				builder.put("groupuser", groupArray.toString());
				
				
			}
			
			@Override
			public Object receiveClientResult(String result) throws Exception {

				JSONObject resultObject = new JSONObject(result);

				LogUtil.d("createTeamGroup object  = " + result);
				
				// getInt throws if "code" is missing. Any other non-success code is thrown with
				// the code as its message so clientError can parse it back.
				int statue = resultObject.getInt("code");
 				if(statue != ChatApi.CODE_SUCCESS) throw new Exception(String.valueOf(statue));
				return null;
			}
			
			@Override
			public void uploadUI(Object object) {
				// The team's chat group is made next; that request closes this screen.
				saveGroupNumberToServer();
				
			}
			
			@Override
			public void clientError(Exception ex) {
				LogUtil.e("create group error ", ex);
			// A message that is not a number, including a null one, falls back to 0 so the switch
			// still picks a toast. The screen stays open on failure so the user can retry.
			int statue;
				try {
					statue = Integer.parseInt( ex.getMessage());
				} catch (NumberFormatException e) {
					// not a server status code, e.g. a network failure
					statue = 0;
				}
				switch (statue) {
				case ChatApi.CODE_USER_NOT_EXIST:
					showToast(R.string.user_not_exist);
					break;
				case 9999:
					showToast(R.string.system_error);
					break;
				default:
					showToast(R.string.create_group_faild);
					break;
				}
			}
		});
		
	}

}
