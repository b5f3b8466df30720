/*
 * Process-wide singleton that fronts the contact store. initialize keeps the context and host
 * callbacks, builds a ContactDataProvider over the host's database and, on first run, seeds the
 * default groups. Most reads pass straight to that provider. The getFreePpContactBy lookups go
 * through CheckUserInfo, which answers from the local app-user table when it can and otherwise
 * asks the server. initialize must run before any other method, because until then the data
 * provider is null.
 */
package com.obvonix.wowchat.contact;

import android.content.Context;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.data.entity.ContactInfo;
import com.obvonix.wowchat.base.data.entity.FreePpAccountInfo;
import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;
import com.obvonix.wowchat.base.data.entity.PhoneNumber;
import com.obvonix.wowchat.base.data.entity.PhoneNumberInfo;
import com.obvonix.wowchat.contact.biz.CheckUserInfo;
import com.obvonix.wowchat.contact.biz.ContactBSGetList;
import com.obvonix.wowchat.contact.data.entity.GroupInfo;
import com.obvonix.wowchat.contact.data.provider.ContactDataProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.rallera.base.util.ApplicationUtil;
import org.rallera.base.util.LogUtil;

public class ContactModule{

	/**
	 * Created eagerly at class load, so getInstance needs no locking and every caller shares this
	 * one object and its state.
	 */
	private static ContactModule instance = new ContactModule();
	private Context context;
	private ContactDataProvider dataProvider = null;
	
	private ContactModuleNeed contactModuleNeed = null;
	
	/**
	 * Result holder written by both getFreePpContactByAccount and getFreePpContactByFreePpId, so
	 * each of them returns whatever the last success callback stored in it.
	 */
	private FreePpContactInfo searchFreePpContactInfo;
	
	private ContactModule() {
	}
	
	public static ContactModule getInstance() {
		return instance;
	}
	
	public void initialize(Context context, ContactModuleNeed contactModuleNeed) {
		// On a null argument the method logs and returns without touching any field, so a failed
		// first call leaves dataProvider null and getDataProvider returns null.
		if (context == null || contactModuleNeed == null) {
			LogUtil.e("ContactModuleNeed init error", new Exception("ContactModuleNeed must not null"));
			return;
		}
		this.context = context;
		this.contactModuleNeed = contactModuleNeed;
		// The provider must be set before initGroupInfo runs, because its background thread reads
		// it through getInstance().getDataProvider().
		dataProvider = new ContactDataProvider(contactModuleNeed.getSQLiteDatabase());
		initGroupInfo();
	}
	
	public ContactDataProvider getDataProvider() {
		return dataProvider;
	}
	
	public ContactModuleNeed getContactModuleNeed() {
		return contactModuleNeed;
	}

	/**
	 * Reads the phone book again, asks the server for its app users and stores both, on the
	 * calling thread; returns the stored contacts (those already stored if the reload fails).
	 */
	@SuppressWarnings("unchecked")
	public List<ContactInfo> reloadAllContactInfo() {
		try {
			// syncExecute returns Object, and the cast relies on ContactBSGetList producing the
			// stored contact list.
			return (List<ContactInfo>) new ContactBSGetList(context).syncExecute();
		} catch (Exception e) {
			LogUtil.e("reload contact error", e);
			return getAllContacts();
		}
	}
	
	/**
	 * get all add book contact list
	 */
	public List<ContactInfo> getAllContacts() {
		return dataProvider.getAllContacts();
	}
	
	/**
	 * get add book contact One Person One Number by Db 
	 * include account info into freepp contact info
	 */
	public List<FreePpContactInfo> getContactOnePersonOneNumberGetFromDB() {
		// Builds one entry per phone number, so a contact with two numbers yields two entries
		// sharing its name, avatar and pinyin. Only numbers linked to an app account carry a
		// freePpId and a match number; the others carry just the raw number.
		List<FreePpContactInfo> freePpContactInfoList = new ArrayList<FreePpContactInfo>();
		List<ContactInfo> contactInfoList = getInstance().getDataProvider().getAllContacts();
		for(ContactInfo contactInfo : contactInfoList) {
			for(PhoneNumber phoneNumberInfo : contactInfo.getContactPhoneList()) {
				FreePpContactInfo freePpContactInfo = new FreePpContactInfo();
				if(phoneNumberInfo.getFreePpAccountInfo() != null) {
					FreePpAccountInfo accountInfo = phoneNumberInfo.getFreePpAccountInfo();
					PhoneNumberInfo numberInfo = new PhoneNumberInfo();
					numberInfo.setFreePpId(accountInfo.getFreePpId());
					numberInfo.setPhoneNumber(phoneNumberInfo.getPhoneNumber());
					numberInfo.setMatchNumber(phoneNumberInfo.getMatchNumber());
					freePpContactInfo.setPhoneNumberInfo(numberInfo);
				} else {
					PhoneNumberInfo numberInfo = new PhoneNumberInfo();
					numberInfo.setPhoneNumber(phoneNumberInfo.getPhoneNumber());
					freePpContactInfo.setPhoneNumberInfo(numberInfo);
				}
				
				freePpContactInfo.setContactAvatarPath(contactInfo.getContactAvatarPath());
				freePpContactInfo.setPinYinSpell(contactInfo.getPinYin());
				freePpContactInfo.setContactName(contactInfo.getContactName());
				freePpContactInfoList.add(freePpContactInfo);
			}
		}
		return freePpContactInfoList;
	}
	
	/**
	 * get all freepp contact list
	 */
	public List<FreePpContactInfo> getAllFreePpInfo() {
		return dataProvider.getFreePpContact();
	}
	
	/**
	 * search contact list
	 */
	public List<ContactInfo> searchContactByKey(String key) {
		return dataProvider.searchContactsByKey(key);
	}
	
	public FreePpContactInfo getFreePpContactByPhone(String phone) {
		// A per-call holder starts empty, then is filled from the first result passed to
		// success. When the local table already holds the number, success runs inside
		// setResultListener, so the holder holds that match on return.
		final FreePpContactInfo[] result = new FreePpContactInfo[1];
		CheckUserInfo userInfo = new CheckUserInfo();
		userInfo.setPhoneNumber(phone);
		userInfo.setResultListener(new CheckUserInfo.ResultListener() {
			@Override
			public void success(FreePpContactInfo... info) {
				result[0] = info[0];
			}
			@Override
			public void fault(Exception ex) {
			}
		});
		return result[0];
	}
	
	public FreePpContactInfo isNumberIdInList(String phone) {
		// Reads only the local table and sends no server query. CheckUserInfo calls this for phone
		// lookups with the number already normalized by setPhoneNumber.
		return dataProvider.getFreePpContactByPhoneNumber(phone);
	}
	
	/**
	 * get user info
	 */
	public List<FreePpContactInfo> getFreePpContactByFreePpId(String... freepp) {
		return dataProvider.getFreeppContactUserInfoList(freepp);
	}
	
	/**
	 * get user info
	 */
	public FreePpContactInfo getFreePpContactByAccount(String account) {
		
		// Cleared first so that a value left by an earlier lookup is not returned. It stays null
		// unless success runs before setResultListener returns, which happens when the local
		// account table already holds the account.
		searchFreePpContactInfo = null;
		CheckUserInfo userInfo = new CheckUserInfo();
		userInfo.setAccount(account);
		userInfo.setResultListener(new CheckUserInfo.ResultListener() {
			@Override
			public void success(FreePpContactInfo... info) {
				searchFreePpContactInfo = info[0];
			}
			
			@Override
			public void fault(Exception ex) {
			}
		});
		return searchFreePpContactInfo;
	}
	
	/**
	 * get user info
	 */
	public FreePpContactInfo isAccountInList(String account) {
		return dataProvider.getFreePpContactByAccount(account);
	}
	
	
	/**
	 * get user info
	 */
	public FreePpContactInfo getFreePpContactByFreePpId(String freppId) {
		
		// Same pattern as the account lookup: the result is non-null on return only when the local
		// table matched the id and success ran inside setResultListener.
		searchFreePpContactInfo = null;
		CheckUserInfo userInfo = new CheckUserInfo();
		userInfo.setFreePpId(freppId);
		userInfo.setResultListener(new CheckUserInfo.ResultListener() {
			@Override
			public void success(FreePpContactInfo... info) {
				searchFreePpContactInfo = info[0];
			}
			
			@Override
			public void fault(Exception ex) {
			}
		});
		return searchFreePpContactInfo;
	}
	
	public FreePpContactInfo isFreeppIdInList(String freppId) {
		return dataProvider.getFreePpContactByFreePpId(freppId);
	}
	
	/**
	 * get contact name by freepp id
	 */
	public Map<String , String> getContactNameByFreePpId(List<String> freePpIdList) {
		return dataProvider.getContactNameByFreePpId(freePpIdList);
	}
	
	
	
	private void initGroupInfo() {
		// Seeds the groups only when ApplicationUtil reports a first run. The insert happens on a
		// new thread, so initialize returns before the default groups exist.
		if(ApplicationUtil.isAppFirstRun(context , true)) {
			new Thread() {
				public void run() {
					String[] key = context.getResources().getStringArray(R.array.imsdk_contactGroupDefault);
					List<GroupInfo> groupInfoList = new ArrayList<GroupInfo>();
					// Each string in the resource array becomes one group whose sort key is its
					// index, so the third default name gets sort key 2.
					for (int index = 0; index < key.length; index++) {
						GroupInfo groupInfo = new GroupInfo();
						groupInfo.setSortKey(index);
						groupInfo.setGroupName(key[index]);
						groupInfoList.add(groupInfo);
					}
					// An insert failure is only logged, and the thread then ends.
					try {
						ContactModule.getInstance().getDataProvider().insertContactGroupInfo(groupInfoList);
					} catch (Exception e) {
						LogUtil.e("insert group error", e);
					}
				};
				
			}.start();
		}
	}
	
}
