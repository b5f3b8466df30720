/*
 * Process-wide configuration singleton built once by initInstance. It keeps the application
 * context in a static field, makes sure the cache directory exists and initialises AppCommonUtil.
 * Its instance methods store and read the account, the password and the FreePp id in two private
 * SharedPreferences files, and userLogout clears login state and sends the user to the logon
 * screen. Static lists hold contact and business data shared across the app, and the static lookup
 * helpers forward to ContactModule.
 */
package com.obvonix.wowchat.base.data;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.quarovex.freeppsdk.FreeppSDK;
import com.obvonix.wowchat.base.client.ChatApi;
import com.obvonix.wowchat.base.data.entity.ContactInfo;
import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;
import com.obvonix.wowchat.base.data.entity.PhoneNumberInfo;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.contact.ContactModule;
import com.obvonix.wowchat.ignore.business.BusinessInfo;
import com.obvonix.wowchat.uc.LoginModule;
import com.obvonix.wowchat.uc.biz.UcenterEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.rallera.android.common.PublicConfig;
import org.rallera.base.util.SystemUtil;

/**
 *
 * 应用默认配置
 *
 */
public class ChatConfig extends PublicConfig {
    // 用户信息
    private static final String USER_INFO = "USER_INFO";

    public static final String USER_ACCOUNT = "USER_ACCOUNT";

    public static final String USER_PASSWORD = "USER_PASSWORD";

    // FreePpId
    public static final String USER_FREE_PP_ID = "USER_FREE_PP_ID";

    /**
     * Null until initInstance runs; getChatConfig returns this field as is, so it returns null
     * before then.
     */
    private static ChatConfig chatConfig = null;

    /**
     * Set by the constructor, so getContext also returns null until initInstance has created the
     * singleton.
     */
    private static Context context = null;

    public static boolean hasOrderedBusiness = false;
    public static boolean ifGetInfoSuccess = true;

    public static ArrayList<ContactInfo> contactList = null;

    public static ArrayList<FreePpContactInfo> freeppContactList = null;
    // 所有类型的业务信息列表
    public static ArrayList<BusinessInfo> businessInfos = null;

    // 授权通信录获取的电话号码列表
    public static ArrayList<PhoneNumberInfo> numberList = null;

    private String CachePath = null;

    private ChatConfig(Context ctx) {
        context = ctx;
        init();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Only the first call builds the instance and stores its context; later calls change nothing,
     * whatever context they pass.
     */
    public static void initInstance(Context context) {
        if (null == chatConfig) {
            chatConfig = new ChatConfig(context);
        }
    }

    private void init() {
        // 获取缓存目录
        CachePath = SystemUtil.getCachePath(context);
        File cacheFile = new File(CachePath);
        if (!cacheFile.exists()) {
            // mkdirs also creates any missing parent directories, so a nested cache path is built
            // in one call.
            cacheFile.mkdirs();
        }
        // 初始化应用初始化信息
        AppCommonUtil.initInstance(context);
    }

    /**
     * 获取缓存地址
     *
     * @return String
     */
    public String getCachePath() {
        return CachePath;
    }

    public static ChatConfig getChatConfig() {
        return chatConfig;
    }

    /**
     * 保存帐号密码
     */
    public void setAccountInfo(String account, String password) {
        // The account and password live in the USER_INFO file, apart from the FreePp id, which has
        // its own file keyed by the same name as its entry.
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                USER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(USER_ACCOUNT, account);
        editor.putString(USER_PASSWORD, password);
        // apply writes to disk in the background, while the new values are visible to the next
        // read at once.
        editor.apply();
    }

    /**
     * 保存用户FreePpId
     */
    public void setAccountFreeppId(String freeppId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                USER_FREE_PP_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(USER_FREE_PP_ID, freeppId);
        editor.apply();
    }

    /**
     * 获取用户FreePpId
     */
    public String getAccountFreeppId() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                USER_FREE_PP_ID, Context.MODE_PRIVATE);
        // Returns an empty string when no id has been saved.
        return sharedPreferences.getString(USER_FREE_PP_ID, "");
    }

    /**
     * 获取帐号密码
     */
    public HashMap<String, String> getAccountInfo() {
        // Both entries are always present in the map, each one an empty string when nothing was
        // stored.
        SharedPreferences sp = context.getSharedPreferences(USER_INFO,
                Context.MODE_PRIVATE);
        HashMap<String, String> userInfoMap = new HashMap<String, String>();
        userInfoMap.put(USER_ACCOUNT, sp.getString(USER_ACCOUNT, ""));
        userInfoMap.put(USER_PASSWORD, sp.getString(USER_PASSWORD, ""));
        return userInfoMap;
    }

    /**
     * 用户注销
     */
    public void userLogout(Activity activity) {
        // Login state, secrets, user info, the avatar and the SDK account are cleared before the
        // logon screen opens. The calling activity is finished last.
        UcenterEvent.setHasLogin(false);
        AppCommonUtil.SecretInformation.cleanSecretInformation();
        AppCommonUtil.UserInformation.setUserInfo(null);
        AppCommonUtil.sharedUtil.put(ChatApi.USER_AVATAR, "");
        FreeppSDK.getInstance().resetCurrentAccount(false);
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(2);
        LoginModule.getInstance().enterLogonActivity(activity, "sign");
        Intent intent = new Intent();
        activity.sendBroadcast(intent);
        activity.finish();
    }

    // 判断本地联系人列表是否有此freeppId，如果有返回此联系人信息
    public static FreePpContactInfo isFreeppIdInList(String freepId) {
        // Despite the name, this returns the contact that the ContactModule data provider finds
        // for the id, not a boolean.
        return ContactModule.getInstance().getDataProvider()
                .getFreePpContactByFreePpId(freepId);
    }

    // 判断本地联系人列表是否有此电话号，如果有返回此联系人信息
    public static FreePpContactInfo isNumberIdInList(String phone) {
        // Looks the phone number up through ContactModule and returns the contact object it gives
        // back.
        return ContactModule.getInstance().getFreePpContactByPhone(phone);
    }

    // 判断本地联系人列表是否有此account，如果有返回此联系人信息
    public static FreePpContactInfo isAccountInList(String account) {
        return ContactModule.getInstance().getFreePpContactByAccount(account);
    }

}
