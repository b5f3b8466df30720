/*
 * A contact-list header with backup, renew and add buttons, plus company and department entries.
 * Each button label is built as HTML that puts a drawable, looked up by name, before a localized
 * string. The setters only route click listeners to the matching child view.
 */
package com.obvonix.wowchat.base.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obvonix.wowchat.R;

import org.rallera.base.util.ResUtil;

public class ContactHeadView extends LinearLayout {

    private Button renewButton, backupButton, addButton;

    private LinearLayout companyItem, departmentItem;
    
    private Context context;

    /**
     * All three constructors call init, so the layout and button labels are set up however the
     * view is created, whether in code or from XML.
     */
    public ContactHeadView(Context context) {
        super(context);
        init(context);
    }

    public ContactHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ContactHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    private void init(Context context){
    	// The context is stored because the image getter in insertImgAndText uses it to resolve
    	// drawables.
    	this.context = context;
        LayoutInflater.from(context).inflate(R.layout.imsdk_contact_head_view, this);
        this.renewButton = (Button) findViewById(R.id.imsdk_renew_button);
        this.backupButton = (Button) findViewById(R.id.imsdk_backup_button);
        this.addButton = (Button) findViewById(R.id.imsdk_add_button);
        this.addButton=(Button) findViewById(R.id.imsdk_add_button);
        this.companyItem = (LinearLayout) findViewById(R.id.imsdk_companyItem);
        this.departmentItem = (LinearLayout) findViewById(R.id.imsdk_departmentItem);

        backupButton.setText(insertImgAndText("imsdk_backup_contact_icon",getContext().getString(R.string.imsdk_backup_contacts)));
        renewButton.setText(insertImgAndText("imsdk_renew_contact_icon",getContext().getString(R.string.imsdk_renew_contacts)));
        addButton.setText(insertImgAndText("imsdk_add_contact_icon", getContext().getString(R.string.imsdk_add_contacts)));
    }
    
    /**
     * Wraps the resource name in an img tag ahead of the text. Html.fromHtml passes that same name
     * back to the ImageGetter as source. For example, "imsdk_add_contact_icon" becomes an icon
     * followed by the add-contacts string.
     */
    private Spanned insertImgAndText(final String imageSource,String content){
		return Html.fromHtml("<img src=\"" + imageSource + "\"/>"
				+ content,new Html.ImageGetter() {
					@Override
					public Drawable getDrawable(String source) {
						Drawable drawable = ResUtil.getDrawable(context, source);
						// Html image spans draw the drawable within its bounds, so without
						// setBounds the icon would have zero size and not appear. Here it is sized
						// to its intrinsic width and height.
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
						return drawable;
					}
				}, null);
    }

    public void setBackupEventListener(OnClickListener listener){
        backupButton.setOnClickListener(listener);
    }

    /**
     * Despite the name, this listener goes to the renew button.
     */
    public void setRecoveryContactEventListener(OnClickListener listener){
        renewButton.setOnClickListener(listener);
    }

    public void setAddConatactEventListener(OnClickListener listener){
        addButton.setOnClickListener(listener);
    }

    public void setCompanyItemClickListener(OnClickListener listener){
        companyItem.setOnClickListener(listener);
    }

    public void setDepartmentItemClickListener(OnClickListener listener){
        departmentItem.setOnClickListener(listener);
    }
}
