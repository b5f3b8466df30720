/*
 * Single shared entry point of the login module. init stores a context and the host's
 * LoginModuleNeed callback, then builds the config provider, the user info provider and the
 * UcenterEvent that the getters hand out. enterLogonActivity picks a login screen from a config
 * value. enterRegisterActivity opens registration using the context stored by init. If init
 * receives a null context it only logs, and every field keeps its previous value, which is null
 * before the first successful init.
 */
package com.obvonix.wowchat.uc;

import android.content.Context;
import android.content.Intent;

import com.obvonix.wowchat.uc.biz.UcenterEvent;
import com.obvonix.wowchat.uc.config.UcenterConfigProvider;
import com.obvonix.wowchat.uc.controller.activity.LoginActivity;
import com.obvonix.wowchat.uc.controller.activity.LogonWithoutPasswordActivity;
import com.obvonix.wowchat.uc.controller.activity.RegisterStep1Activity;
import com.obvonix.wowchat.uc.dataprovider.UserinfoDataProvider;

import org.rallera.base.util.LogUtil;

public class LoginModule {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final LoginModule singleton = new LoginModule();
    private Context context = null;
    private LoginModuleNeed loginModuleNeed;
    private UcenterConfigProvider ucenterConfigProvider;
    private UserinfoDataProvider userinfoProvider;
    private UcenterEvent logonWithoutPasswordEvent;

    private LoginModule() {
    }

    public static LoginModule getInstance() {
        return singleton;
    }

    /**
     * 初始化
     *
     * @param context         Context
     * @param loginModuleNeed 所依赖的接口
     */
    public void init(Context context, LoginModuleNeed loginModuleNeed) {
        // A null context is logged with an exception for the stack trace, not thrown, so callers
        // continue with an uninitialized module.
        if (context == null) {
            LogUtil.e("LoginModule init error", new Exception("Context must not null"));
        } else {
            this.context = context;
            this.loginModuleNeed = loginModuleNeed;
            ucenterConfigProvider = new UcenterConfigProvider(context);
            userinfoProvider = UserinfoDataProvider.getInstance();
            logonWithoutPasswordEvent = new UcenterEvent(context);
        }
    }

    /**
     * 根据应用配置，进入登录界面
     */
    public void enterLogonActivity(Context context, String key) {
        // readConfig is called statically and does not use the provider built in init.
        String selectType = UcenterConfigProvider.readConfig(key);
        LogUtil.d("selecttion:" + selectType);

        // Only the exact value "1" selects the screen that logs in without a password. Any other
        // value, including null, goes to LoginActivity.
        if ("1".equals(selectType)) {
            //登录时无密码验证
            Intent intent = new Intent(context, LogonWithoutPasswordActivity.class);
            context.startActivity(intent);
        } else {
            //默认走过时方式
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        }

    }

    /**
     * 注册
     */
    public void enterRegisterActivity() {
        // Uses the context saved by init, not one passed by the caller, unlike enterLogonActivity.
        Intent intent = new Intent(context, RegisterStep1Activity.class);
        context.startActivity(intent);
    }

    public UcenterEvent getUcenterEvent() {
        return logonWithoutPasswordEvent;
    }

    public UserinfoDataProvider getUserinfoProvider() {
        return userinfoProvider;
    }

    public LoginModuleNeed getLoginModuleNeed() {
        return loginModuleNeed;
    }
}
