/*
 * Builds the screen for creating an enterprise group: a name field, a manager password field with
 * a show/hide checkbox, a skin grid, and two linked industry spinners. Tapping the navigation
 * action button checks the name and the chosen skin, then asks CreateTeamBiz to create the group.
 * On a success code, setGroupLogo posts the chosen skin to the server, and it opens
 * ChooseMemberToTeamAcitivity with request 1002 whether that upload succeeds or fails. When that
 * screen returns OK, onActivityResult finishes this one with OK too. Fields carry state between
 * callbacks: mLogoId holds the tapped skin position and mItems the sub-industry list.
 */
package com.obvonix.wowchat.team.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.client.ChatApi;
import com.obvonix.wowchat.base.client.OKHttpClientManager;
import com.obvonix.wowchat.base.controller.BaseActivity;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.team.adapter.SkinGridAdapter;
import com.obvonix.wowchat.team.biz.CreateTeamBiz;
import com.obvonix.wowchat.team.entity.TeamInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.rallera.android.common.intent.IntentObjectPool;
import org.rallera.base.util.LogUtil;

/**
 * 企业群组创建器
 */
public class CreateTeamActivity extends BaseActivity {
    /**
     * Its checked state decides whether managerPwdText shows plain text or masked text.
     */
    private CheckBox passwordCb;
    private EditText managerPwdText;
    private EditText teamNameText;
    private EditText teamAreaText;
    private EditText managerNameText;
    private Spinner mMainSpinner;
    private Spinner mSpinnerItem;
    private ArrayAdapter<String> mSpinnerAdapter;
    private ArrayAdapter<String> mSpinnerItemAdapter;
    private SkinGridAdapter mGridAdapter;
    private GridView mGridView;

    private EditText mEtvGroupName;
    /**
     * Top-level industry names from a string array resource. Index 0 is the "nothing chosen"
     * entry, handled separately in the main spinner listener, and indices 1 to 9 are keys into
     * mItemsDatasMap.
     */
    private String[] mIndustryDatas;

    /**
     * Sub-industry list for the second spinner. It starts as a one-entry placeholder and is
     * replaced from mItemsDatasMap when an industry is picked.
     */
    private String[] mItems = null;
    /**
     * Empty string means no top-level industry is chosen.
     */
    private String mCurrentIndustryName = "";
    private String mCurrentItemName = "";
    /**
     * Maps a top-level industry name to its array of sub-industry names.
     */
    private Map<String, String[]> mItemsDatasMap = new HashMap<String, String[]>();
    /**
     * Grid position of the chosen skin, stored as a string. It stays null until a cell is tapped,
     * which both the create button and setGroupLogo test.
     */
    private String mLogoId = null;
    private String matchPhone;

    @Override
    public void createView(Bundle savedInstanceState) {
        setContentView(R.layout.imsdk_layout_create_team);
    }

    @Override
    protected void initComponent() {
        passwordCb = (CheckBox) findViewById(R.id.llpasswordCb);
        managerPwdText = (EditText) findViewById(R.id.imsdk_manager_pwd);
        teamNameText = (EditText) findViewById(R.id.imsdk_team_name);
        teamAreaText = (EditText) findViewById(R.id.imsdk_area);
        managerNameText = (EditText) findViewById(R.id.imsdk_manager_team_name);
        mMainSpinner = (Spinner) findViewById(R.id.spinner_main_industry);
        mSpinnerItem = (Spinner) findViewById(R.id.spinner_industry_item);
        mEtvGroupName = (EditText) findViewById(R.id.etv_group_name);
        mGridView = (GridView) findViewById(R.id.grid_skin);

        mGridAdapter = new SkinGridAdapter(this);
        mGridView.setAdapter(mGridAdapter);
    }

    @Override
    protected void initData() {
        // Placeholder entry so the sub-industry spinner has something to show before any industry
        // is picked.
        mItems = new String[]{getResources().getString(R.string.subindustry_empty)};
        // Reads passwordCb, so the views bound in initComponent must already exist; sets the
        // starting masking to match the checkbox.
        if (passwordCb.isChecked()) {
            managerPwdText.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
        } else {
            managerPwdText.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
        }

        // Indices 1 to 9 are read directly, so the array resource needs at least ten entries or
        // this throws ArrayIndexOutOfBoundsException. For example, mIndustryDatas[3] becomes the
        // key for the financial sub-list.
        mIndustryDatas = getResources().getStringArray(R.array.industry_selection);
        mItemsDatasMap.put(mIndustryDatas[1], getResources().getStringArray(R.array.industry_selection_it));
        mItemsDatasMap.put(mIndustryDatas[2], getResources().getStringArray(R.array.industry_selection_culture_media));
        mItemsDatasMap.put(mIndustryDatas[3], getResources().getStringArray(R.array.industry_selection_financial));
        mItemsDatasMap.put(mIndustryDatas[4], getResources().getStringArray(R.array.industry_selection_service));
        mItemsDatasMap.put(mIndustryDatas[5], getResources().getStringArray(R.array.industry_selection_education));
        mItemsDatasMap.put(mIndustryDatas[6], getResources().getStringArray(R.array.industry_selection_trade));
        mItemsDatasMap.put(mIndustryDatas[7], getResources().getStringArray(R.array.industry_selection_estate));
        mItemsDatasMap.put(mIndustryDatas[8], getResources().getStringArray(R.array.industry_selection_consumable));
        mItemsDatasMap.put(mIndustryDatas[9], getResources().getStringArray(R.array.industry_selection_other));

    }

    /**
     * Looks up the sub-industries for mCurrentIndustryName; with an empty name, mItems keeps its
     * previous value.
     */
    private void initIndustryItemDatas() {
        if (!"".equals(mCurrentIndustryName)) {
            mItems = mItemsDatasMap.get(mCurrentIndustryName);
        }
    }

    /**
     * Uses mIndustryDatas and mItems, so initData must have run before this.
     */
    @Override
    protected void initWidgetEvent() {
        super.initWidgetEvent();
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the new selection to the adapter and redraws the grid to show it.
                mGridAdapter.setSelection(position);
                mGridAdapter.notifyDataSetChanged();
                // For example, tapping the third cell stores "2", which setGroupLogo later sends
                // as logo "3".
                mLogoId = String.valueOf(position);
            }
        });
        passwordCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    managerPwdText
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                } else {
                    managerPwdText
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                }
                // Moves the cursor to the end of the text after the display mode changes.
                managerPwdText.setSelection(managerPwdText.length());
            }
        });
        navigationLine.setActionButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the name first, then the skin, and sends a request only when both are
                // present.
                String groupName = mEtvGroupName.getText().toString().trim();
                if (TextUtils.isEmpty(groupName)) {
                    showToast(R.string.team_name_empty);
                } else if (TextUtils.isEmpty(mLogoId)) {
                    showToast(getResources().getString(R.string.chose_group_skin));
                } else {
                    // The manager password sent comes from managerPwdText, or from a string
                    // resource when that is left empty.
                    String managerPwd = managerPwdText.getText().toString();
                    if (TextUtils.isEmpty(managerPwd)) {
                        managerPwd = getResources().getString(R.string.chose_group_pwd);
                    }

                    TeamInfo teamInfo = new TeamInfo();
                    teamInfo.setTeamName(groupName);
                    teamInfo.setTeamArea(getResources().getString(R.string.chose_group_area));
                    teamInfo.setTeamIndustry(getResources().getString(R.string.chose_group_area_other));
                    teamInfo.setTeamSubIndustry(getResources().getString(R.string.chose_group_area_other));
                    teamInfo.setTeamManagerName("admin");
                    teamInfo.setTeamManagerPwd(managerPwd);
                    // Current user's phone number, normalised by MatchRule before it is sent as
                    // the creator.
                    String phone = AppCommonUtil.UserInformation.getUserInfo().getPhoneNumber();
                    phone = AppCommonUtil.MatchRule.mathPhoneNumber(phone);
                    // This dialog is dismissed in both the success and the fault callbacks.
                    showProgressDialog(getString(R.string.loading), false);
                    CreateTeamBiz event = new CreateTeamBiz(context);
                    event.createTeam(phone, managerPwd, groupName, "admin", "中国", new CreateTeamBiz.CreateTeamListener() {
                        @Override
                        public void success(Object object) {
                            dismissProgressDialog();
                            // Treats the success payload as a JSONObject. If code or desc can't be
                            // read, the error is logged, code keeps 0, and the switch runs with
                            // that value.
                            JSONObject jsonObject = (JSONObject) object;
                            int code = 0;
                            try {
                                code = jsonObject.getInt("code");
                                String desc = jsonObject.getString("desc");
                                LogUtil.d("teamdescs:" + code + "," + desc);
                            } catch (JSONException e) {
                                LogUtil.e("getTeamCode error ", e);
                            }
                            switch (code) {
                                case ChatApi.CODE_SUCCESS:
                                    // If gid is missing, it stays 0, and that 0 is still used as
                                    // the group id for the logo upload and the member screen.
                                    int Gid = 0;
                                    try {
                                        Gid = jsonObject.getInt("gid");
                                    } catch (JSONException e) {
                                        LogUtil.e("getTeamGid error ", e);
                                    }
                                    // A fresh TeamInfo holding only the id and name, passed on to
                                    // the member picker.
                                    TeamInfo teamInfo = new TeamInfo();
                                    teamInfo.setTeamId(Gid);
                                    teamInfo.setTeamName(groupName);

                                    // mLogoId is non-empty here because the click handler checked
                                    // it before sending; parseInt turns the grid position back
                                    // into an int.
                                    setGroupLogo(String.valueOf(Gid), Integer.parseInt(mLogoId), teamInfo);
                                    break;
                                case 9999:// 群组已经存在
                                    showToast(R.string.team_name_exist);
                                    break;

                                case ChatApi.CODE_USER_NOT_EXIST:// 管理员手机号不存在
                                    showToast(R.string.user_not_exist);

                                    break;
                                case ChatApi.CODE_PASSWORD_ERR:// 密码错误
                                    showToast(R.string.error_password);
                                    break;
                                // Any other code only closes the dialog, with no message shown.
                                default:
                                    break;
                            }
                        }

                        @Override
                        public void fault(Exception exception) {
                            dismissProgressDialog();
                            // A failed request shows a generic error toast and leaves the user on
                            // this screen to try again.
                            showToast(R.string.errorRegistError);
                            LogUtil.e("create team error ", exception);
                        }
                    });
                }
            }
        });

        // The main spinner adapter is built from every industry name, including the index 0 entry.
        bindSpinner(mIndustryDatas);
        mMainSpinner.setAdapter(mSpinnerAdapter);
        mMainSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Position 0 clears the industry and resets the sub-list to the placeholder. Any
                // other position, such as 3, stores that entry's name and loads its sub-list from
                // the map.
                if (position == 0) {
                    mCurrentIndustryName = "";
                    bindItemSpinner(new String[]{getResources().getString(R.string.subindustry_empty)});
                    // A fresh adapter is attached each time, because bindItemSpinner only replaces
                    // the field.
                    mSpinnerItem.setAdapter(mSpinnerItemAdapter);
                } else {
                    mCurrentIndustryName = parent.getItemAtPosition(position).toString();
                    initIndustryItemDatas();
                    bindItemSpinner(mItems);
                    mSpinnerItem.setAdapter(mSpinnerItemAdapter);
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        bindItemSpinner(mItems);
        mSpinnerItem.setAdapter(mSpinnerItemAdapter);
        mSpinnerItem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Remembers the name of the selected sub-industry.
                mCurrentItemName = parent.getItemAtPosition(position).toString();
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds a new adapter into mSpinnerAdapter without attaching it, so the caller must call
     * setAdapter afterwards.
     */
    public void bindSpinner(String[] datas) {
        mSpinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, datas);
        mSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    public void bindItemSpinner(String[] datas) {
        mSpinnerItemAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, datas);
        mSpinnerItemAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1002 is the request code setGroupLogo uses to open the member picker. An OK result there
        // closes this screen with OK as well; any other result leaves it open.
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    public void setGroupLogo(final String owerid, final int logoId, final TeamInfo teamInfo) {
        // Repeats the click handler's check, so a direct call with no skin chosen only shows a
        // toast.
        if (mLogoId == null || "".equals(mLogoId)) {
            showToast(getResources().getString(R.string.chose_group_skin));
        } else {
            showProgressDialog(getString(R.string.submit_group_info), false);

            OKHttpClientManager.connectNetworkByPost("/openapi/EnterpriseContact/uploadGroupLogo", new OKHttpClientManager.HttpConnectionListener() {

                @Override
                public void setParam(Map<String, String> builder) throws Exception {
                    builder.put("mobile", AppCommonUtil.UserInformation
                            .getUserInfo().getPhoneNumber());
                    builder.put("owerid", owerid);
                    // The server's logo number is one higher than the grid position: position 0 is
                    // sent as "1".
                    builder.put("logo", String.valueOf(logoId + 1));
                    LogUtil.d("update group logoId = " + String.valueOf(logoId + 1));
                }

                @Override
                public Object receiveClientResult(String result) throws Exception {
                    JSONObject resultObject = new JSONObject(result);
                    LogUtil.d("update group logo = " + result);
                    LogUtil.d("update group logo desc = " + resultObject.getString("desc"));
                    // A missing code reads as 0. Any code other than CODE_SUCCESS is thrown as an
                    // Exception carrying the server's desc text.
                    if (resultObject.optInt("code", 0) != ChatApi.CODE_SUCCESS) {
                        throw new Exception(resultObject.getString("desc"));
                    }
                    return "";
                }

                @Override
                public void uploadUI(Object result) {
                    dismissProgressDialog();
                    Intent it = new Intent(context,
                            ChooseMemberToTeamAcitivity.class);
                    IntentObjectPool.putObjectExtra(it, "teaminfo", teamInfo);
                    startActivityForResult(it, 1002);
                }

                // An upload failure is only logged, and the flow goes on to the member picker just
                // as on success, since the group was created before this call.
                @Override
                public void clientError(Exception e) {
                    LogUtil.e("update group logo failed", e);
                    dismissProgressDialog();
                    Intent it = new Intent(context,
                            ChooseMemberToTeamAcitivity.class);
                    IntentObjectPool.putObjectExtra(it, "teaminfo", teamInfo);
                    startActivityForResult(it, 1002);
                }
            });
        }

    }
}
