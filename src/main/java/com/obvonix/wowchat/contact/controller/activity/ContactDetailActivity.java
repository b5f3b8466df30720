/*
 * Shows one contact's details: the contact object is read from the intent through IntentObjectPool
 * and passed, with a list position, into a single reused ContactInfoFragment.
 */
package com.obvonix.wowchat.contact.controller.activity;

import com.obvonix.wowchat.base.controller.BaseOnlyFragmentActivity;
import com.obvonix.wowchat.base.data.entity.ContactInfo;
import com.obvonix.wowchat.contact.controller.fragment.ContactInfoFragment;

import org.rallera.android.common.intent.IntentObjectPool;

/**
 * <pre>
 * 联系人详细页面
 * </pre>
 */
public class ContactDetailActivity extends BaseOnlyFragmentActivity {
    public final static String CONTACT_INFO = "contactInfo";

    private ContactInfoFragment contactInfoFragment = null;

    @Override
    protected void initFragment() {
        if (contactInfoFragment == null) {
            contactInfoFragment = new ContactInfoFragment();
        }
        ContactInfo info = (ContactInfo) IntentObjectPool.getObjectExtra(
                getIntent(), CONTACT_INFO, null);
        // Defaults to 0 when the caller put no position extra.
        int postion=getIntent().getIntExtra("position",0);
        // Without a contact there is nothing to show, so the activity closes before the fragment
        // is attached.
        if (info == null) {
            finish();
            return;
        }
        contactInfoFragment.setContactInfo(info,postion);
        replaceMainFragment(contactInfoFragment);
    }

}
