/*
 * Application entry point that sets up shared singletons when the process starts and launches the
 * two keep-alive services. onCreate stores the instance first. It builds ChatConfig before the
 * image loader because the loader's cache path comes from it, then wires login, contacts,
 * call-back handling and the Freepp client. LoaderService and DeamonIntentService are started here
 * and afterwards restart each other.
 */
package com.obvonix.wowchat.assemble;

import android.content.Intent;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obvonix.wowchat.base.controller.BaseApplication;
import com.obvonix.wowchat.base.data.ChatConfig;
import com.obvonix.wowchat.base.data.dao.ChatFrogDatabaseManager;
import com.obvonix.wowchat.base.util.ActionTipsManager;
import com.obvonix.wowchat.base.util.ContactUtil;
import com.obvonix.wowchat.base.util.GroupLogoUtil;
import com.obvonix.wowchat.ignore.moments.Freepp;
import com.obvonix.wowchat.statistics.UMengModule;
import com.obvonix.wowchat.uc.LoginModule;
import com.obvonix.wowchat.uc.LoginModuleNeed;
import com.obvonix.wowchat.voip.callback.CallBackHttpClientManager;
import com.obvonix.wowchat.voip.callback.CallBackManager;

import org.rallera.base.util.LogUtil;

@SuppressWarnings("unused")
public class ChatApplication extends BaseApplication {
    public static DisplayImageOptions defaultHeadImage = null;
    public static String ROOT_HOST_NAME = "http://api.messenger.example";
    public static final String IMSDK_FREE_PP_SYSTEM_ACTION = "imSdkFreePpSdkSystemAction";
    private static final String LOG_TAG = "CHAT_LOG";
    private static ChatApplication instance = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any initializer runs so that code called from them can reach the application
        // through getInstance.
        instance = this;
        ROOT_HOST_NAME = "http://api.messenger.example";
        UMengModule.getInstance().setDebugMode(false);
        //init needed module
        ChatConfig.initInstance(this.context);
        // Depends on ChatConfig.initInstance just above for the cache path; the second argument is
        // 4 * 1024 * 1024 = 4,194,304.
        initImageLoader(ChatConfig.getChatConfig().getCachePath(), 4 * 1024 * 1024);
        ChatFrogDatabaseManager.initInstance(this);
        // The callback forwards the login module's total-user signal to the UMeng statistics
        // module.
        LoginModule.getInstance().init(this.context, new LoginModuleNeed() {
            @Override
            public void totalUser() {

                UMengModule.getInstance().totalUser();
            }
        });
        startService(new Intent(context, LoaderService.class));
        startService(new Intent(context, DeamonIntentService.class));

        ActionTipsManager.initInstance(this);
        ContactUtil.initInstance(this);
        GroupLogoUtil.initialize(this);
        CallBackHttpClientManager.initInstance(this);
        CallBackManager.getManager().setContext(this);
        Freepp.create(this).initClient();
        initLog(LOG_TAG);
    }

    /**
     * Returns null until onCreate has run.
     */
    public static ChatApplication getInstance() {
        return instance;
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        LogUtil.d("chatApplication on terminate");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogUtil.d("chatApplication on onLowMemory");
        // Ends the whole process through the inherited killProcess after logging.
        killProcess();
    }


}
