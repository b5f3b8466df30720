/*
 * Holds one lazily created instance; getInstance is synchronized, so concurrent first calls still
 * get the same object.
 */
package com.obvonix.wowchat.uc.dataprovider;

/**
 * 用户信息的数据提供者 (单例; 用户信息本身保存在 AppCommonUtil.UserInformation)
 */
public class UserinfoDataProvider {
    private static UserinfoDataProvider instance = null;

    public static synchronized UserinfoDataProvider getInstance() {
        if (instance == null) {
            instance = new UserinfoDataProvider();
        }
        return instance;
    }
}
