/*
 * Singleton that hands out the current user's info and session token, reading both from
 * AppCommonUtil.UserInformation on each call, so it holds no state of its own.
 */
package com.obvonix.wowchat.ignore.moments;

import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.uc.data.UserInfo;

/**
 * 用户帐户信息管理器
 */
public class AccountManager {
	
	// LOG标记
	private static final String TAG = AccountManager.class.getSimpleName();

    /**
     * Created eagerly; with the private constructor, getInstance is the only way to get an
     * instance.
     */
    private static final AccountManager instance = new AccountManager();

    public static AccountManager getInstance(){
        return instance;
    }
    
    private AccountManager(){
    	
    }
    
    /**
     * 获取当前用户
     * @return
     */
    public UserInfo getCurrentAccount(){
    	return AppCommonUtil.UserInformation.getUserInfo();
    }
    
    /**
     * sessionKey字串
     * @return
     */
    public static String getSession(){
    	return AppCommonUtil.UserInformation.getToken();
    }

    
}
