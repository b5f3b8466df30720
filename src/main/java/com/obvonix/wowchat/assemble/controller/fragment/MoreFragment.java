/*
 * Shows the signed-in user's nickname, phone number and avatar on the "more" page, and turns taps
 * on six rows into navigation, sharing or logout. createView sets the layout, initComponent looks
 * up the views and registers this fragment as the single click listener, and initData fills those
 * views from the cached UserInfo, so initData must run after initComponent. The user-info screen
 * is started with a request code so that onActivityResult can refresh the nickname and, for one
 * result code, the avatar. The static isShow flag tracks the share panel between onClick and
 * closeUmeng.
 */
package com.obvonix.wowchat.assemble.controller.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.assemble.controller.activity.AboutUsActivity;
import com.obvonix.wowchat.assemble.controller.activity.FeedbackActivity;
import com.obvonix.wowchat.base.client.ChatApi;
import com.obvonix.wowchat.base.controller.BaseFragment;
import com.obvonix.wowchat.base.data.ChatConfig;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.uc.controller.activity.ResetPasswordActivity;
import com.obvonix.wowchat.uc.controller.activity.UserInfoActivity;
import com.obvonix.wowchat.uc.data.UserInfo;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 主界面的 "更多" 页: 个人资料, 修改密码, 关于, 意见反馈, 分享, 注销
 */
public class MoreFragment extends BaseFragment implements View.OnClickListener {
    /** 分享面板打开时为 true */
    public static boolean isShow = false;

    /**
     * Share controller obtained once per fragment instance; onClick sets its content each time
     * before opening the panel.
     */
    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    /**
     * Header views; they stay null until initComponent runs, and initData, refreshAvatar and
     * onActivityResult all write to them.
     */
    private ImageView avatarImage;
    private TextView nickNameText;
    private TextView phoneNumberText;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setMainView(R.layout.layout_more);
    }

    @Override
    protected void initComponent(View mainView) {
        avatarImage = (ImageView) getViewById(R.id.moreAvatar);
        nickNameText = (TextView) getViewById(R.id.moreNickName);
        phoneNumberText = (TextView) getViewById(R.id.morePhoneNumber);
        getViewById(R.id.moreUserInfoLayout).setOnClickListener(this);
        getViewById(R.id.moreChangePassword).setOnClickListener(this);
        getViewById(R.id.moreAbout).setOnClickListener(this);
        getViewById(R.id.moreFeedback).setOnClickListener(this);
        getViewById(R.id.moreShare).setOnClickListener(this);
        getViewById(R.id.moreLogout).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // getUserInfo returns null when nothing is stored or the stored JSON fails to parse; the
        // text views then keep the layout's text, but the avatar is still refreshed.
        UserInfo userInfo = AppCommonUtil.UserInformation.getUserInfo();
        if (userInfo != null) {
            nickNameText.setText(userInfo.getNickName());
            phoneNumberText.setText(userInfo.getPhoneNumber());
        }
        refreshAvatar();
    }

    /**
     * Picks the avatar source: the value saved under ChatApi.USER_AVATAR in the shared preferences
     * wins, and UserInfo.getAvatar() is used only when that value is empty. If both are empty or
     * null, defaultHeadImage shows the default head drawable.
     */
    private void refreshAvatar() {
        String avatar = AppCommonUtil.sharedUtil.getString(ChatApi.USER_AVATAR, "");
        UserInfo userInfo = AppCommonUtil.UserInformation.getUserInfo();
        if (TextUtils.isEmpty(avatar) && userInfo != null) {
            avatar = userInfo.getAvatar();
        }
        imageLoader.displayImage(avatar, avatarImage, AppCommonUtil.BitmapUtil.defaultHeadImage);
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        int id = v.getId();
        if (id == R.id.moreUserInfoLayout) {
            // Started on the host activity, not on the fragment, so the result is delivered to the
            // activity's onActivityResult and reaches this fragment's method only if the activity
            // forwards it.
            activity.startActivityForResult(new Intent(activity, UserInfoActivity.class), ChatApi.REQUEST_USER_INFO);
        } else if (id == R.id.moreChangePassword) {
            Intent intent = new Intent(activity, ResetPasswordActivity.class);
            // The MODE extra set to RESET selects the reset flow of ResetPasswordActivity.
            intent.putExtra(ResetPasswordActivity.MODE, ResetPasswordActivity.RESET);
            startActivity(intent);
        } else if (id == R.id.moreAbout) {
            startActivity(new Intent(activity, AboutUsActivity.class));
        } else if (id == R.id.moreFeedback) {
            startActivity(new Intent(activity, FeedbackActivity.class));
        } else if (id == R.id.moreShare) {
            // The content must be set before openShare so that the panel shares the invite SMS
            // text.
            mController.setShareContent(getString(R.string.inviteContactSMS));
            mController.openShare(activity, false);
            isShow = true;
        } else if (id == R.id.moreLogout) {
            ChatConfig.getChatConfig().userLogout(activity);
        }
    }

    /** 关闭分享面板 */
    public void closeUmeng() {
        // Only clears the static flag; the share controller is not called.
        isShow = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_USER_INFO is handled. The nickname is re-read on every return, while the
        // avatar is reloaded only when resultCode is RESULT_RETURN_AVATAR; any other code keeps
        // the current image.
        if (requestCode == ChatApi.REQUEST_USER_INFO) {
            UserInfo userInfo = AppCommonUtil.UserInformation.getUserInfo();
            if (userInfo != null) {
                nickNameText.setText(userInfo.getNickName());
            }
            if (resultCode == ChatApi.RESULT_RETURN_AVATAR) {
                refreshAvatar();
            }
        }
    }
}
