/*
 * Flattens every stored contact into one FreePpContactInfo per phone number. A contact with two
 * numbers therefore appears twice, and a contact with no numbers does not appear. Each entry
 * copies the contact's avatar, pinyin and name, plus that number's text and match number, into a
 * fresh PhoneNumberInfo.
 */
package com.obvonix.wowchat.contact.biz;

import android.content.Context;

import com.obvonix.wowchat.base.data.entity.ContactInfo;
import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;
import com.obvonix.wowchat.base.data.entity.PhoneNumber;
import com.obvonix.wowchat.base.data.entity.PhoneNumberInfo;
import com.obvonix.wowchat.contact.ContactModule;

import java.util.ArrayList;
import java.util.List;

import org.rallera.android.common.service.BizTaskService;

public class ContactOnePersonOneNumberGetFromDB extends BizTaskService {
	public ContactOnePersonOneNumberGetFromDB(Context context) {
		super(context);
	}

	@Override
	protected Object onExecute() throws Exception {
		List<FreePpContactInfo> freePpContactInfoList = new ArrayList<FreePpContactInfo>();
		List<ContactInfo> contactInfoList = ContactModule.getInstance()
				.getDataProvider().getAllContacts();
		for (ContactInfo contactInfo : contactInfoList) {
			for (PhoneNumber phoneNumberInfo : contactInfo
					.getContactPhoneList()) {
				FreePpContactInfo freePpContactInfo = new FreePpContactInfo();
				freePpContactInfo.setContactAvatarPath(contactInfo
						.getContactAvatarPath());
				freePpContactInfo.setPinYinSpell(contactInfo.getPinYin());
				freePpContactInfo.setContactName(contactInfo.getContactName());
				PhoneNumberInfo phoneNumberInfo1 = new PhoneNumberInfo();
				// The id field receives the result of hasFreePpAccount() turned into text by
				// String.valueOf, and it is the same for every number of one contact.
				phoneNumberInfo1.setFreePpId(String.valueOf(contactInfo
						.hasFreePpAccount()));
				phoneNumberInfo1.setPhoneNumber(phoneNumberInfo
						.getPhoneNumber());
				phoneNumberInfo1.setMatchNumber(phoneNumberInfo
						.getMatchNumber());
				freePpContactInfo.setPhoneNumberInfo(phoneNumberInfo1);

				freePpContactInfoList.add(freePpContactInfo);
			}
		}
		return freePpContactInfoList;
	}

}
