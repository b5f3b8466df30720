/*
 * Host callbacks that ContactModule.initialize receives. The module calls getSQLiteDatabase once
 * there to build its data provider, and the other three methods hand a contact or phone number
 * back to the host to open a session or place a video or audio call.
 */
package com.obvonix.wowchat.contact;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obvonix.wowchat.base.controller.BaseActivity;
import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;

public interface ContactModuleNeed {
	
	public SQLiteDatabase getSQLiteDatabase();
	
	public void enterSessionListActivity(Context context, FreePpContactInfo freePpContactInfo);

	public void makeVideoCallByPhone(String phone, BaseActivity baseActivity);

	public void makeAudioCallByPhone(String phone, BaseActivity baseActivity);
	

}
