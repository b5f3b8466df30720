/*
 * Hosts a ManageGroupMembersFragment for the GroupInfo that the group list puts in the intent
 * under GROUP_ID, a key that carries the whole object rather than an id.
 */
package com.obvonix.wowchat.contact.controller.activity;

import com.obvonix.wowchat.base.controller.BaseOnlyFragmentActivity;
import com.obvonix.wowchat.contact.controller.fragment.ManageGroupMembersFragment;
import com.obvonix.wowchat.contact.data.entity.GroupInfo;

import org.rallera.android.common.intent.IntentObjectPool;

public class ManageGroupMembersActivity extends BaseOnlyFragmentActivity {
    public static final String GROUP_ID = "group_id";
    private ManageGroupMembersFragment manageGroupMembersFragment;

    @Override
    protected void initFragment() {
        GroupInfo groupInfo = (GroupInfo) IntentObjectPool.getObjectExtra(getIntent(),GROUP_ID,null);

        // The fragment is created and given its group only once; later calls reuse it.
        if (manageGroupMembersFragment == null) {
            manageGroupMembersFragment = new ManageGroupMembersFragment();
            manageGroupMembersFragment.setMemberList(groupInfo);
        }

        replaceMainFragment(manageGroupMembersFragment);
    }


}
