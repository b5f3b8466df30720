/*
 * Wraps another MomentItem and adds a strip of picture thumbnails to it. The constructor inserts a
 * UserMomentPictureView into the wrapped row's attachment container. Binding delegates to the
 * wrapped item first, then passes only the image attachments to the strip. The wrapped item's row
 * view is reused as-is.
 */
package com.obvonix.wowchat.ignore.moments.show.user;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.ignore.moments.entity.Attachment;
import com.obvonix.wowchat.ignore.moments.entity.BaseMoment;
import com.obvonix.wowchat.ignore.moments.entity.Moment;
import com.obvonix.wowchat.ignore.moments.show.component.interfaces.MomentAttachment;
import com.obvonix.wowchat.ignore.moments.show.component.interfaces.MomentItem;

import java.util.ArrayList;
import java.util.List;

public class UserMomentItemWithPicture extends MomentAttachment {
	private Moment m_moment;
	private MomentItem m_momentItem;
	private Context m_context;
	UserMomentPictureView m_userMomentPictureView;

	public UserMomentItemWithPicture(Context context,
			MomentItem momentItem) {
		m_momentItem = momentItem;
		m_context = context;

		m_userMomentPictureView = new UserMomentPictureView(m_context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// These margins are raw pixel values, not density-scaled.
		layoutParams.topMargin = 9;
		layoutParams.bottomMargin = 9;
		// The wrapped item's view must contain an ll_attach LinearLayout, or this cast and the
		// addView call will fail.
		LinearLayout attachLinearLayout = (LinearLayout) momentItem
				.getItemView().findViewById(R.id.ll_attach);
		attachLinearLayout.addView(m_userMomentPictureView,
				layoutParams);

	}

	@Override
	public String getDescription() {
		return super.getDescription() + "，type is user moment picture view";
	}

	@Override
	public View getItemView() {
		return m_momentItem.getItemView();
	}

	@Override
	public void setItemContent(BaseMoment baseMoment, BaseAdapter adapter) {
		// Delegating first lets the wrapped row bind its text, date and downloads before the
		// pictures are rebuilt.
		m_momentItem.setItemContent(baseMoment, adapter);
		Moment moment = (Moment) baseMoment;
		m_moment = moment;

		List<Attachment> attachList = moment.getAttachList();
		List<Attachment> pictureAttachList = new ArrayList<Attachment>();
		// The list is iterated with no null check, so moments bound here must carry a non-null
		// attachment list.
		for (Attachment attachment : attachList) {
			if (attachment.getMine().startsWith("image")) {
				pictureAttachList.add(attachment);
			}
		}

		m_userMomentPictureView.buildPictureView(pictureAttachList);
	}

}
