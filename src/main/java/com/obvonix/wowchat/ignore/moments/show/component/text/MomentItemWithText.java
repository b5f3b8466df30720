/*
 * Decorator that wraps another moment item and adds the moment's text, collapsed to five lines,
 * with a toggle to expand it. The text view reports through ellipsizeStateChanged whether its text
 * is cut off, and that decides whether the toggle is visible. Clicking the toggle flips the
 * expanded flag, and setContentShow applies the matching line limit and label. The flag lives on
 * the instance, so it carries over when the item is bound to another moment.
 */
package com.obvonix.wowchat.ignore.moments.show.component.text;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.ignore.moments.entity.BaseMoment;
import com.obvonix.wowchat.ignore.moments.entity.Moment;
import com.obvonix.wowchat.ignore.moments.show.component.interfaces.MomentAttachment;
import com.obvonix.wowchat.ignore.moments.show.component.interfaces.MomentItem;

public class MomentItemWithText extends MomentAttachment implements EllipsingTextView.EllipsizeListener{
    private Context m_context;
    private MomentItem m_momentItem;
    private View m_textView;
    private EllipsingTextView m_contentTextView;
    private TextView m_allContentShowTextView;
    private Moment m_moment;
    private BaseMoment m_baseMoment;

    private boolean isShowALLContent=false;

    public MomentItemWithText(final Context context,
                              MomentItem momentItem) {
        m_context = context;
        m_momentItem = momentItem;
        m_textView = LayoutInflater.from(context)
                                                     .inflate(R.layout.item_moments_main_sub_text,
                                                              null);
        m_contentTextView = (EllipsingTextView) m_textView.findViewById(R.id.tv_content);
        m_contentTextView.addEllipsizeListener(this);
        // Five lines is the collapsed limit, and setContentShow restores the same value when
        // collapsing.
        m_contentTextView.setMaxLines(5);
        m_allContentShowTextView = (TextView) m_textView.findViewById(R.id.tv_all_content);

        m_allContentShowTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowALLContent=!isShowALLContent;
                setContentShow();
            }
        });
        LinearLayout attachLinearLayout = (LinearLayout) momentItem.getItemView()
                                                                   .findViewById(R.id.ll_attach);
        attachLinearLayout.addView(m_textView);
    }

    @Override
    public String getDescription() {
        return super.getDescription() + "，type is text";
    }

    @Override
    public View getItemView() {
        return m_momentItem.getItemView();
    }

    @Override
    public void setItemContent(BaseMoment baseMoment,
                               BaseAdapter baseAdapter) {
        m_momentItem.setItemContent(baseMoment, baseAdapter);
        // Both fields hold the same object, and the cast requires a Moment.
        m_moment=(Moment)baseMoment;

        m_baseMoment = baseMoment;
        String content =  m_moment.getText();
        // Empty or null text is skipped, so the view keeps the text from the previous bind.
        if (!TextUtils.isEmpty(content)) {
            m_contentTextView.setText(content);
        }

    }

    /**
     * Expanded shows the label 收起 with no line limit (Integer.MAX_VALUE); collapsed shows the
     * label 全文 with five lines.
     */
    private void setContentShow() {
        if (isShowALLContent) {
            m_allContentShowTextView.setText("收起");
            m_contentTextView.setMaxLines(Integer.MAX_VALUE);
        } else {
            m_allContentShowTextView.setText("全文");
            m_contentTextView.setMaxLines(5);
        }
    }


    /**
     * When the text is not cut off but the item is expanded, the toggle is left visible so the
     * expanded text can still be collapsed.
     */
    @Override
    public void ellipsizeStateChanged(boolean ellipsized) {

        // The toggle is shown while text is cut off, and hidden when collapsed text fits.
        if(ellipsized) {
            m_allContentShowTextView.setVisibility(View.VISIBLE);
        } else if (!isShowALLContent) {
            m_allContentShowTextView.setVisibility(View.GONE);
        }
    }
}
