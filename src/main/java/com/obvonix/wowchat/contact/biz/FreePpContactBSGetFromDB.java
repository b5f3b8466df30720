/*
 * Builds a list of contact entries with account details, and
 * AppCommonUtil.SecretInformation.getCallBackEnable() chooses its source. When that returns true,
 * the task walks every stored contact and each of its numbers and makes one FreePpContactInfo per
 * qualifying number. Otherwise it returns the contact module's getAllFreePpInfo() list unchanged.
 */
package com.obvonix.wowchat.contact.biz;

import android.content.Context;
import android.text.TextUtils;

import com.obvonix.wowchat.base.data.entity.ContactInfo;
import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;
import com.obvonix.wowchat.base.data.entity.PhoneNumber;
import com.obvonix.wowchat.base.data.entity.PhoneNumberInfo;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.contact.ContactModule;

import java.util.ArrayList;
import java.util.List;

import org.rallera.android.common.service.BizTaskService;

public class FreePpContactBSGetFromDB extends BizTaskService {
	public FreePpContactBSGetFromDB(Context context) {
		super(context);
	}

	@Override
	protected Object onExecute() throws Exception {
		List<FreePpContactInfo> freePpContactInfoList = new ArrayList<FreePpContactInfo>();
		if (AppCommonUtil.SecretInformation.getCallBackEnable()) {
			List<ContactInfo> contactInfoList = ContactModule.getInstance()
					.getDataProvider().getAllContacts();
			for (ContactInfo contactInfo : contactInfoList) {
				for (PhoneNumber phoneNumberInfo : contactInfo
						.getContactPhoneList()) {
					String phoneNumber = AppCommonUtil.MatchRule
							.mathPhoneNumber(phoneNumberInfo.getPhoneNumber());
					// A number qualifies when MatchRule gives a non-empty result and its account
					// is not the current user's. The account check runs only after the match
					// succeeds. For example, a contact with one matching number of another user
					// and one number that does not match yields one entry.
					if (!TextUtils.isEmpty(phoneNumber)
							&& !AppCommonUtil.UserInformation
									.isCurrentUserAccount(phoneNumberInfo
											.getFreePpAccountInfo().getAccount())) {
						FreePpContactInfo freePpContactInfo = new FreePpContactInfo();
						freePpContactInfo.setAccount(phoneNumberInfo
								.getFreePpAccountInfo().getAccount());
						freePpContactInfo.setContactAvatarPath(contactInfo
								.getContactAvatarPath());
						freePpContactInfo.setPinYinSpell(contactInfo
								.getPinYin());
						freePpContactInfo.setContactName(contactInfo
								.getContactName());
						PhoneNumberInfo phoneNumberInfo1 = new PhoneNumberInfo();
						// The id and account come from the number's FreePpAccountInfo, while the
						// number and match number are copied from the PhoneNumber itself.
						phoneNumberInfo1.setFreePpId(phoneNumberInfo
								.getFreePpAccountInfo().getFreePpId());
						phoneNumberInfo1.setPhoneNumber(phoneNumberInfo
								.getPhoneNumber());
						phoneNumberInfo1.setMatchNumber(phoneNumberInfo
								.getMatchNumber());
						freePpContactInfo.setPhoneNumberInfo(phoneNumberInfo1);

						freePpContactInfoList.add(freePpContactInfo);
					}
				}
			}
		} else {
			freePpContactInfoList = ContactModule.getInstance()
					.getAllFreePpInfo();
		}
		return freePpContactInfoList;
	}

}
