/*
 * Shows one company contact as an avatar, a name and a position, using a fixed layout that is
 * inflated when the view is built. setContactInfo copies the values from a CompanyContactInfo into
 * the three child views it found.
 */
package com.obvonix.wowchat.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.data.contact.CompanyContactInfo;

import org.rallera.base.common.ImageLoaderFactory;

public class CompanyContactHeadView extends LinearLayout {

    private ImageView ccHeadImage;

    private TextView ccName;

    private TextView ccPosition;

    public CompanyContactHeadView(Context context) {
        super(context);
        this.init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.imsdk_widget_ccdi_head, this);
        ccHeadImage=(ImageView) this.findViewById(R.id.imsdk_companyContactAvatar);
        ccName=(TextView) this.findViewById(R.id.imsdk_companyContactName);
        ccPosition=(TextView) this.findViewById(R.id.imsdk_companyContactPosition);
    }

    /**
     * The avatar is handed to the shared image loader, and the name and position are set straight
     * from the info object.
     */
    public void setContactInfo(CompanyContactInfo contactInfo){
        ImageLoaderFactory.getImageLoader().displayImage(contactInfo.getContactAvatarPath(), ccHeadImage);
        ccName.setText(contactInfo.getDisplayName());
        // A position equal to the literal text "null" is skipped rather than shown. In that case
        // the position view keeps whatever text it had before.
        if(!"null".equals(contactInfo.getPosition())){
            ccPosition.setText(contactInfo.getPosition());
        }
    }

}
