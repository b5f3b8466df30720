package com.obvonix.wowchat;

import android.app.Activity;
import android.widget.ListView;

import com.obvonix.wowchat.base.data.ChatConfig;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.quarovex.freeppstreamsdk.impl.FreePPSDKContext;
import com.quarovex.freeppstreamsdk.impl.PushService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A test of the program in its host: the replacement server for the whole JVM, and each test run as a new process on
 * a fresh install, since the app and its SDK keep state in statics that outlive a test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void serve() throws Exception {
        AppHost.server();
    }

    @Before
    public void freshInstall() {
        AppCommonUtil.UserInformation.clean();
        AppCommonUtil.SecretInformation.cleanSecretInformation();
        ChatConfig.businessInfos = null;
    }

    /** The logged-in user's freepp id. */
    protected static String me() {
        return AppCommonUtil.UserInformation.getUserInfo().getFreeppId();
    }

    /** The screen's list. */
    protected static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.imsdk_listView);
    }

    /** The process ends: its push connection closes while its application still holds the receiver. */
    @After
    public void endProcess() {
        if (FreePPSDKContext.getContext() != null) {
            PushService.getInstance().disconnect();
        }
    }
}
