/*
 * Shows a horizontal, bottom-aligned row of square thumbnails for image attachments, capped at
 * three. When there are more than three, a total-count label follows them. Each call to
 * buildPictureView rebuilds the row from scratch. Images come from the async loader's cache at
 * build time; a view with no cached image keeps its grey background.
 */
package com.obvonix.wowchat.ignore.moments.show.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarovex.freeppsdk.util.Print;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.util.Util;
import com.obvonix.wowchat.ignore.moments.entity.Attachment;
import com.obvonix.wowchat.ignore.moments.util.ImageAsyncLoader;
import com.obvonix.wowchat.ignore.moments.util.ImageRequest;
import com.obvonix.wowchat.ignore.moments.util.ImageResult;
import com.obvonix.wowchat.ignore.moments.util.ImageUtil;

import java.util.List;

public class UserMomentPictureView extends LinearLayout {
	private static String TAG = UserMomentPictureView.class.getSimpleName();
	/**
	 * Despite its name, this caps how many picture thumbnails are shown.
	 */
	private final int DEFAULT_SHOW_REPLY_COUNT = 3;
	private Context m_context;

	public UserMomentPictureView(Context context) {
		super(context);
		m_context = context;
		this.setOrientation(HORIZONTAL);
		this.setGravity(Gravity.BOTTOM);
	}

	public UserMomentPictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context = context;
		this.setOrientation(HORIZONTAL);
		this.setGravity(Gravity.BOTTOM);
	}

	public void buildPictureView(List<Attachment> pictureAttachList) {
		// The view is reused across rows, so children from the previous moment must be cleared
		// first.
		removeAllViews();
		// This is min(size, 3): a list of 5 shows 3 images, and a list of 2 shows 2.
		int displayImageCount = DEFAULT_SHOW_REPLY_COUNT;
		if (pictureAttachList.size() < DEFAULT_SHOW_REPLY_COUNT) {
			displayImageCount = pictureAttachList.size();
		}

		// Converts 60dp to pixels with rounding; at density 2.0 that is 120.5, which truncates to
		// 120.
		int px = (int) (60 * m_context.getResources().getDisplayMetrics().density + 0.5f);
		// All thumbnails share this one params object; the 3 left margin is in raw pixels.
		LayoutParams pictureLayoutParams = new LayoutParams(px, px);
		pictureLayoutParams.leftMargin = 3;
		for (int i = 0; i < displayImageCount; i++) {
			ImageView pictureImageView = new ImageView(m_context);
			pictureImageView
					.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
			pictureImageView.setBackgroundResource(R.color.argb_ffefefef);
			pictureImageView.setLayoutParams(pictureLayoutParams);

			Attachment pictureAttachment = pictureAttachList.get(i);
			
			// prefer the thumbnail, fall back to the full image
			ImageRequest request = new ImageRequest();
			// If neither path holds a bitmap, the request is passed on with no key, type or view
			// set.
			if (ImageUtil.isBitmap(pictureAttachment.getThumbnailImagePath())) {
				request.key = pictureAttachment.getThumbnailImagePath();
				request.type = 509;
				request.view = pictureImageView;
			} else if (ImageUtil.isBitmap(pictureAttachment.getPath())) {
				request.key = pictureAttachment.getPath();
				request.type = 513;
				request.view = pictureImageView;
			}
			ImageResult drawableResult = ImageAsyncLoader
					.sendPendingRequestQuryCache(request);
			// Only a result with a non-null drawable is shown right away; otherwise the grey
			// placeholder remains.
			if (drawableResult != null && drawableResult.resource != null) {
				Print.d(TAG,
						"----------multi image getView------------------key : "
								+ request.key + "         type : " + request.type);
				pictureImageView.setImageDrawable(drawableResult.resource);
			} else {
				Print.d(TAG,
						"----------default multi image getView------------------");
			}

			addView(pictureImageView);
		}

		// The label shows the full total, not the hidden remainder; for 5 pictures it reads "共5张".
		if (pictureAttachList.size() > DEFAULT_SHOW_REPLY_COUNT) {
			TextView moreTextView = new TextView(m_context);
			moreTextView.setTextSize(14.0f);
			moreTextView.setTextColor(m_context.getResources().getColor(
					R.color.argb_ff8b8b8b));
			moreTextView.setText("共" + pictureAttachList.size() + "张");
			addView(moreTextView);
		}
	}
}
