package com.obvonix.wowchat.ignore.moments.show.custom.wordclickedtextview;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable text span that also receives long clicks
 * 
 */
abstract class LongClickableSpan extends ClickableSpan {

	/**
	 * Subclasses handle a long press on the span's text here.
	 */
	public abstract void onLongClick(View view);

}
