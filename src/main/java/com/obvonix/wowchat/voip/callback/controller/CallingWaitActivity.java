/*
 * Chooses the callback waiting screen from the "callerMobile" extra: a comma-separated list opens
 * the meeting fragment, and any other value opens the single-contact fragment.
 */
package com.obvonix.wowchat.voip.callback.controller;

import com.obvonix.wowchat.base.controller.BaseOnlyFragmentActivity;
import com.obvonix.wowchat.voip.callback.controller.fragment.CallBackMeetingFragment;
import com.obvonix.wowchat.voip.callback.controller.fragment.CallBackSingleFragment;

import org.rallera.android.common.intent.IntentObjectPool;

public class CallingWaitActivity extends BaseOnlyFragmentActivity{


    
    @Override
    protected void initFragment() {
        String phoneNumber = IntentObjectPool.getStringExtra(getIntent(), "callerMobile");
        // Split drops trailing empty strings, so "a,b," yields two numbers; a null extra reaches
        // the single fragment as null.
        if(phoneNumber != null && phoneNumber.contains(",")){
            CallBackMeetingFragment showFragment = new CallBackMeetingFragment();
            showFragment.setPhoneNumbers(phoneNumber.split(","));
            replaceMainFragment(showFragment);
        }else{
            CallBackSingleFragment showFragment = new CallBackSingleFragment();
            showFragment.setPhoneNumber(phoneNumber);
            replaceMainFragment(showFragment);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to the activity after it was stopped closes it rather than showing the wait
        // screen again.
        finish();
    }
    
    

   
}
