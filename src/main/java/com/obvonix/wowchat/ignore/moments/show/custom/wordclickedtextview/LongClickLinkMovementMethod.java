/*
 * A shared LinkMovementMethod that turns touches on LongClickableSpan text into clicks or long
 * clicks. A DOWN on a span selects it and posts a long-press runnable after the system long-press
 * timeout. An UP before then cancels the runnable and calls onClick; an UP after it has run only
 * resets the flag. Touches off any span clear the selection and fall through to
 * LinkMovementMethod.
 */
package com.obvonix.wowchat.ignore.moments.show.custom.wordclickedtextview;

import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * 文字链接的触摸处理：短按调用span的onClick，长按调用LongClickableSpan的onLongClick。
 */
public class LongClickLinkMovementMethod extends LinkMovementMethod {

    private static LongClickLinkMovementMethod sInstance;

    /**
     * The handler uses the main looper, so onLongClick runs on the UI thread; the pending runnable
     * and the flag are one set shared by every TextView that uses the singleton.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pendingLongClick;
    private boolean longClicked;

    public static MovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new LongClickLinkMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(final TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            final LongClickableSpan[] spans = findSpans(widget, buffer, event);
            if (spans.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    cancelLongClick();
                    // longClicked is true only if the posted runnable ran, so a long press does
                    // not also fire a click.
                    if (!longClicked) {
                        spans[0].onClick(widget);
                    }
                    longClicked = false;
                } else {
                    // Selects the whole span while the finger is down.
                    Selection.setSelection(buffer, buffer.getSpanStart(spans[0]), buffer.getSpanEnd(spans[0]));
                    longClicked = false;
                    pendingLongClick = new Runnable() {
                        @Override
                        public void run() {
                            longClicked = true;
                            spans[0].onLongClick(widget);
                        }
                    };
                    handler.postDelayed(pendingLongClick, ViewConfiguration.getLongPressTimeout());
                }
                return true;
            }
            // An UP that lands off the span cancels the pending long click and fires no click.
            cancelLongClick();
            Selection.removeSelection(buffer);
        } else if (action == MotionEvent.ACTION_CANCEL) {
            // Cancelling does not reset longClicked; the next DOWN on a span does.
            cancelLongClick();
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    private void cancelLongClick() {
        if (pendingLongClick != null) {
            handler.removeCallbacks(pendingLongClick);
            pendingLongClick = null;
        }
    }

    private static LongClickableSpan[] findSpans(TextView widget, Spannable buffer, MotionEvent event) {
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        // Maps the touch to a character offset; getSpans(off, off) returns the spans covering it,
        // and only the first is used when several overlap.
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);
        return buffer.getSpans(off, off, LongClickableSpan.class);
    }
}
