/*
 * Lets the user split the contacts of one team into named groups and uploads the result. Contacts
 * load from the local database into the inherited indexed list, and a horizontal grid holds the
 * group tabs. groupMap maps each group name to the contacts assigned to it, and the first tab is
 * the default group. Tapping a tab makes it the target of later list taps and disables contacts
 * that other groups already hold; a broadcast can drop a group and free its members. The
 * navigation action button turns groupMap into a JSON array and sends it through
 * CreateTeamGroupBiz, with a timed progress dialog for large submissions.
 */
package com.obvonix.wowchat.team.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.client.ChatApi;
import com.obvonix.wowchat.base.controller.BaseFragment;
import com.obvonix.wowchat.base.controller.BaseIndexListFragment;
import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;
import com.obvonix.wowchat.base.data.entity.PhoneNumberInfo;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.base.view.LSNavigationLine;
import com.obvonix.wowchat.team.TeamModule;
import com.obvonix.wowchat.team.adapter.CreateTeamAdapter;
import com.obvonix.wowchat.team.biz.CreateTeamGroupBiz;
import com.obvonix.wowchat.team.entity.LittleTeamInfo;
import com.obvonix.wowchat.team.entity.TeamInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.rallera.android.common.intent.IntentObjectPool;
import org.rallera.android.common.service.TaskService;
import org.rallera.base.util.LogUtil;

/**
 * 群 ActivityName：CreateTeamGroupFragment
 * 
 * 
 */
public class CreateTeamGroupFragment extends BaseIndexListFragment {

	private View mTeamView;
	
	/**
	 * Group tabs shown in the grid. Index 0 is the default group created in initTeamView, and it
	 * is where every path places the user's own entry. The checked tab names the group that list
	 * taps add to or remove from.
	 */
	public List<LittleTeamInfo> mGroupNameLists = new ArrayList<LittleTeamInfo>();
	private Button mBtnAddTeam;
	private GridView mTeamGridView;
	private CreateTeamAdapter mGroupNameAdapter;
	private EditText mEditTeamName;
	private String mTeamName = "";

	/**
	 * Maps each group name to its assigned contacts. The LinkedHashMap keeps insertion order, so
	 * the default group put in initData comes first and groups are uploaded in the order they were
	 * created. A name must also appear in mGroupNameLists for the tap handlers to reach its list.
	 */
	private Map<String, List<FreePpContactInfo>> groupMap = new LinkedHashMap<String, List<FreePpContactInfo>>();
	private HashMap<String, HashSet<FreePpContactInfo>> teamMap = new LinkedHashMap<String, HashSet<FreePpContactInfo>>();
	private TextView mePhoneNumber;
	private CheckBox contactCheck;

	private LinearLayout meLinearLayout;

	/**
	 * The user's own entry. It starts as a placeholder from initMeContact and is swapped for the
	 * matching database contact in refreshData. It is shown in the separate me row driven by
	 * contactCheck, never in dateList.
	 */
	private FreePpContactInfo mMeContact = null;
	private LSNavigationLine listCallNavigation;

	/**
	 * Own phone number after MatchRule normalization, sent as the username of the upload.
	 */
	private String matchPhone;
	private int	teamId;

	private Receiver receiver = new Receiver();
	private IntentFilter intentFilter = new IntentFilter();

	/**
	 * Message codes handled by mProgressHandler.
	 */
	private final int INCREASE = 1;
	private final int PROGRESS_END = 2;
	private final int PROGRESS_GOON = 3;
	/**
	 * Total members across all groups, set in submitGroupData; a value of 20 or more selects the
	 * stepped progress bar.
	 */
	private int groupSize = 0;
	/**
	 * Set once the upload answers with either success or fault; it stops mProgressRunnable.
	 */
	private boolean isSuccess = false;
	
	/**
	 * Own nickname, used as the name of my entry at upload time; an empty value falls back to the
	 * raw own phone number.
	 */
	private String mTempMyNickName = "";
	@Override
	public void createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setMainView(R.layout.fragment_create_team_group);
		
		// Paired with the unregister in onDestroy. It lets a del_team_item broadcast that carries
		// a "key" extra drop a group.
		intentFilter.addAction("del_team_item");
		context.registerReceiver(receiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(receiver);
	}

	/**
	 * Handles del_team_item, where the "key" extra names the group to drop. That group's members
	 * are re-enabled and unselected so they can join another group. The first tab is marked
	 * checked and the default group's members become selectable again. Finally the key is removed
	 * from groupMap.
	 */
	class Receiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("del_team_item")) {
				String mapKey = intent.getStringExtra("key");
				
				List<FreePpContactInfo> contactInfos = groupMap.get(mapKey);
				if(null != contactInfos && !contactInfos.isEmpty()) {
					for(FreePpContactInfo info : contactInfos) {
						info.setEnableChecked(true);
						info.setIsSelected(false);
						// If my entry was in the dropped group, its me-row checkbox becomes
						// visible again and unchecked.
						if(info == mMeContact) {
							mMeContact.setEnableChecked(true);
							mMeContact.setIsSelected(false);
							contactCheck.setVisibility(View.VISIBLE);
							contactCheck.setChecked(false);
						}
					}
				}

				// Mirrors what a tap on tab 0 does in the grid listener: the default group's
				// members, my entry included, become selectable again, and a default group holding
				// me shows the me checkbox checked.
				mGroupNameLists.get(0).setIsChecked(true);
				List<FreePpContactInfo> contactInfo_default = groupMap
						.get(mGroupNameLists.get(0).getTeamName());
				if (null != contactInfo_default
						&& !contactInfo_default.isEmpty()) {
					for (int j = 0; j < contactInfo_default.size(); j++) {
						if (contactInfo_default.get(j) == mMeContact) {
							mMeContact.setEnableChecked(true);
							mMeContact.setIsSelected(true);
							contactCheck.setVisibility(View.VISIBLE);
							contactCheck.setChecked(true);
						}

						for (int k = 0; k < dateList.size(); k++) {
							if (dateList.get(k) == contactInfo_default.get(j)) {
								((FreePpContactInfo) dateList.get(k)).setEnableChecked(true);
							}
						}
					}
				}

				mGroupNameAdapter.notifyDataSetChanged();
				refreshFinished();
				
				if (groupMap.containsKey(mapKey)) {
					groupMap.remove(mapKey);
				}
				
			}
		}
		
	}
	
	/**
	 * 初始化团队控件
	 */
	private void initTeamView() {

		// The default tab is created checked, so contacts tapped before any tab is chosen go to
		// the default group.
		LittleTeamInfo teaminfo = new LittleTeamInfo();
		teaminfo.setTeamName(context.getResources().getString(
				R.string.defaultIndustryItemName));
		teaminfo.setIsChecked(true);
		mGroupNameLists.add(teaminfo);
		// initGridView must run first because it looks up mBtnAddTeam and mTeamGridView, which the
		// next lines use.
		initGridView();

		mGroupNameAdapter = new CreateTeamAdapter(context, mGroupNameLists);
		mTeamGridView.setAdapter(mGroupNameAdapter);

		mBtnAddTeam.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Caps the number of tabs at six, the default one included.
				if (mGroupNameLists.size() >= 6) {
					showToast(getString(R.string.max_team_group));
				} else {
					initDialog();
				}
			}
		});
	}

	/**
	 * Sizes the tab grid so every tab fits in one row: one column per tab, each itemWidth dp wide
	 * plus 4 dp, converted with the screen density. For example, 3 tabs at density 2.0 give 3 ×
	 * 104 × 2 = 624 px of grid width and 200 px columns. It runs again after each new tab and
	 * re-fetches the add button and grid from mTeamView, so mTeamView must be set first.
	 */
	public void initGridView() {
		GradientDrawable grad = new GradientDrawable();
		grad.setShape(GradientDrawable.RECTANGLE);
		grad.setStroke(1, context.getResources().getColor(R.color.tc_gray));
		grad.setColor(Color.WHITE);

		int itemWidth = 100;

		int size = mGroupNameLists.size();
		// 设置缩放比例
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int gridviewWidth = (int) (size * (itemWidth + 4) * density);
		int item_Width = (int) (itemWidth * density);
		LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth,
				LayoutParams.MATCH_PARENT);

		mBtnAddTeam = (Button) mTeamView.findViewById(R.id.btn_add);
		mBtnAddTeam.setBackgroundDrawable(grad);
		mTeamGridView = (GridView) mTeamView.findViewById(R.id.grid_team);
		mTeamGridView.setLayoutParams(params); // 设置GridView的宽度
		mTeamGridView.setColumnWidth(item_Width); // 设置列表项的宽度
		mTeamGridView.setHorizontalSpacing(2);
		mTeamGridView.setStretchMode(GridView.NO_STRETCH);
		mTeamGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mTeamGridView.setNumColumns(mGroupNameLists.size()); // 设置列数
	}

	/**
	 * 对话框
	 */
	public void initDialog() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		final View layout = inflater.inflate(R.layout.team_name_edit,
				(ViewGroup) mTeamView.findViewById(R.id.dialog));
		mEditTeamName = (EditText) layout.findViewById(R.id.etname);
		mEditTeamName.getText().toString().trim();
		
		final AlertDialog alertDialog = new AlertDialog.Builder(context)
				.setTitle(
						context.getResources().getString(
								R.string.createIndustryItemName))
				.setView(layout)
				.setCancelable(false)
				.setPositiveButton(
						context.getResources()
								.getString(R.string.dialog_confirm), null)
				.setNegativeButton(
						context.getResources().getString(
								R.string.dialog_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();

		// The confirm listener is set on the button after show() instead of through the builder. A
		// blank or duplicate name therefore leaves the dialog open, and only the accepted branch
		// dismisses it.
		alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The input is trimmed before both checks and before it is stored, so "  Sales "
				// becomes "Sales".
				if ("".equals(mEditTeamName.getText().toString().trim())) {
					showToast(getResources()
							.getString(R.string.input_group_name));

				} else if (groupMap.containsKey(mEditTeamName.getText().toString().trim())) {
					showToast(getResources()
							.getString(R.string.team_name_exist));
				} else {
					mTeamName = mEditTeamName.getText().toString().trim();
					// The new tab starts unchecked, so the current target group does not change.
					mGroupNameLists.add(new LittleTeamInfo(mTeamName, false));
					initGridView(); // 设置GirdView布局
					mGroupNameAdapter.notifyDataSetChanged();
					// Group names are the keys of groupMap, so a name that already exists is
					// refused above.
					groupMap.put(mTeamName, new ArrayList<FreePpContactInfo>());
					alertDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Reads the team passed in the launching intent, registers the default group, starts the
	 * contact load and builds the placeholder me entry. The default group must be in groupMap
	 * before initMeContact or refreshData's success path adds to it.
	 */
	@Override
	protected void initData() {

		matchPhone = AppCommonUtil.UserInformation.getUserInfo()
				.getPhoneNumber();
		matchPhone = AppCommonUtil.MatchRule.mathPhoneNumber(matchPhone);
		List<FreePpContactInfo> contact = new ArrayList<FreePpContactInfo>();
		groupMap.put(getString(R.string.defaultIndustryItemName), contact);
		// Precondition: the launching intent carries a TeamInfo under "teaminfo", because its name
		// and id are read straight away.
		TeamInfo groupInfo = (TeamInfo) IntentObjectPool.getObjectExtra(getActivity()
				.getIntent(), "teaminfo", null);
		String teamName = groupInfo.getTeamName();
		teamId = groupInfo.getTeamId();
		
		listCallNavigation.setTitle(teamName);

		refreshData();
		// The placeholder is built only when refreshData has not already set mMeContact from the
		// database.
		if(mMeContact == null) {
			initMeContact();
		}
	}

	/**
	 * Builds a placeholder me entry from the user's own normalized phone number, selected and
	 * named with the R.string.me text. It is added to the default group, so the user sits in a
	 * group even without a database match.
	 */
	private void initMeContact() {
		String matchPhone = AppCommonUtil.UserInformation.getUserInfo()
				.getPhoneNumber();
		matchPhone = AppCommonUtil.MatchRule.mathPhoneNumber(matchPhone);
		PhoneNumberInfo phoneNumberInfo = new PhoneNumberInfo();
		phoneNumberInfo.setPhoneNumber(matchPhone);
		mMeContact = new FreePpContactInfo();
		mMeContact.setPhoneNumberInfo(phoneNumberInfo);
		mMeContact.setIsSelected(true);
		mMeContact.setContactName(context.getString(R.string.me));
		
		//获取我在团队中的昵称，作为我的名字
		mTempMyNickName = AppCommonUtil.UserInformation.getUserInfo().getNickName();
		groupMap.get(mGroupNameLists.get(0).getTeamName()).add(mMeContact);
	}

	@Override
	protected void addMore() {
	}

	/**
	 * Binds one list row, reusing the recycled ContactView when one is given. The letter header
	 * shows only when this row's initial differs from the previous row's. Row 0 compares against "
	 * ", which getAlpha never returns, so the first row always shows its header. For example,
	 * spellings "an", "ai", "bo" give the headers A, none, B.
	 */
	@Override
	protected View setAdapterView(int i, View view, ViewGroup viewGroup) {

		ContactView contactView;
		if (view == null) {
			contactView = new ContactView(context);
		} else {
			contactView = (ContactView) view;
		}
		contactView.setContactInfo(i);

		String preAlpha = "";
		if (i - 1 >= 0) {
			preAlpha = getAlpha(((FreePpContactInfo) dateList.get(i - 1)).getPinYinSpell());
		} else {
			preAlpha = " ";
		}

		String currentAlpha = getAlpha(((FreePpContactInfo) dateList.get(i)).getPinYinSpell());
		if (currentAlpha.equals(preAlpha)) {
			contactView.alpha.setVisibility(View.GONE);
		} else {
			contactView.alpha.setVisibility(View.VISIBLE);
			contactView.alpha.setText(currentAlpha);
		}
		return contactView;

	}

	/**
	 * Returns the upper-cased first character of the trimmed spelling when it is an ASCII letter,
	 * otherwise "#"; null or blank input also gives "#". For example, " wang" gives "W" and "3d"
	 * gives "#".
	 */
	private String getAlpha(String str) {
		if (str == null) {
			return "#";
		}

		if (str.trim().length() == 0) {
			return "#";
		}

		char c = str.trim().substring(0, 1).charAt(0);
		// 正则表达式，判断首字母是否是英文字母
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(c + "").matches()) {
			return (c + "").toUpperCase();
		}
		else {
			return "#";
		}
	}
	/**
	 * Loads one-number-per-person contacts from the database in onBackground, behind a loading
	 * dialog. On success, every contact except the user's own goes into dateList, and the user's
	 * own record replaces the me entry in the default group. After that, alphaIndexer is rebuilt
	 * from the order of dateList.
	 */
	@Override
	protected void refreshData() {

		showProgressDialog(getString(R.string.loadingTips));

		asynTaskService(new BaseFragment.TaskListener() {

			@Override
			public Object onBackground() {

				List<FreePpContactInfo> contactList = TeamModule
						.getInstance().getTeamModuleNeed()
						.getContactOnePersonOneNumberGetFromDB();

				return contactList;
			}

			@Override
			public void onSuccess(TaskService task, Object result) {
				String matchPhone = AppCommonUtil.UserInformation.getUserInfo()
						.getPhoneNumber();
				matchPhone = AppCommonUtil.MatchRule
						.mathPhoneNumber(matchPhone);
				// A contact counts as my own when its normalized number equals the normalized own
				// number.
				for (FreePpContactInfo contactInfo : (ArrayList<FreePpContactInfo>) result) {

					if (!AppCommonUtil.MatchRule.mathPhoneNumber(
							contactInfo.getPhoneNumberInfo().getPhoneNumber())
							.equals(matchPhone)) {
						// Contacts with a null raw number or an empty normalized number are
						// skipped. The me row is shown with its checkbox checked once any other
						// contact has been listed.
						if (contactInfo.getPhoneNumberInfo().getPhoneNumber() != null) {
							LogUtil.d("contact info name = "
									+ contactInfo.getContactName()
									+ ", phone = "
									+ contactInfo.getPhoneNumberInfo()
											.getPhoneNumber());
							if (!"".equals(AppCommonUtil.MatchRule
									.mathPhoneNumber(contactInfo
											.getPhoneNumberInfo()
											.getPhoneNumber()))) {

								mePhoneNumber.setText(matchPhone);
								meLinearLayout.setVisibility(View.VISIBLE);
								contactCheck.setChecked(true);
								dateList.add(contactInfo);
							}
						}

					} else {
						// The current me entry is removed by identity before the database record
						// takes its place, so the default group holds one me entry. The record
						// keeps its database fields but is renamed to the R.string.me text for
						// display.
						groupMap.get(mGroupNameLists.get(0).getTeamName()).remove(
								mMeContact);
						mMeContact = contactInfo;
						mMeContact
								.setContactName(context.getString(R.string.me));
						mMeContact.setIsSelected(true);
						//获取我在团队中的昵称，作为我的名字
						mTempMyNickName = AppCommonUtil.UserInformation
								.getUserInfo().getNickName();
						groupMap.get(mGroupNameLists.get(0).getTeamName()).add(
								mMeContact);
						LogUtil.d("team nickname ="+mTempMyNickName );
						continue;
					}

				}

				// The first row of each run of equal initials is keyed by the letter, and each
				// later row by the letter plus its index. For example, initials A, A, B give A→0,
				// A1→1, B→2.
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
				// On failure the list is left as it was; only the dialog is closed and the error
				// logged.
				dismissProgressDialog();
				LogUtil.e("get free pp list error", e);
			}
		});
	}

	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();

		// Back asks for confirmation, then finishes with RESULT_OK without sending anything in
		// groupMap.
		listCallNavigation.setBackButtonEvent(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(context)
						.setTitle(
								context.getResources().getString(
										R.string.back_create))
						.setMessage(
								context.getResources().getString(
										R.string.back_create_group))
						.setPositiveButton(
								context.getResources().getString(
										R.string.dialog_confirm),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										getActivity().setResult(
												Activity.RESULT_OK);
										getActivity().finish();
									}
								})
						.setNegativeButton(
								context.getResources().getString(
										R.string.dialog_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();

			}
		});

		// Submits the groups. If the me row is unchecked, the user is warned first, and confirming
		// still adds my entry to the default group when that group does not already hold it.
		// Before upload, my entry's name changes from the R.string.me label to my nickname, or to
		// the raw own phone number when the nickname is empty.
		listCallNavigation.setActionButtonClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if(!contactCheck.isChecked()) {
					new AlertDialog.Builder(context)
					.setTitle(
							context.getResources().getString(
									R.string.createIndustryItemName))
					.setMessage(
							context.getResources().getString(
									R.string.group_no_assign_me))
									.setPositiveButton(
											context.getResources().getString(
													R.string.dialog_confirm),
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int which) {
													if("".equals(mTempMyNickName)) {
														mMeContact.setContactName(AppCommonUtil.UserInformation.getUserInfo().getPhoneNumber());
													}else {
														mMeContact.setContactName(mTempMyNickName);
													}

													// The contains check keeps a second copy out, since
													// the list itself accepts duplicates.
													if (!groupMap.get(mGroupNameLists.get(0).getTeamName()).contains(mMeContact)) {
														groupMap.get(mGroupNameLists.get(0).getTeamName()).add(
																mMeContact);
													}
													submitGroupData() ;
												}
											})
											.setNegativeButton(
													context.getResources().getString(
															R.string.dialog_cancel),
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog,
																int which) {
															dialog.dismiss();
														}
													}).show();
								}else  {
									if("".equals(mTempMyNickName)) {
										mMeContact.setContactName(AppCommonUtil.UserInformation.getUserInfo().getPhoneNumber());
									}else {
										mMeContact.setContactName(mTempMyNickName);
									}
									submitGroupData() ;
								}
			}
		});

		// Tapping the me row flips contactCheck itself, then applies the same add or remove as a
		// direct checkbox tap. It acts only while my entry is selectable, that is, while no group
		// other than the checked tab holds it.
		meLinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mMeContact.isEnableChecked()) {
					contactCheck.setChecked(!contactCheck.isChecked());

					// Looks up the checked tab's group by name and adds or removes my entry to
					// match the checkbox. break ends the inner loop once the checked tab has
					// matched.
					for (String groupName : groupMap.keySet()) {
						for (LittleTeamInfo littleTeamInfo : mGroupNameLists) {
							if (littleTeamInfo.isChecked()) {
								String gname = littleTeamInfo.getTeamName();
								if (groupName.equals(gname)) {
									if (contactCheck.isChecked()) {
										groupMap.get(groupName).add(mMeContact);
										mMeContact.setIsSelected(true);
									} else {
										groupMap.get(groupName).remove(
												mMeContact);
										mMeContact.setIsSelected(false);
									}
									groupMap.put(gname,
											groupMap.get(groupName));
									break;
								}
							}
						}
					}

				} else {
					showToast(context.getResources()
							.getString(R.string.has_been_allocation));
				}
			}
		});

		// The CheckBox has already toggled itself when onClick runs, so no flip is needed here,
		// unlike in the me-row handler.
		contactCheck.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mMeContact.isEnableChecked()) {
					for (String groupName : groupMap.keySet()) {
						for (LittleTeamInfo littleTeamInfo : mGroupNameLists) {
							if (littleTeamInfo.isChecked()) {
								String gname = littleTeamInfo.getTeamName();
								if (groupName.equals(gname)) {
									if (contactCheck.isChecked()) {
										groupMap.get(groupName).add(mMeContact);
										mMeContact.setIsSelected(true);
									} else {
										groupMap.get(groupName).remove(
												mMeContact);
										mMeContact.setIsSelected(false);
									}
									groupMap.put(gname,
											groupMap.get(groupName));
									break;
								}
							}
						}
					}

				} else {
					showToast(context.getResources()
							.getString(R.string.has_been_allocation));
				}
			}
		});

		// Tapping a row toggles that contact in the checked tab's group. A contact disabled
		// because another group holds it gets a toast instead.
		listView.setOnItemClickListener(new OnItemClickListener() {

			// 监听某个成员
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {

				FreePpContactInfo contactInfo = (FreePpContactInfo) dateList.get(position);

				if (contactInfo.isEnableChecked()) {

					if (!contactInfo.isSelected()) {

						// Adding is refused once the checked group already has 50 members;
						// removing is always allowed.
						for (LittleTeamInfo littleTeamInfo : mGroupNameLists) {

							if (littleTeamInfo.isChecked()) {

								String gropname = littleTeamInfo.getTeamName();

								if (groupMap.get(gropname).size() >= 50) {
									showToast(getString(R.string.max_team_group_member));
									return;
								}
							}

						}
						((FreePpContactInfo) dateList.get(position)).setIsSelected(true);
					} else {
						((FreePpContactInfo) dateList.get(position)).setIsSelected(false);
					}

					// The selection flag is set first, and then the group list is updated to match
					// it.
					for (String groupName : groupMap.keySet()) {

						for (LittleTeamInfo littleTeamInfo : mGroupNameLists) {

							if (littleTeamInfo.isChecked()) {

								String gname = littleTeamInfo.getTeamName();
								if (groupName.equals(gname)) {

									if (contactInfo.isSelected()) {
										groupMap.get(groupName).add(contactInfo);
									} else {
										groupMap.get(groupName).remove(
												contactInfo);
									}
									groupMap.put(gname,
											groupMap.get(groupName));
									break;
								}

							}
						}
					}

					refreshFinished();
				} else {
					showToast(contactInfo.getContactName()
							+ context.getResources().getString(
									R.string.has_been_allocation));
				}
			}
		});

		// Tapping a tab makes it checked and unchecks all the others, then recomputes which
		// contacts may be toggled. Members of other groups are disabled and members of the tapped
		// group are enabled. My entry follows the same rule through contactCheck, which is hidden
		// when another group holds me and shown checked when the tapped group holds me.
		mTeamGridView.setOnItemClickListener(new OnItemClickListener() {

			// 选中或取消选中团队
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {

				mGroupNameLists.get(position).setIsChecked(true);

				for (int i = 0; i < mGroupNameLists.size(); i++) {

					if (i != position) {
						mGroupNameLists.get(i).setIsChecked(false);
					}
				}

				// For example, with Default holding me and Sales holding Ann, tapping Sales hides
				// the me checkbox and enables Ann, and tapping Default reverses that. Contacts in
				// no group keep their current state.
				for (int i = 0; i < mGroupNameLists.size(); i++) {

					// The cast holds because every list put into groupMap in this class is an
					// ArrayList.
					@SuppressWarnings("unchecked")
					ArrayList<FreePpContactInfo> contactInfos = (ArrayList<FreePpContactInfo>) groupMap
							.get(mGroupNameLists.get(i).getTeamName());
					if (i != position) {
						if (null != contactInfos && !contactInfos.isEmpty()) {
							for (int j = 0; j < contactInfos.size(); j++) {
								if (contactInfos.get(j) == mMeContact) {
									mMeContact.setEnableChecked(false);
									contactCheck.setVisibility(View.INVISIBLE);
								}

								// Matching is by object identity, so dateList and the group lists
								// must share the same contact instances.
								for (int k = 0; k < dateList.size(); k++) {
									if (dateList.get(k) == contactInfos.get(j)) {
										((FreePpContactInfo) dateList.get(k)).setEnableChecked(false);
									}
								}
							}
						}

					} else {
						if (null != contactInfos && !contactInfos.isEmpty()) {
							for (int j = 0; j < contactInfos.size(); j++) {
								if (contactInfos.get(j) == mMeContact) {
									mMeContact.setEnableChecked(true);
									contactCheck.setVisibility(View.VISIBLE);
									contactCheck.setChecked(true);
								}

								for (int k = 0; k < dateList.size(); k++) {
									if (dateList.get(k) == contactInfos.get(j)) {
										((FreePpContactInfo) dateList.get(k)).setEnableChecked(true);
									}
								}
							}
						}

					}
				}

				mGroupNameAdapter.notifyDataSetChanged();
				refreshFinished();

			}
		});
	}
	
	/**
	 * Collects the names of empty groups and the total member count, then builds the upload JSON
	 * from non-empty groups only. Each group becomes {"groupname": name, "member": [{"username":
	 * contact name, "mobile": normalized number}, ...]}. If any group is empty, the user must
	 * confirm first, and empty groups are left out of the array either way.
	 */
	private void submitGroupData() {

		// For example, Default with 3 members plus empty Sales and Ops gives "Sales,Ops," here,
		// and groupSize becomes 3.
		StringBuilder sb = new StringBuilder();

		for (String groupName : groupMap.keySet()) {
			List<FreePpContactInfo> contactInfoList = groupMap.get(groupName);
			if (contactInfoList.size() == 0) {
				sb.append(groupName);
				sb.append(",");
			}
		}
		groupSize = 0;
		for(String name : groupMap.keySet()) {
			List<FreePpContactInfo> contactInfos = groupMap.get(name);
			if(null != contactInfos && !contactInfos.isEmpty()) {
				groupSize += contactInfos.size();
			}
		}
		// With no empty groups, the array is built and sent straight away.
		if (sb.toString().isEmpty()) {

			JSONArray jsonGroupArray = new JSONArray();

			for (String gName : groupMap.keySet()) {

				List<FreePpContactInfo> contactInfoList = groupMap.get(gName);

				if (contactInfoList.size() > 0) {

					JSONArray jsonArray = new JSONArray();

					for (FreePpContactInfo contactInfo : contactInfoList) {
						JSONObject jo = new JSONObject();
						try {
							jo.put("username", contactInfo.getContactName());
							jo.put("mobile",AppCommonUtil.MatchRule.mathPhoneNumber(contactInfo.getPhoneNumberInfo()
											.getPhoneNumber()));
							jsonArray.put(jo);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					JSONObject joGroup = new JSONObject();
					try {
						joGroup.put("groupname", gName);
						joGroup.put("member", jsonArray);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					jsonGroupArray.put(joGroup);
				}
			}

			submitGroupInterface(matchPhone, teamId, jsonGroupArray);
		} else {
			// Cuts the trailing comma so the message lists names as "Sales,Ops".
			String emptyGroup = sb.toString().substring(0,
					sb.toString().length() - 1);
			new AlertDialog.Builder(context)
					.setTitle(
							context.getResources().getString(
									R.string.post_groupinfo))
					.setMessage(
							emptyGroup + getString(R.string.submit_groupinfo))
					.setPositiveButton(
							context.getResources().getString(
									R.string.dialog_confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									// Uses the same serialization as the branch above.
									JSONArray jsonGroupArray = new JSONArray();

									for (String gName : groupMap.keySet()) {

										List<FreePpContactInfo> contactInfoList = groupMap
												.get(gName);

										if (contactInfoList.size() > 0) {

											JSONArray jsonArray = new JSONArray();

											for (FreePpContactInfo contactInfo : contactInfoList) {
												JSONObject jo = new JSONObject();
												try {
													jo.put("username",
															contactInfo
																	.getContactName());
													jo.put("mobile",
															AppCommonUtil.MatchRule
																	.mathPhoneNumber(contactInfo
																			.getPhoneNumberInfo()
																			.getPhoneNumber()));
													jsonArray.put(jo);
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}

											JSONObject joGroup = new JSONObject();
											try {
												joGroup.put("groupname", gName);
												joGroup.put("member", jsonArray);
											} catch (JSONException e) {
												e.printStackTrace();
											}

											jsonGroupArray.put(joGroup);
										}
									}

									submitGroupInterface(matchPhone, teamId,
											jsonGroupArray);
								}

							})
					.setNegativeButton(
							context.getResources().getString(
									R.string.dialog_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		}
	}
	
	/**
	 * Finds the navigation bar and me-row views and turns off pulling in both directions.
	 * mTeamView must be set before initTeamView, which reads the tab views through it.
	 */
	@Override
	protected void initComponent(View view) {
		super.initComponent(view);
		mTeamView = view;
		listCallNavigation = (LSNavigationLine) view
				.findViewById(R.id.createTeamGroupNavigation);
		meLinearLayout = (LinearLayout) view
				.findViewById(R.id.imsdk_me_rootLayout);
		mePhoneNumber = (TextView) view.findViewById(R.id.imsdk_me_contactNumberText);
		contactCheck = (CheckBox) view.findViewById(R.id.imsdk_me_contactCheck);

		pullToRefreshView.setEnablePullUp(false);
		pullToRefreshView.setEnablePullDown(false);

		initTeamView();
	}

	/**
	 * List row for one contact, with avatar, VIP mark, name, normalized number, letter header,
	 * checkbox and divider lines. setContactInfo rebinds it to a dateList position each time the
	 * view is reused.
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

			// Loads the avatar with the default head as placeholder. A loaded bitmap is passed
			// through roundCornerImage, and a null result falls back to the default head drawable.
			imageLoader.displayImage(freePpContactInfo.getContactAvatarPath(),contactAvatar, AppCommonUtil.BitmapUtil.defaultHeadImage,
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
								contactAvatar.setImageResource(R.drawable.imsdk_default_head_135);
							} else {
								contactAvatar.setImageBitmap(AppCommonUtil.BitmapUtil.roundCornerImage(loadedImage));
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});


			// The mark shows only for contacts whose number has a non-empty getFreePpId().
			if (!TextUtils.isEmpty(freePpContactInfo.getPhoneNumberInfo()
					.getFreePpId())) {
				contactRecordVipMark.setVisibility(View.VISIBLE);
			} else {
				contactRecordVipMark.setVisibility(View.INVISIBLE);
			}

			contactNameText.setText(freePpContactInfo.getContactName());
			
			String phoneNumber = freePpContactInfo.getPhoneNumberInfo()
					.getPhoneNumber();
			
			phoneNumber = AppCommonUtil.MatchRule.mathPhoneNumber(phoneNumber);

			
			contactNumberText.setText(phoneNumber);

			contactCheckBox.setChecked(freePpContactInfo.isSelected());
			// A contact held by a group other than the checked tab gets a hidden, unclickable
			// checkbox.
			if (!freePpContactInfo.isEnableChecked()) {
				contactCheckBox.setVisibility(View.INVISIBLE);
				contactCheckBox.setClickable(false);
			} else {
				contactCheckBox.setVisibility(View.VISIBLE);
				contactCheckBox.setClickable(true);
				contactCheckBox.setChecked(freePpContactInfo.isSelected());

			}
			// A new listener is set on each bind, so the captured position matches the row's
			// current data. It repeats the list item-tap logic: the 50-member cap on adding, then
			// an add to or remove from the checked tab's group.
			contactCheckBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					FreePpContactInfo contactInfo = (FreePpContactInfo) dateList.get(position);
					
					if (contactInfo.isEnableChecked()) {
						
						if (!contactInfo.isSelected()) {

							for (LittleTeamInfo littleTeamInfo : mGroupNameLists) {

								if (littleTeamInfo.isChecked()) {

									String gropname = littleTeamInfo
											.getTeamName();

									if (groupMap.get(gropname).size() >= 50) {
										showToast(getString(R.string.max_team_group_member));
										return;
									}
								}

							}
							((FreePpContactInfo) dateList.get(position)).setIsSelected(true);
						} else {
							((FreePpContactInfo) dateList.get(position)).setIsSelected(false);
						}

						for (String groupName : groupMap.keySet()) {

							for (LittleTeamInfo littleTeamInfo : mGroupNameLists) {

								if (littleTeamInfo.isChecked()) {

									String gname = littleTeamInfo
											.getTeamName();
									if (groupName.equals(gname)) {

										if (contactInfo.isSelected()) {
											groupMap.get(groupName).add(
													contactInfo);
										} else {
											groupMap.get(groupName).remove(
													contactInfo);
										}
										groupMap.put(gname,
												groupMap.get(groupName));
										break;
									}

								}
							}
						}

					} else {
						showToast(contactInfo.getContactName()
								+ context.getResources().getString(
										R.string.has_been_allocation));
					}
				}
			});
			
			// Only the last row shows the bottom divider; every other row shows the inner one.
			if (position != dateList.size() - 1) {
				contactRecordInnerLine.setVisibility(View.VISIBLE);
				contactRecordLastLine.setVisibility(View.GONE);
			} else {
				contactRecordInnerLine.setVisibility(View.GONE);
				contactRecordLastLine.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 提交群信息接口
	 * @param username
	 *            正则匹配后的号码
	 * @param joArray
	 *            群信息
	 */
	private void submitGroupInterface(String username, int teamId, JSONArray joArray) {
		
		// Uploads the groups. At 20 or more members in total, a horizontal dialog steps forward on
		// a timer; otherwise a plain loading dialog is shown. Either reply sets isSuccess, which
		// ends the timer.
		if(groupSize >= 20) {
			initProgress(getString(R.string.post_groupinfo));
		}else {
			showProgressDialog(getString(R.string.loading),false);
		}
		
		CreateTeamGroupBiz event = new CreateTeamGroupBiz(context);

		event.createTeamGroup(username, teamId, joArray,  //这里的username 就是保存在本地的标准匹配号码
				new CreateTeamGroupBiz.CreateTeamGroupListener() {

					@Override
					public void success(Object resultSet) {
						dismissProgressDialog();
						isSuccess = true;
						JSONObject object = (JSONObject) resultSet;
						// If "code" is missing or not an int, statue stays 0 and the switch goes
						// by that value. A code outside the listed cases shows nothing and keeps
						// the screen open.
						int statue = 0;

						try {
							statue = object.getInt("code");
							object.getString("desc");

						} catch (JSONException e1) {
							LogUtil.e("getTeamGroupCode error ", e1);
						}
						switch (statue) {
						case ChatApi.CODE_SUCCESS:
							showToast(R.string.create_group_success);
							// Success hands RESULT_OK back to the caller and closes the screen.
							getActivity().setResult(Activity.RESULT_OK);
							getActivity().finish();
							break;
						case ChatApi.CODE_USER_NOT_EXIST:
							showToast(R.string.user_not_exist);
							break;
						case 9999:
							showToast(R.string.system_error);
							break;
						}
					}

					@Override
					public void fault(Exception ex) {
						isSuccess = true;
						dismissProgressDialog();
						showToast(R.string.errorRegistError);
					}
				});
	}
	
	/**
	 * Horizontal dialog created by initProgress; it exists only when groupSize was 20 or more.
	 */
	private ProgressDialog mProgressDialog = null;

	/**
	 * Bound to the looper of the thread that creates the fragment; it handles the three progress
	 * codes.
	 */
	final Handler mProgressHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == INCREASE) {
				if (groupSize >= 20) {
					// Step size: groupSize is cut to whole twenties, doubled, and 100 is divided
					// by the result. For example, 45 members give 45 / 20 = 2, × 2 = 4, so 25 per
					// tick and a full bar after 4 ticks of 500 ms; 200 members give 5 per tick.
					int count = 100 / (groupSize / 20 * 2) ;
					mProgressDialog.incrementProgressBy(count);
				} else {
					mProgressHandler.removeCallbacks(mProgressRunnable);
					mProgressDialog.dismiss();
					showProgressDialog(getString(R.string.loading), false);
				}
				if(groupSize == 0) {
					mProgressHandler.removeCallbacks(mProgressRunnable);
					mProgressDialog.dismiss();
				}
			}
			// Sent once a reply has arrived: fills the bar and closes the dialog.
			if(msg.what == PROGRESS_END) {
				mProgressHandler.removeCallbacks(mProgressRunnable);
				mProgressDialog.setProgress(100);
				mProgressDialog.dismiss();
			}
			
			// Sent when the bar is full but no reply has come yet; the stepped dialog gives way to
			// a plain loading dialog.
			if(msg.what == PROGRESS_GOON) {
				mProgressHandler.removeCallbacks(mProgressRunnable);
				mProgressDialog.dismiss();
				showProgressDialog(getString(R.string.loading), false);
			}
		}
	};
	
	/**
	 * Created in initProgress and kept in a field so the handler can cancel it with
	 * removeCallbacks.
	 */
	private Runnable mProgressRunnable = null;

	/**
	 * Shows a cancelable horizontal progress dialog and starts mProgressRunnable 500 ms later. On
	 * each run with no reply yet, it queues INCREASE and reposts itself after 500 ms; once
	 * isSuccess is set, it queues PROGRESS_END instead and stops reposting.
	 */
	private void initProgress(String totle) {

		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); 
		mProgressDialog.setTitle(totle);
		mProgressDialog.setProgress(0);
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();

		mProgressRunnable = new Runnable() {
			public void run() {
				// When the bar is already full, PROGRESS_GOON is queued ahead of INCREASE and the
				// repost below. The handler processes it first, and its removeCallbacks cancels
				// that repost, so the ticking ends.
				if(mProgressDialog.getProgress() >= 100 && !isSuccess) {
					mProgressHandler.sendEmptyMessage(PROGRESS_GOON);
				}
				if (!isSuccess) {
					mProgressHandler.sendEmptyMessage(INCREASE);
					mProgressHandler.postDelayed(this, 500);
				}else {
					mProgressHandler.sendEmptyMessage(PROGRESS_END);
				}
			}
		};
		mProgressHandler.postDelayed(mProgressRunnable, 500);
	}

}
