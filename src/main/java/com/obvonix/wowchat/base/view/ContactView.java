/*
 * A standalone contact row that inflates its own row layout, separate from the base list item. It
 * fills only the avatar and the name. The invite flag set at construction swaps the mark icon for
 * the invite button. The letter header is made visible once and is not managed here afterwards.
 */
package com.obvonix.wowchat.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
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

public class ContactView extends LinearLayout{

    private ImageView contactAvatar=null;

    private TextView contactNameText=null;

    private ImageView contactMarkButton=null;

    public TextView alpha=null;

    private Button inviteButton=null;

    /**
     * Fixed at construction; it is read only in initWidget.
     */
    private boolean showInviteBtn=false;

    private ImageLoader imageLoader =null;
    
    private Context context;

    public ContactView(Context context,boolean showInviteBtn) {
        super(context);
        this.context = context;
        this.showInviteBtn = showInviteBtn;
        this.initWidget();

    }

    /**
     * The image loader is fetched before the layout is inflated, so it is ready before any bind.
     */
    private void initWidget()
    {
        imageLoader = ImageLoaderFactory.getImageLoader(); 
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);    
        inflater.inflate(R.layout.list_item_contact, this);
        contactAvatar=(ImageView)findViewById(R.id.contactAvatar);
        contactNameText=(TextView)findViewById(R.id.contactNameText);
        contactMarkButton=(ImageView)findViewById(R.id.contactMarkButton);
        inviteButton=(Button)findViewById(R.id.inviteButton);
        // In invite mode the invite button is shown and the mark icon is hidden. Otherwise both
        // keep the visibility set in the layout.
        if(this.showInviteBtn){
            LogUtil.d("showInViewBtn");
            inviteButton.setVisibility(View.VISIBLE);
            contactMarkButton.setVisibility(View.GONE);
        }

        // The header is forced visible and this class never hides it, so callers use the public
        // field to control it.
        alpha=(TextView)findViewById(R.id.alpha);
        alpha.setVisibility(View.VISIBLE);
    }

    /**
     * Only the avatar, with the default head image, and the name change here. The mark icon and
     * header keep whatever state a recycled view already had.
     */
    public void setContactInfo(ContactInfo contactInfo){
        this.imageLoader.displayImage(contactInfo.getContactAvatarPath(), this.contactAvatar,AppCommonUtil.BitmapUtil.defaultHeadImage);
        this.contactNameText.setText(contactInfo.getContactName());
    }

    public void setInviteBtnClickListener(OnClickListener onClickListener){
        this.inviteButton.setOnClickListener(onClickListener);
    }

    /**
     * Unlike the base row, this leaves the button's focusability untouched.
     */
    public void setInviteButtonText(String text){
        inviteButton.setText(text);
    }
}
