/*
 * Finds web addresses, email addresses and phone numbers in a SpannableString with Android's
 * Patterns. Each match gets a new instance made by the private constructor, which holds the
 * matched text and its kind; the instance the public constructors create only runs this scan and
 * is not attached by them. When an attached span is tapped, it opens the text as a web page, in an
 * email chooser or in the dialer, according to its kind, and it is drawn in the link colour and
 * underlined.
 */
package com.obvonix.wowchat.ignore.moments.show.custom.wordclickedtextview;

import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoLineClickSpan extends LongClickableSpan {
	private static final int URL = 0;
	private static final int EMAIL = 1;
	private static final int PHONE = 2;

	/**
	 * Only matches starting after startCheckPosition get a span; the one-argument form passes -1,
	 * which covers the whole string.
	 */
	public NoLineClickSpan(SpannableString spStr, int startCheckPosition) {
		operateString(spStr, startCheckPosition);
	}

	public NoLineClickSpan(SpannableString spStr) {
		operateString(spStr, -1);
	}

	private void operateString(SpannableString spStr, int startCheckPosition) {
		// set url span
		Pattern pattern = Patterns.WEB_URL;// 起作用
		Matcher matcher = pattern.matcher(spStr);
		int start = 0;
		while (matcher.find()) {
			String strBuffer = matcher.group();
			start = spStr.toString().indexOf(strBuffer, start);
			if (start > startCheckPosition) {
				// 若既包含url又包含对应url的email时-则屏蔽url
				String EmailUrl = "@" + strBuffer;
				int emailIndex = spStr.toString().indexOf(EmailUrl);
				if (start - emailIndex == 1 && start != 0) {
					start += strBuffer.length();
					continue;
				}
				// 获取端点文本
				ClickableSpan clickSpan = new NoLineClickSpan(strBuffer,
						0);
				spStr.setSpan(clickSpan, start, start + strBuffer.length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			start += strBuffer.length();
		}

		// set email span
		Pattern patternEmail = Patterns.EMAIL_ADDRESS;// 起作用
		Matcher matcherEmail = patternEmail.matcher(spStr);
		start = 0;
		while (matcherEmail.find()) {
			String strBuffer = matcherEmail.group();
			start = spStr.toString().indexOf(strBuffer, start);
			if (start > startCheckPosition) {
				// 获取端点文本
				ClickableSpan clickSpan = new NoLineClickSpan(strBuffer,
						1);
				spStr.setSpan(clickSpan, start, start + strBuffer.length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			start += strBuffer.length();
		}

		// set phone span
		Pattern patternPhone = Patterns.PHONE;// 起作用
		Matcher matcherPhone = patternPhone.matcher(spStr);
		start = 0;
		while (matcherPhone.find()) {
			String strBuffer = matcherPhone.group();
			start = spStr.toString().indexOf(strBuffer, start);
			if (start > startCheckPosition) {
				// 获取端点文本
				ClickableSpan clickSpan = new NoLineClickSpan(strBuffer,
						2);
				spStr.setSpan(clickSpan, start, start + strBuffer.length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			start += strBuffer.length();
		}
	}

	private String text;
	private int type;

	private NoLineClickSpan(String text, int type) {
		super();
		this.text = text;
		this.type = type;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(ds.linkColor);
		ds.setUnderlineText(true);
	}

	@Override
	public void onClick(View widget) {
		switch (type) {
		case URL:
			if (!text.startsWith("http://") && !text.startsWith("https://")) {
				text = "http://" + text;
			}
			Uri content_url = Uri.parse(text);
			Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
			// Failures such as having no app to handle the intent are only printed.
			try {
				widget.getContext().startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case EMAIL:
			String[] email = { text };
			// The address goes in both the To and CC extras, and the chooser lets the user pick
			// the mail app.
			Intent intentEmail = new Intent(Intent.ACTION_SEND);
			intentEmail.setType("message/rfc822");
			intentEmail.putExtra(Intent.EXTRA_EMAIL, email);
			intentEmail.putExtra(Intent.EXTRA_CC, email);
			try {
				widget.getContext().startActivity(
						Intent.createChooser(intentEmail, null));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case PHONE:
			// ACTION_DIAL opens the dialer with the number filled in, without placing the call.
			Intent intentPhone = new Intent(Intent.ACTION_DIAL, Uri
					.parse("tel:" + text));
			try {
				widget.getContext().startActivity(intentPhone);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onLongClick(View view) {
	}
}
