/*
 * Shows the contacts screen by choosing, from a string extra in the launching intent, which
 * fragment fills the activity, then handing that fragment to the base class to display.
 */
package com.obvonix.wowchat.contact.controller.activity;

import android.app.Fragment;

import com.obvonix.wowchat.base.controller.BaseOnlyFragmentActivity;
import com.obvonix.wowchat.contact.controller.fragment.ContactFragment;
import com.obvonix.wowchat.contact.controller.fragment.ContactVipFragment;

/**
* <pre>
* 通讯录页面
* </pre>
*/
public class ContactActivity extends BaseOnlyFragmentActivity {

    public final static String MODE = "MODE";
    public final static String VIP_MODE = "vip_mode";

    @Override
    protected void initFragment() {
        Fragment f;
        String mode = getIntent().getStringExtra(MODE);
        // Any value other than VIP_MODE, including a missing extra (null), falls back to the plain
        // contact list.
        if (!VIP_MODE.equals(mode)) {
            f = new ContactFragment();
        } else {
            f = new ContactVipFragment();
        }
        replaceMainFragment(f);
    }
}
