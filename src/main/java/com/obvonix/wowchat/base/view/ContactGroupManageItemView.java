/*
 * A group-management row that is always built in invite mode and labels its button according to a
 * list tag.
 */
package com.obvonix.wowchat.base.view;

import android.content.Context;

public class ContactGroupManageItemView extends ContactBaseListItemView{


	public ContactGroupManageItemView(Context context) {
		super(context, true);


	}

	/**
	 * A tag that matches neither string leaves the button text unchanged.
	 */
	public void setTagMark(String currentTag) {
		inviteButton.setClickable(false);
		if (currentTag.equals("OutGroupMembersListTag")) {
			setInviteButtonText("移入");
		}
		if (currentTag.equals("IntGroupMesmbersListTag")) {
			setInviteButtonText("移出");
		}
	}
}
