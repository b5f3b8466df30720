/*
 * Lists the device contacts, lets the user tick some, and submits the ticked ones as members of
 * one new group under the team passed in by the intent. initData stores the user's normalized
 * number and the team info, then calls refreshData, which loads contacts in the background, drops
 * unusable entries and builds the letter index. setAdapterView draws each row through ContactView
 * and shows a letter header only where the first letter changes. Selection lives as a flag on each
 * FreePpContactInfo in dateList; row clicks and the checkbox set it, and the action button reads
 * it back to build the JSON that submitGroupInterface sends.
 */
package com.obvonix.wowchat.team.controller.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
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

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.client.ChatApi;
import com.obvonix.wowchat.base.controller.BaseFragment;
import com.obvonix.wowchat.base.controller.BaseIndexListFragment;
import com.obvonix.wowchat.base.data.contact.CompanyContactInfo;
import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.base.view.LSNavigationLine;
import com.obvonix.wowchat.message.MessageModule;
import com.obvonix.wowchat.team.TeamModule;
import com.obvonix.wowchat.team.biz.CompanyContactBSGetData;
import com.obvonix.wowchat.team.biz.CreateTeamGroupBiz;
import com.obvonix.wowchat.team.entity.DepartmentInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.rallera.android.common.intent.IntentObjectPool;
import org.rallera.android.common.service.TaskService;
import org.rallera.base.util.LogUtil;

public class AddTeamMemberFragment extends BaseIndexListFragment {
	private LSNavigationLine listCallNavigation;
	
	private ArrayList<CompanyContactInfo> contactinfolist;
	/**
	 * The user's own number after mathPhoneNumber, set in initData and sent as the first argument
	 * of createTeamGroup.
	 */
	private String matchPhone;
	/**
	 * Read in initData from IntentObjectPool under "teaminfo"; its parent id becomes the teamId of
	 * the request, and its department parent supplies the chat group id.
	 */
	private DepartmentInfo teamInfo;
	
	@Override
	public void createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setMainView(R.layout.fragment_add_team_member);
	}
	
	/**
	 * Left empty because initComponent turns off pull-up, so no further pages are requested.
	 */
	@Override
	protected void addMore() {
	}

	@Override
	protected void refreshData() {
		// getString needs the fragment attached, so the dialog is shown only when isAdded is true.
		if (isAdded()){
			showProgressDialog(getString(R.string.loadingTips));
		}
		asynTaskService(new BaseFragment.TaskListener() {			
			@Override
			public Object onBackground() {
				// Runs off the main thread; onSuccess casts the result to
				// ArrayList<FreePpContactInfo>.
				return TeamModule.getInstance().getTeamModuleNeed().getContactOnePersonOneNumberGetFromDB();
			}
			
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(TaskService task, Object data) {
				// Clearing also drops every selection flag from an earlier load; on failure
				// onFault leaves the old list as it was.
				dateList.clear();
				// The user's number goes through the same mathPhoneNumber as each contact, so
				// differently formatted copies of it still compare equal.
				String phoneNumber = AppCommonUtil.MatchRule.mathPhoneNumber(AppCommonUtil.UserInformation.getUserInfo().getPhoneNumber());
				for(FreePpContactInfo info : (ArrayList<FreePpContactInfo>)data){
					// Contacts with no number, or with the user's own number, are left out.
					if(info.getPhoneNumberInfo().getPhoneNumber() != null && !AppCommonUtil.MatchRule.mathPhoneNumber(info.getPhoneNumberInfo().getPhoneNumber()).equals(phoneNumber)){
						LogUtil.d("contact info name = " + info.getContactName() + ", phone = " + info.getPhoneNumberInfo().getPhoneNumber());
						// A number that normalizes to an empty string is also left out.
						if(!"".equals(AppCommonUtil.MatchRule.mathPhoneNumber(info.getPhoneNumberInfo().getPhoneNumber()))){
							dateList.add(info);
						}
					}
				}
				// The first row of each run of equal letters is stored under the bare letter, and
				// later rows under letter plus index, so they don't overwrite it; rows A, A, B at
				// 0, 1, 2 give "A"→0, "A1"→1, "B"→2.
				String preAlpha = "";
				for(int i=0; i<dateList.size(); i++){
					String alpha = getAlpha(((FreePpContactInfo) dateList.get(i)).getPinYinSpell());
					if(!alpha.equals(preAlpha)){
						alphaIndexer.put(alpha, i);
					}
					else{
						alphaIndexer.put(alpha+i, i);
					}
					preAlpha = alpha;
				}
				refreshFinished();
				dismissProgressDialog();
			}
			@Override
			public void onFault(TaskService task, Exception e){
				dismissProgressDialog();
				LogUtil.e("get free pp list error", e);
			}
		});
	}
	
	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();
		listCallNavigation.setBackButtonEvent(new View.OnClickListener() {

            @Override
			public void onClick(View v) {
            	getActivity().finish();
			}
		});
		listCallNavigation.setActionButtonClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Collects every row whose selection flag is set, in list order.
				final ArrayList<FreePpContactInfo> addfreePpContactInfos = new ArrayList<FreePpContactInfo>();
				for(Object object : dateList){
					FreePpContactInfo info = (FreePpContactInfo)object;
					if(info.isSelected()){
						addfreePpContactInfos.add(info);
					}
				}
				
				// Zero selected or more than 120 only shows a toast; 1 to 120 goes on to submit.
				if(addfreePpContactInfos.size() <= 0){
					showToast(R.string.no_team_member);
				}else if(addfreePpContactInfos.size() > 120){
					showToast(R.string.max_team_member_num);
				}else{	
					// The payload is an array with one group, shaped [{"groupname": default name,
					// "member": [{"username", "mobile"}, ...]}].
					JSONArray jsonGroupArray = new JSONArray();
					
					JSONArray jsonArray = new JSONArray();

					for(FreePpContactInfo freePpContactInfo:addfreePpContactInfos){
						JSONObject jo = new JSONObject();
						// If a put fails, that contact's object is not added, and the others are
						// still sent.
						try {
							jo.put("username", freePpContactInfo.getContactName());
							jo.put("mobile", AppCommonUtil.MatchRule.mathPhoneNumber(freePpContactInfo.getPhoneNumberInfo().getPhoneNumber()));
							jsonArray.put(jo);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					
					JSONObject joGroup = new JSONObject();
					try {
						joGroup.put("groupname", getString(R.string.defaultIndustryItemName));
						joGroup.put("member", jsonArray);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					jsonGroupArray.put(joGroup);
					
					// The team's parent id, not its own id, is passed as teamId; the Integer is
					// unboxed to the int parameter.
					submitGroupInterface(matchPhone,(new Integer(teamInfo.getParentId())), jsonGroupArray);
				}
			}
		});
		setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Flips the flag and redraws, so the checkbox of the clicked row shows the new
				// state.
				final FreePpContactInfo freePpContactInfo = (FreePpContactInfo) dateList.get(position);
				((FreePpContactInfo)dateList.get(position)).setIsSelected(!(freePpContactInfo.isSelected()));
				refreshFinished();
			}
		});
	}
	
	@Override
	protected void initComponent(View view) {
		super.initComponent(view);
		listCallNavigation = (LSNavigationLine) view.findViewById(R.id.addTeamMemberNavigation);
		// With both pulls off, the list changes only through refreshData.
		pullToRefreshView.setEnablePullUp(false);
		pullToRefreshView.setEnablePullDown(false);
	}
	@Override
	protected View setAdapterView(int position, View convertView, ViewGroup parent) {
		ContactView contactView = null;
		// A recycled row is reused as it is; setContactInfo overwrites every field and listener
		// for the new position.
		if (convertView == null) {
			contactView = new ContactView(context);
		} else {
			contactView = (ContactView) convertView;
		}
		contactView.setContactInfo(position);
		String preAlpha;
		// Row 0 compares against " ", which getAlpha never returns, so the first row always shows
		// its header.
		if(position-1 >= 0){
			preAlpha = getAlpha(((FreePpContactInfo) dateList.get(position-1)).getPinYinSpell());
		}else{
			preAlpha = " ";
		}
		String currentAlpha = getAlpha(((FreePpContactInfo) dateList.get(position)).getPinYinSpell());
		if(currentAlpha.equals(preAlpha)){
			contactView.alpha.setVisibility(View.GONE);
		}else{
			contactView.alpha.setVisibility(View.VISIBLE);
			contactView.alpha.setText(currentAlpha);
		}
		return contactView;
	}
	
	@Override
	protected void initData() {
		matchPhone = AppCommonUtil.UserInformation.getUserInfo().getPhoneNumber();
		matchPhone = AppCommonUtil.MatchRule.mathPhoneNumber(matchPhone);
    	teamInfo = (DepartmentInfo) IntentObjectPool.getObjectExtra(getActivity().getIntent(), "teaminfo", null);
		refreshData();
	}

	private class ContactView extends LinearLayout {

		private CheckBox contactCheckBox = null;

		private ImageView contactRecordVipMark = null;

		private ImageView contactAvatar = null;

		private TextView contactNumberText = null;

		private TextView contactNameText = null;

		/**
		 * Public so setAdapterView can show or hide the letter header for each row.
		 */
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
			contactCheckBox = (CheckBox) findViewById(R.id.imsdk_contactCheck);
			contactAvatar = (ImageView) findViewById(R.id.imsdk_contactAvatar);
			contactRecordVipMark = (ImageView) findViewById(R.id.imsdk_contactRecordVipMark);
			contactNameText = (TextView) findViewById(R.id.imsdk_contactNameText);
			contactNumberText = (TextView) findViewById(R.id.imsdk_contactNumberText);
			alpha = (TextView) findViewById(R.id.imsdk_alpha);
			alpha.setVisibility(View.VISIBLE);
			contactRecordLastLine = findViewById(R.id.imsdk_contactRecordLastLine);
			contactRecordInnerLine = findViewById(R.id.imsdk_contactRecordInnerLine);
		}

		public void setContactInfo(final int position) {
			FreePpContactInfo freePpContactInfo = (FreePpContactInfo) dateList.get(position);
			// The avatar loads asynchronously; on completion a null bitmap falls back to the
			// default head drawable, and any other bitmap is shown with rounded corners.
			imageLoader.displayImage(freePpContactInfo.getContactAvatarPath(), contactAvatar, AppCommonUtil.BitmapUtil.defaultHeadImage, new ImageLoadingListener(){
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
					if(loadedImage == null){
						contactAvatar.setImageResource(R.drawable.imsdk_default_head_135);
					}else{
						contactAvatar.setImageBitmap(AppCommonUtil.BitmapUtil.roundCornerImage(loadedImage));
					}
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}});
			// The mark appears only when the contact has a non-empty FreePpId; INVISIBLE keeps its
			// space so names line up.
			if (!TextUtils.isEmpty(freePpContactInfo.getPhoneNumberInfo().getFreePpId())) {
				contactRecordVipMark.setVisibility(View.VISIBLE);
			} else {
				contactRecordVipMark.setVisibility(View.INVISIBLE);
			}
			contactNameText.setText(freePpContactInfo.getContactName());
			String phoneNumber = freePpContactInfo.getPhoneNumberInfo().getPhoneNumber();
			phoneNumber = AppCommonUtil.MatchRule.mathPhoneNumber(phoneNumber);
			contactNumberText.setText(phoneNumber);
			contactCheckBox.setChecked(freePpContactInfo.isSelected());
			// The listener holds this row's position and is replaced at each bind, so a recycled
			// view updates the right entry; no redraw is needed because the box already shows its
			// new state.
			contactCheckBox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					((FreePpContactInfo)dateList.get(position)).setIsSelected(contactCheckBox.isChecked());
				}
			});
			// The inner divider is always hidden, and the bottom line shows only under the last
			// row.
			if (position != dateList.size() - 1) {
				contactRecordInnerLine.setVisibility(View.GONE);
				contactRecordLastLine.setVisibility(View.GONE);
			} else {
				contactRecordInnerLine.setVisibility(View.GONE);
				contactRecordLastLine.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Returns the upper-cased first letter of the trimmed pinyin, or "#" for null, blank or a
	 * non-Latin first character; "  zhang" gives "Z" and "123" gives "#".
	 */
	private String getAlpha(String pinYin){
		String alpha; 
		if(pinYin == null){
			alpha = "#";
		}else if(pinYin.trim().length() == 0){
			alpha = "#";
		}else{
			char firstChar = pinYin.trim().substring(0, 1).charAt(0);
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if(pattern.matcher(firstChar+"").matches()){
				alpha = (firstChar+"").toUpperCase();
			}else{
				alpha = "#";
			}
		}
		return alpha;
	}
	/**
	 * Shows a dialog, sends the group through CreateTeamGroupBiz, and reports the reply code with
	 * a toast.
	 */
	private void submitGroupInterface(final String matchPhone,int teamId,final JSONArray jsonArray){
		if (isAdded()){
			showProgressDialog(getString(R.string.loading));
		}
		CreateTeamGroupBiz event = new CreateTeamGroupBiz(context);
    
		event.createTeamGroup(matchPhone,teamId, jsonArray,
				new CreateTeamGroupBiz.CreateTeamGroupListener() {
	
					public void success(Object object) {
						dismissProgressDialog();
						JSONObject jsonObject = (JSONObject) object;
						// statue stays 0 if "code" is missing or can't be read. The dialog is
						// dismissed for every code, but codes not listed in the switch show no
						// toast.
						int statue=0;
						try {
							statue=jsonObject.getInt("code");
							jsonObject.getString("desc");
						} catch (JSONException e) {
							LogUtil.e("getTeamGroupCode error ", e);
						}
						switch (statue) {
						case ChatApi.CODE_SUCCESS:
							// On success, CompanyContactBSGetData.startGetData is called before
							// the success toast.
							CompanyContactBSGetData.startGetData();
							showToast(R.string.add_group_member_success);
							break;
						case ChatApi.CODE_USER_NOT_EXIST:
							showToast(R.string.user_not_exist);
							break;
						case 9999:
							showToast(R.string.system_error);
							break;
						}
					}
	
					public void fault(Exception e) {
						dismissProgressDialog();
						// Any failed request shows the same errorRegistError toast.
						showToast(R.string.errorRegistError);
					}

		});
	}
	
	@SuppressWarnings("unused")
	private void addNewMemberToChatGroup(final String[] freeppids){
		new AsyncTask<Void, Void, Integer>(){
		
			@Override
			protected Integer doInBackground(Void... params) {
				int result = MessageModule.getInstance().addNewMemberToGroup(teamInfo.getDepartmentParent().getGroupId(), freeppids);
				return result;
			}

			@Override
			protected void onPostExecute(Integer resultCode) {
				super.onPostExecute(resultCode);
				dismissProgressDialog();
				int result = resultCode;
				LogUtil.d("add group member result is " + result);
				if(result == 0){
					showToast("邀请成功");
					CompanyContactBSGetData.startGetData();
				}else{
					showToast("邀请失败，请稍后重试");
				}
			}
		}.execute();
	}
	
}
