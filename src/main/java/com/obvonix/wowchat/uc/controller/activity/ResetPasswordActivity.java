/*
 * Hosts the account-entry step of password recovery in a single-fragment container. The navigation
 * title comes from the "mode" extra, and the action button closes the screen.
 */
package com.obvonix.wowchat.uc.controller.activity;

import android.os.Bundle;
import android.view.View;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.controller.BaseOnlyFragmentActivity;
import com.obvonix.wowchat.base.view.LSNavigationLine;
import com.obvonix.wowchat.uc.controller.fragment.InputAccountFragment;

public class ResetPasswordActivity extends BaseOnlyFragmentActivity {
    /**
     * Callers put RESULT or FORGET under this key. Any other value, or none at all, leaves the
     * title as the layout defines it.
     */
    public static final String MODE = "mode";
    public static final String RESET = "resetPassword";
    public static final String FORGET = "forgetPassword";
    private LSNavigationLine restPswlNavigation;
    private InputAccountFragment inputAccountFragment = null;

    public void createView(Bundle savedInstanceState) {
        setContentView(R.layout.layout_reset_password);
    }

    protected void initComponent() {
        restPswlNavigation = (LSNavigationLine) findViewById(R.id.restPswlNavigation);
        super.initComponent();
    }

    protected void initWidgetEvent() {
        restPswlNavigation.setActionButtonClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void initData() {
        // Reads the navigation bar field, so restPswlNavigation has to be found in initComponent
        // before this runs.
        String mode = getIntent().getStringExtra(MODE);
        if (RESET.equals(mode)) {
            restPswlNavigation.setTitle(R.string.resetPassword);
        } else if (FORGET.equals(mode)) {
            restPswlNavigation.setTitle(R.string.forgetPassword);
        }
    }

    protected void initFragment() {
        // Keeps one fragment instance, so calling initFragment again puts the same
        // InputAccountFragment back instead of making a new one.
        if (inputAccountFragment == null) {
            inputAccountFragment = new InputAccountFragment();
        }
        replaceMainFragment(inputAccountFragment);
    }
}
