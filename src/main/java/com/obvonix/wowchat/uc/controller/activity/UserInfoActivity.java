/*
 * Shows the logged-in user's nickname, phone number and avatar, and lets them change the nickname
 * or the avatar. A nickname change goes through NickNameActivity with request 502, and the new
 * name is reread when it returns RESULT_OK. A new avatar is taken with the camera or picked from
 * the gallery through PhotoIntentUtil. After cropping it is written as a JPEG to the cache folder
 * and uploaded, and a successful upload updates the preference, UserInfo and the head image.
 * avatarPath and avatarPathTemp together hold the old and new paths during an upload, and
 * isAvatarBeenModify makes leaving the screen report result 501.
 */
package com.obvonix.wowchat.uc.controller.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarovex.freeppsdk.util.Print;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.client.ChatApi;
import com.obvonix.wowchat.base.client.OKHttpClientManager;
import com.obvonix.wowchat.base.controller.BaseActivity;
import com.obvonix.wowchat.base.data.ChatConfig;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.uc.data.UserInfo;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;
import org.rallera.base.util.BitmapUtil;
import org.rallera.base.util.LogUtil;
import org.rallera.base.util.PhotoIntentUtil;
import org.rallera.base.util.SystemUtil;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {

    /**
     * Tag used for the Print log calls in this class.
     */
    private String TAG = UserInfoActivity.class.getSimpleName();

    private TextView nickNameText;
    private TextView accountText;
    private TextView phoneNumberText;
    private TextView emailText;
    private LinearLayout avatarLinearLayout;
    private RelativeLayout avatarImage;
    private RelativeLayout nicknameLayout;

    private PhotoIntentUtil photoIntentUtil = null;
    private UserInfo userInfo = null;
    private ImageView headImageView;
    private String account;
    /**
     * Set as soon as a cropped picture is received, even if writing or uploading it fails later.
     * Both exit paths read it to send 501 and then clear it.
     */
    private boolean isAvatarBeenModify = false;
    private String avatarPath = "";
    /**
     * Keeps the previous avatarPath while a new one is being written and uploaded. On failure it
     * is restored from here, and on success its file is deleted.
     */
    private String avatarPathTemp = "";
    /**
     * The cropped JPEG that uploadAvatarFile sends.
     */
    private File listFile = null;

    @Override
    protected void initComponent() {

        avatarLinearLayout = (LinearLayout) findViewById(R.id.avatar_LinearLayout);
        nicknameLayout = (RelativeLayout) findViewById(R.id.nickname_layout);
        avatarImage = (RelativeLayout) findViewById(R.id.avatarImage);
        headImageView = (ImageView) findViewById(R.id.imsdk_contactHeadImage);
        nickNameText = (TextView) findViewById(R.id.nickNameText);
        accountText = (TextView) findViewById(R.id.accountText);
        phoneNumberText = (TextView) findViewById(R.id.phoneNumberText);
        emailText = (TextView) findViewById(R.id.emailText);

        avatarLinearLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        nickNameText.setOnClickListener(this);
        phoneNumberText.setOnClickListener(this);
        headImageView.setOnClickListener(this);

        // This UserInfo supplies the account sent with the avatar upload.
        userInfo = AppCommonUtil.UserInformation.getUserInfo();

        avatarPath = AppCommonUtil.sharedUtil.getString("userAvatar", "");

        // Shows the avatar URL from UserInfo, not avatarPath read from the preference just above.
        initHeadImage();

        photoIntentUtil = new PhotoIntentUtil(context);
    }

    @Override
    protected void initWidgetEvent() {
        super.initWidgetEvent();

        navigationLine.setBackButtonEvent(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // After a crop, this 501 replaces any RESULT_OK set by a successful upload, so the
                // caller sees 501. Without a crop, no result is set here.
                if (isAvatarBeenModify) {
                    setResult(501);
                    isAvatarBeenModify = false;
                }
                finish();
            }
        });
    }

    @Override
    protected void initData() {

        nickNameText.setText(AppCommonUtil.UserInformation.getUserInfo().getNickName());
        phoneNumberText.setText(AppCommonUtil.UserInformation.getUserInfo().getPhoneNumber());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here; every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Matches the navigation back button. Returning true consumes the key, so the default
            // back handling does not also run.
            if (isAvatarBeenModify) {
                setResult(501);
                isAvatarBeenModify = false;
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onClick(View v) {
        // The head image and the avatar row both open the photo chooser, and the nickname row and
        // nickname text both open NickNameActivity. Clicks on the other registered views reach
        // default and do nothing.
        switch (v.getId()) {
            case R.id.imsdk_contactHeadImage:
                showPhotoDialog();
                break;
            case R.id.avatar_LinearLayout:
                showPhotoDialog();
                break;
            case R.id.nickname_layout:
                startActivityForResult(new Intent(context, NickNameActivity.class), 502);
                break;
            case R.id.nickNameText:
                startActivityForResult(new Intent(context, NickNameActivity.class), 502);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, 502 included, goes to photoIntentUtil first. Of its callbacks only the
        // crop one changes state; the other two just log.
        photoIntentUtil.photoForResult(requestCode, resultCode, data, true, new PhotoIntentUtil.PhotoForResultListener() {

            @Override
            public void photoActionFinish(File listFile) {
                Print.d(TAG, "select picture finish");
            }

            @Override
            public void cameraActionFinish(File file) {
                Print.d(TAG, "talke photo finish");
            }

            @Override
            public void pictureCutActionFinish(Bitmap bitmap) {
                isAvatarBeenModify = true;
                Print.d(TAG, "cut photo finish");
                avatarPathTemp = avatarPath;
                avatarPath = ChatConfig.getChatConfig().getCachePath() + "/" + System.currentTimeMillis() + "_avatar.jpg";
                try {
                    // JPEG at quality 100. If the write throws, the upload is skipped and
                    // avatarPath goes back to the saved value.
                    BitmapUtil.writeBitmapToFile(bitmap, avatarPath, Bitmap.CompressFormat.JPEG, 100);
                    listFile = new File(avatarPath);
                    uploadAvatarFile();
                } catch (Exception e) {
                    LogUtil.e("write avatar file error ", e);
                    showToast(getResources().getString(R.string.cut_image_failure));
                    avatarPath = avatarPathTemp;
                }
            }
        });
        switch (requestCode) {
        // 修改昵称返回
        case 502:
            switch (resultCode) {
                case RESULT_OK:
                    // The new nickname is read from the shared UserInfo rather than from the
                    // returned Intent.
                    String nickName = AppCommonUtil.UserInformation.getUserInfo().getNickName();
                    nickNameText.setText(nickName);
                    break;

                default:
                    break;
            }
            break;

        default:
            break;
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // Returns false on every path.
        switch (message.what) {
            // 头像上传完成
            case 9080002:
                Print.i(TAG, "-------------------WHAT_VCARD_AVATAR_UPLOAD_COMPLETE---------------------");
                Toast.makeText(context, "头像上传成功！", Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
        }
        return false;
    }

    @Override
    public void createView(Bundle savedInstanceState) {
        setContentView(R.layout.layout_user_info);
    }

    public void showPhotoDialog() {
        View view = getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
        final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        // 设置显示动画
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // The window gets x 0 and y equal to the display height, plus full width and content
        // height, all applied together by onWindowAttributesChanged below.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        // 宽度铺满屏幕
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // 高度适应内容
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Button btn_camera = (Button) view.findViewById(R.id.button_avatar_chose_camera);
        Button btn_gallery = (Button) view.findViewById(R.id.button_avatar_chose_gallery);
        Button btn_cancel = (Button) view.findViewById(R.id.button_avatar_cancel);
        btn_camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Saves the shot to the system picture folder as "IMG<millis>.jpg". Each button
                // closes the dialog after starting its action.
                photoIntentUtil.cameraActionFileMode(SystemUtil.getSystemPictureStorePath(), "IMG" + System.currentTimeMillis() + ".jpg");
                dialog.dismiss();
            }
        });
        btn_gallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                photoIntentUtil.photoAction();
                dialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    private void uploadAvatarFile() {
        showProgressDialog(getString(R.string.modifyNickName_submiting), false);
        // Posts the cropped file to the fixed path with the user's account as its only form field.
        OKHttpClientManager.connectNetworkByPostWithFile("/openapi/Member/updateAvatar", listFile, new OKHttpClientManager.HttpConnectionListener() {

            @Override
            public void setParam(Map<String, String> paramMap) throws Exception {
                paramMap.put("account", userInfo.getAccount());
            }

            @Override
            public Object receiveClientResult(String object) throws Exception {
                LogUtil.d("UserInfoActivity receiveClientResult object = " + object);
                JSONObject resultJSON = new JSONObject(object);
                // A missing or non-numeric "code" reads as 0. Any value other than CODE_SUCCESS
                // throws with the server's "desc" text, and getString throws anyway if "desc" is
                // missing.
                if (resultJSON.optInt("code", 0) == ChatApi.CODE_SUCCESS) {
                    return "";
                } else {
                    throw new Exception(resultJSON.getString("desc"));
                }
            }

            @Override
            public void uploadUI(Object msg) {
                dismissProgressDialog();
                setResult(RESULT_OK);
                checkFile(avatarPathTemp.startsWith("file://") ? avatarPathTemp.substring("file://".length()) : avatarPathTemp);
                // The prefix is added only after the deletion. The new path never had it, so the
                // stored value always carries it exactly once, and imageLoader loads it as a URI.
                avatarPath = "file://" + avatarPath;
                LogUtil.d("user info avaatar = " + avatarPath);
                AppCommonUtil.sharedUtil.put("userAvatar", avatarPath);
                AppCommonUtil.UserInformation.getUserInfo().setAvatar(avatarPath);
                updateAvatar();
            }

            @Override
            public void clientError(Exception exception) {
                LogUtil.e("modify avatar failed", exception);
                dismissProgressDialog();
                showToast(R.string.modify_avatar_failure);
                // Rolls back to the earlier path. The newly written cache file stays on disk.
                avatarPath = avatarPathTemp;
            }
        });
    }

    private void updateAvatar() {
        imageLoader.displayImage(AppCommonUtil.UserInformation.getUserInfo().getAvatar(), headImageView);
        showToast(getString(R.string.set_avatar_success));
    }

    /**
     * Deletes the file only if it exists. Any exception is caught and dropped so that a failed
     * delete cannot interrupt uploadUI.
     */
    public void checkFile(String filepath) {
        try {
            File f = new File(filepath);
            if (f.exists()) {
                f.delete();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Loads the avatar from UserInfo; updateAvatar uses the same source after an upload.
     */
    public void initHeadImage() {
        imageLoader.displayImage(AppCommonUtil.UserInformation.getUserInfo().getAvatar(), headImageView);
    }

}
