/*
 * Shows users' display names as tappable spans in a TextView, either as a comma-separated list or
 * as a reply prefix ("A:", or A, the reply string, B and ":") followed by message text. Links,
 * emails and phone numbers in that message text also become spans. Each name span is a Clickable
 * holding its ClickUserName; a tap stores that object as the view's tag and calls the shared
 * onClick listener, which reads the tag back and hands it to the WordClickTexViewAble callback.
 * setWordClickTexViewAble must therefore be called before any name is tapped.
 */
package com.obvonix.wowchat.ignore.moments.show.custom.wordclickedtextview;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.quarovex.freeppsdk.util.Print;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.ignore.moments.entity.ClickUserName;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WordClickTextView extends TextView {
	private final String TAG = WordClickTextView.class.getSimpleName();
	private List<TextClick> textClickList;
	/**
	 * Read whenever a name span is drawn, so a new colour shows on the next redraw of existing
	 * spans.
	 */
	private int m_clickTextColor;
	private WordClickTexViewAble wordClickTexViewAble;

	private OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View v) {
			wordClickTexViewAble.wordClickTexViewCallback((ClickUserName) v
					.getTag());
		}
	};
	private Context m_context;

	public WordClickTextView(Context context) {
		super(context);
		m_context = context;
		initialize();
	}

	public WordClickTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context = context;
		initialize();
	}

	public WordClickTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		m_context = context;
		initialize();
	}

	public void setWordClickTexViewAble(
			WordClickTexViewAble wordClickTexViewAble) {
		this.wordClickTexViewAble = wordClickTexViewAble;
	}

	private void initialize() {
		setClickable(true);// 此处很重要，点击效果无的很大的作用
		setMovementMethod(LongClickLinkMovementMethod.getInstance());
	}

	/**
	 * set clicked text's color
	 * 
	 * @param color
	 */
	public void setClickTextColor(int color) {
		m_clickTextColor = color;
	}

	public void setText(List<ClickUserName> clickUserNameList) {
		setText(getClickableSpan(clickUserNameList));
	}

	public void setText(String text, List<ClickUserName> clickUserNameList) {
		setText(getClickableSpan(text, clickUserNameList));
	}

	private SpannableString getClickableSpan(String text,
			List<ClickUserName> clickUserNameList) {
		String replayUser;
		// The list must be non-empty. Only its first two names form the prefix, so a third name is
		// matched only if it happens to occur in the prefix after the second.
		if (clickUserNameList.size() == 1) {
			replayUser = clickUserNameList.get(0).getDisplayName() + ":";
		} else {
			replayUser = clickUserNameList.get(0).getDisplayName()
					+ m_context.getResources().getString(R.string.STR_REPLY)
					+ clickUserNameList.get(1).getDisplayName() + ":";
		}

		String content = replayUser + text;
		// The link scan below starts after index replayUser.length() - 1, the ':', so for the
		// prefix "Ann:" only matches from index 4 on get spans.
		SpannableString spanableInfo = new SpannableString(content);

		// the constructor sets url, email and phone spans on the text after the user prefix
		new NoLineClickSpan(spanableInfo, replayUser.length() - 1);
		textClickList = new ArrayList<TextClick>();
		int from = 0;
		for (int i = 0; i < clickUserNameList.size(); i++) {
			String name = clickUserNameList.get(i).getDisplayName();
			// Only the prefix is searched, each name after the one before, so names inside the
			// message body stay plain.
			from = parseContent(textClickList, replayUser, name, from);
		}
		// An empty name breaks the count, and then no name gets a span.
		if (textClickList.size() == clickUserNameList.size()) {
			for (int i = 0; i < textClickList.size(); i++) {
				TextClick textClick = textClickList.get(i);
				// Positions are paired with users by index, in list order.
				spanableInfo.setSpan(new Clickable(onClick, clickUserNameList
						.get(i)), textClick.getStartPosition(), textClick
						.getEndPosition(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} else {
			Print.e(TAG,
					"textClickList size is not equal textClickList size");
		}
		return spanableInfo;
	}

	private SpannableString getClickableSpan(
			List<ClickUserName> clickUserNameList) {
		StringBuffer sb = new StringBuffer();
		textClickList = new ArrayList<TextClick>();
		// For names Ann and Bo this builds "Ann,Bo" with spans over [0,3) and [4,6); each start is
		// taken before its append and each end after it. An empty list yields empty text.
		for (int i = 0; i < clickUserNameList.size(); i++) {
			if (i != 0) {
				sb.append(",");
			}
			String text = clickUserNameList.get(i).getDisplayName();
			TextClick textClick = new TextClick();
			textClick.setText(text);
			textClick.setStartPosition(sb.length());
			sb.append(text);
			textClick.setEndPosition(sb.length());
			textClickList.add(textClick);
		}
		String content = sb.toString();
		// 设置部分文字点击事件
		SpannableString spanableInfo = new SpannableString(content);
		for (int i = 0; i < textClickList.size(); i++) {
			TextClick textClick = textClickList.get(i);
			// Empty names get no span.
			if (textClick.getStartPosition() < textClick.getEndPosition()) {
				spanableInfo.setSpan(new Clickable(onClick, clickUserNameList
						.get(i)), textClick.getStartPosition(), textClick
						.getEndPosition(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spanableInfo;
	}

	private int parseContent(List<TextClick> textClickList, String content,
			String regex, int from) {
		if (!TextUtils.isEmpty(regex)) {
			Print.d(TAG, "moment persion name regex : " + regex);
			// LITERAL makes the characters of a name match as themselves, not as regex syntax.
			Pattern pattern = Pattern.compile(regex, Pattern.LITERAL);
			Matcher m = pattern.matcher(content);
			// find(from) resets the matcher and searches from that index. Returning m.end() makes
			// the next name's search start after this one, so two users with the same name map to
			// successive occurrences. No match adds nothing and returns from unchanged.
			if (m.find(from)) {
				TextClick textClick = new TextClick();
				String matcherStr = m.group();
				textClick.setText(matcherStr);
				textClick.setStartPosition(m.start());
				textClick.setEndPosition(m.end());
				textClickList.add(textClick);
				return m.end();
			}
		}
		return from;
	}

	class Clickable extends LongClickableSpan {
		private final View.OnClickListener mListener;
		private int m_clickTextListPosition;
		private ClickUserName m_clickUserName;

		public Clickable(View.OnClickListener l, ClickUserName ClickUserName) {
			mListener = l;
			m_clickUserName = ClickUserName;
		}

		public void onClick(View v) {
			// The tag replaces any tag the view already had, and it is how the listener learns
			// which user was tapped.
			v.setTag(m_clickUserName);
			mListener.onClick(v);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(m_clickTextColor);
			// Names get the chosen colour and no underline, unlike the link spans.
			ds.setUnderlineText(false);
		}

		@Override
		public void onLongClick(View view) {
		}
	}

	public interface WordClickTexViewAble {
		public void wordClickTexViewCallback(ClickUserName clickUserName);
	}
}
