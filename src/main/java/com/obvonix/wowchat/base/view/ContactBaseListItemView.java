/*
 * An abstract list row for contacts that inflates one shared row layout and keeps its widgets in
 * protected fields so subclasses can fill them. A flag fixed in the constructor chooses between an
 * invite button and a mark icon. setContactInfo reads the row's item and the item before it from
 * the adapter. It shows a letter header only where the first letter changes between those two
 * items.
 */
package com.obvonix.wowchat.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.data.entity.ContactInfo;
import com.obvonix.wowchat.base.util.AppCommonUtil;

import org.rallera.base.common.ImageLoaderFactory;
import org.rallera.base.util.LogUtil;

public abstract class ContactBaseListItemView extends LinearLayout{

    protected Context context;

    protected ImageView contactAvatar=null;

    protected TextView contactNameText=null;

    protected ImageView contactMarkButton=null;

    /**
     * This field is public so that callers can show, hide or retitle the letter header directly.
     */
    public TextView alpha=null;

    protected Button inviteButton=null;

    protected View contactRecordInnerLine=null;

    protected View contactRecordLastLine=null;

    protected boolean showInviteBtn=false;

    protected ImageLoader imageLoader ;

    public ContactBaseListItemView(Context context,boolean showInviteBtn) {
        super(context);
        this.context = context;
        this.showInviteBtn = showInviteBtn;
        this.initWidget();

    }

    /**
     * Runs once from the constructor, after showInviteBtn is stored, because the
     * invite-versus-mark choice depends on that flag.
     */
    private void initWidget()
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.imsdk_list_item_contact, this);
        imageLoader = ImageLoaderFactory.getImageLoader();
        contactAvatar=(ImageView)findViewById(R.id.imsdk_contactAvatar);
        contactNameText=(TextView)findViewById(R.id.imsdk_contactNameText);
        contactMarkButton=(ImageView)findViewById(R.id.imsdk_contactMarkButton);
        inviteButton=(Button)findViewById(R.id.imsdk_inviteButton);
        contactRecordLastLine=findViewById(R.id.imsdk_contactRecordLastLine);
        contactRecordInnerLine=findViewById(R.id.imsdk_contactRecordInnerLine);
        // In invite mode the invite button takes the place of the mark icon.
        if(this.showInviteBtn){
            LogUtil.d("showInViewBtn");
            inviteButton.setVisibility(View.VISIBLE);
            contactMarkButton.setVisibility(View.GONE);
        }

        alpha=(TextView)findViewById(R.id.imsdk_alpha);
        alpha.setVisibility(View.VISIBLE);
    }

    /**
     * The adapter items must be ContactInfo objects, both at this position and at the one before
     * it, or the casts fail.
     */
    public void setContactInfo(int position,BaseAdapter adapter){
        ContactInfo contactInfo=(ContactInfo)adapter.getItem(position);
        this.imageLoader.displayImage(contactInfo.getContactAvatarPath(), this.contactAvatar, AppCommonUtil.BitmapUtil.defaultHeadImage);
        this.contactNameText.setText(contactInfo.getContactName());
        // Both branches set the visibility explicitly because recycled rows keep the state from
        // their last item. The mark shows only for contacts with a free account, and never in
        // invite mode.
        if(contactInfo.hasFreePpAccount()&&!showInviteBtn){
            this.contactMarkButton.setVisibility(View.VISIBLE);
        }else{
            this.contactMarkButton.setVisibility(View.GONE);
        }

        // The divider lines are reset on every bind: the inner line is hidden and the last line is
        // shown.
        contactRecordInnerLine.setVisibility(View.GONE);
        contactRecordLastLine.setVisibility(View.VISIBLE);
        String preAlpha;
        // The first row has no previous item, so a single space stands in for its letter. The
        // row's own letter is then compared with that space.
        if (position - 1 >= 0) {
            preAlpha = AppCommonUtil.MatchRule.getStringAlpha(((ContactInfo) adapter.getItem(position - 1)).getPinYin());
        } else {
            preAlpha = " ";
        }
        String currentAlpha =AppCommonUtil.MatchRule.getStringAlpha(contactInfo.getPinYin());
        // The header shows only when this row's letter differs from the previous one. For example,
        // with letters A, A, B, row 0 shows "A", row 1 hides its header, and row 2 shows "B".
        if (currentAlpha.equals(preAlpha)) {
            alpha.setVisibility(View.GONE);
        } else {
            alpha.setVisibility(View.VISIBLE);
            alpha.setText(currentAlpha);
        }

    }

    public void setInviteBtnClickListener(OnClickListener onClickListener){
        this.inviteButton.setOnClickListener(onClickListener);
    }

    /**
     * The button is made non-focusable because a focusable button inside a ListView row stops the
     * row itself from receiving item clicks.
     */
    public void setInviteButtonText(String text){
        inviteButton.setText(text);
        inviteButton.setFocusable(false);
    }
}
