/*
 * Builds one list row for the user's own moments and fills it from a Moment. The constructor
 * inflates the row and wires the delete, retransmit and background clicks. setItemContent then
 * shows either a failed-send state or a relative post time, plus an optional month/day label. It
 * also starts background downloads for attachments that are missing locally. The click handlers
 * act on whatever moment was bound most recently, so setItemContent must run before a delete or
 * retransmit tap can do anything useful.
 */
package com.obvonix.wowchat.ignore.moments.show.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarovex.freeppsdk.util.Print;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.ignore.moments.Freepp;
import com.obvonix.wowchat.ignore.moments.MomentsManager;
import com.obvonix.wowchat.ignore.moments.entity.Attachment;
import com.obvonix.wowchat.ignore.moments.entity.BaseMoment;
import com.obvonix.wowchat.ignore.moments.entity.Moment;
import com.obvonix.wowchat.ignore.moments.http.NewHttpKit;
import com.obvonix.wowchat.ignore.moments.show.common.MomentDetailActivity;
import com.obvonix.wowchat.ignore.moments.show.component.interfaces.MomentItem;
import com.obvonix.wowchat.ignore.moments.util.DateUtils;
import com.obvonix.wowchat.ignore.moments.util.ImageUtil;
import com.obvonix.wowchat.ignore.moments.util.MomentsHelper;

import java.io.File;
import java.util.List;

public class UserMomentItem implements MomentItem,
		View.OnClickListener {

	private static String TAG = UserMomentItem.class.getSimpleName();

	private View m_rootView;
	private Context m_context;

	private TextView m_createTimeTextView;
	private LinearLayout m_momentBgLinearLayout;
	private LinearLayout m_operateButtonLinearLayout;
	private TextView m_dateTextView;

	private LinearLayout m_monthDayLinearLayout;
	private TextView m_monthTextView;
	private TextView m_dayTextView;

	/**
	 * Both fields hold the same bound object, one as BaseMoment and one as Moment; they stay null
	 * until setItemContent is first called.
	 */
	private BaseMoment m_baseMoment;
	private Moment m_moment;
	private BaseAdapter m_adapter;
	private boolean m_isDisplayDate;

	public UserMomentItem(Context context, boolean isDisplayDate) {
		m_context = context;
		m_isDisplayDate = isDisplayDate;

		// The row is inflated without a parent, so it only gets layout params from whatever
		// container it is later added to.
		m_rootView = LayoutInflater.from(context).inflate(
				R.layout.item_my_moments, null);

		m_createTimeTextView = (TextView) m_rootView.findViewById(R.id.tv_time);
		m_momentBgLinearLayout = (LinearLayout) m_rootView
				.findViewById(R.id.ll_moment_bg);
		m_operateButtonLinearLayout = (LinearLayout) m_rootView
				.findViewById(R.id.ll_operate_button);
		m_dateTextView = (TextView) m_rootView.findViewById(R.id.tv_date);

		m_monthDayLinearLayout = (LinearLayout) m_rootView
				.findViewById(R.id.ll_month_day);
		m_monthTextView = (TextView) m_rootView.findViewById(R.id.tv_month);
		m_dayTextView = (TextView) m_rootView.findViewById(R.id.tv_day);

		m_rootView.findViewById(R.id.btn_delete).setOnClickListener(this);
		m_rootView.findViewById(R.id.btn_retransmit).setOnClickListener(this);

		// The detail screen itself hosts this row, so it gets no tap-to-open; on every other host
		// the cast below requires the context to be a UserMomentActivity.
		if (!(m_context instanceof MomentDetailActivity)) {
			m_momentBgLinearLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(m_context,
							MomentDetailActivity.class);
					// The moment is read when the tap happens, so a recycled row opens whichever
					// moment it currently shows.
					intent.putExtra("moment_base", m_baseMoment);
					((UserMomentActivity) m_context).startActivityForResult(
							intent, 1);
				}
			});
		}

	}

	@Override
	public String getDescription() {
		return "This is a friend moment";
	}

	@Override
	public View getItemView() {
		return m_rootView;
	}

	@Override
	public void setItemContent(BaseMoment baseMoment, BaseAdapter adapter) {
		// The cast means every BaseMoment passed here must actually be a Moment.
		Moment moment = (Moment) baseMoment;
		m_baseMoment = baseMoment;
		m_moment = moment;
		m_adapter = adapter;

		// status -1 marks a moment that failed to send
		if (moment.getMomentStatus() == -1) {
			m_momentBgLinearLayout
					.setBackgroundResource(R.drawable.bg_my_moments_fail_item);
			m_createTimeTextView.setTextColor(m_context.getResources()
					.getColor(R.color.argb_ffff0000));
			m_createTimeTextView.setText(R.string.STR_MOMENT_SEND_FAIL);
			m_operateButtonLinearLayout.setVisibility(View.VISIBLE);
		} else {
			m_momentBgLinearLayout
					.setBackgroundResource(R.drawable.bg_my_moments_item_selector);
			m_createTimeTextView.setTextColor(m_context.getResources()
					.getColor(R.color.argb_ff3a6d40));
			m_createTimeTextView.setText(DateUtils.getStandardDate(moment
					.getCreateTime()));
			m_operateButtonLinearLayout.setVisibility(View.GONE);
		}
		// getTime returns either a single word for recent days or "M月~D日". For example, "3月~5日"
		// splits into "3月" and "5日" for the two-part display.
		String date = DateUtils.getTime(moment.getCreateTime());
		if (m_isDisplayDate) {
			String displayDate[] = date.split("~");
			// A one-part label such as the word for "today" has no "~", so it goes to the single
			// date view instead.
			if(displayDate.length == 2){
				m_monthTextView.setText(displayDate[0]);
				m_dayTextView.setText(displayDate[1]);
				m_monthDayLinearLayout.setVisibility(View.VISIBLE);
			}else{
				m_dateTextView.setText(date);
				m_dateTextView.setVisibility(View.VISIBLE);				
			}
		}
		/* auto download attach resource. */
		List<Attachment> attachs = moment.getAttachList();
		if (attachs != null) {
			for (Attachment attach : attachs) {
				// The MIME type prefix picks the download branch; any non-audio type is treated as
				// an image.
				if (attach.getMine().startsWith("audio")) {
					if (!(new File(attach.getPath()).exists())) {
						// A download starts only when the file is missing and the HTTP kit reports
						// the request with this id as FINISHED, which avoids restarting a transfer
						// that is still running.
						String requestId = attach.getMomentId() + "_"
								+ attach.getAttachId() + "_null";
						if (Freepp.http_kit.query(requestId) == NewHttpKit.Status.FINISHED) {
							Print.d(TAG, "start download audio attachment!");
							MomentsManager.getInstance().downloadAttach(attach,
									null);
						}
					}
				} else {
					// An image is fetched only when neither the thumbnail nor the full path
					// decodes as a bitmap, and it is fetched with the "180" variant.
					if (!ImageUtil.isBitmap(attach.getThumbnailImagePath())
							&& !ImageUtil.isBitmap(attach.getPath())) {
						String requestId = attach.getMomentId() + "_"
								+ attach.getAttachId() + "_180";
						if (Freepp.http_kit.query(requestId) == NewHttpKit.Status.FINISHED) {
							Print.d(TAG, "start download image attachment!");
							MomentsManager.getInstance().downloadAttach(attach,
									"180");
						}
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_retransmit:
			// The retransmit then closes the host activity, so this row's list is not shown again
			// afterwards.
			MomentsHelper.retransmitMoment(m_moment);
			((Activity) m_context).finish();
			break;
		case R.id.btn_delete:
			// Deleting also drops the moment from the list, which requires the adapter passed to
			// setItemContent to be a UserMomentAdapter.
			MomentsHelper.deleteMoment(m_moment);
			((UserMomentAdapter) m_adapter).removeItem(m_moment);
			break;
		}

	}

}
