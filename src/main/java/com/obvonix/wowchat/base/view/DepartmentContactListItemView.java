/*
 * A department row built on the base contact row but always in non-invite mode. It overrides
 * binding to read CompanyContactInfo items, showing the display name and grouping letter headers
 * by the first key instead of pinyin.
 */
package com.obvonix.wowchat.base.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import com.obvonix.wowchat.base.data.contact.CompanyContactInfo;
import com.obvonix.wowchat.base.util.AppCommonUtil;

public class DepartmentContactListItemView extends ContactBaseListItemView {

    public DepartmentContactListItemView(Context context) {
        super(context, false);
    }


    @Override
    public void setContactInfo(int position, BaseAdapter adapter) {
        CompanyContactInfo contactInfo = (CompanyContactInfo) adapter.getItem(position);
        this.imageLoader.displayImage(contactInfo.getContactAvatarPath(), this.contactAvatar, AppCommonUtil.BitmapUtil.defaultHeadImage);
        this.contactNameText.setText(contactInfo.getDisplayName());

        // The mark shows only when the free id is non-empty and, after trimming, is not "0". For
        // example, " 0 " trims to "0" and is hidden, while "123" is shown. Because the constructor
        // passes false, the showInviteBtn test never hides the mark here.
        if(!TextUtils.isEmpty(contactInfo.getFreePpId())){
            if (!showInviteBtn && !"0".equals(contactInfo.getFreePpId().trim())) {

                this.contactMarkButton.setVisibility(View.VISIBLE);
            }else{
                this.contactMarkButton.setVisibility(View.GONE);
            }
        }else{
            this.contactMarkButton.setVisibility(View.GONE);
        }


        contactRecordInnerLine.setVisibility(View.GONE);
        contactRecordLastLine.setVisibility(View.VISIBLE);
        // The header logic matches the base row, but the letter comes from getFirstKey, and
        // position 0 compares against a single space.
        String preAlpha;
        if (position - 1 >= 0) {
            preAlpha = AppCommonUtil.MatchRule.getStringAlpha(((CompanyContactInfo) adapter.getItem(position - 1)).getFirstKey());
        } else {
            preAlpha = " ";
        }
        String currentAlpha = AppCommonUtil.MatchRule.getStringAlpha(contactInfo.getFirstKey());
        if (currentAlpha.equals(preAlpha)) {
            alpha.setVisibility(View.GONE);
        } else {
            alpha.setVisibility(View.VISIBLE);
            alpha.setText(currentAlpha);
        }
    }
}
