/*
 * Hosts a single DelTeamMemberFragment as its main fragment. The public TEAMINFO and DEPARTMENT_ID
 * constants are shared string keys for callers.
 */
package com.obvonix.wowchat.team.controller;

import com.obvonix.wowchat.base.controller.BaseOnlyFragmentActivity;
import com.obvonix.wowchat.team.controller.fragment.DelTeamMemberFragment;

public class DelTeamMemberActivity extends BaseOnlyFragmentActivity {
    public static final String TEAMINFO = "teaminfo";
    public static final String DEPARTMENT_ID = "departmentId";
    private DelTeamMemberFragment delTeamMemberFragment = null;

    @Override
    protected void initFragment() {
        // Creates the fragment only once and reuses it if initFragment runs again on the same
        // instance.
        if (delTeamMemberFragment == null) {
            delTeamMemberFragment = new DelTeamMemberFragment();
        }
        replaceMainFragment(delTeamMemberFragment);
    }
}
