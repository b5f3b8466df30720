/*
 * Builds a meeting-callback row with an avatar and a name, then fills it from a phone number.
 * setPhoneNumber looks up the contact asynchronously through a TaskService. On success it shows
 * the contact's name and a rounded avatar. When no contact is found, or the lookup throws, it
 * shows the raw number instead. The two child views are resolved once in init, so setPhoneNumber
 * depends on construction having completed.
 */
package com.obvonix.wowchat.voip.callback.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.data.entity.ContactInfo;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.voip.VoipModule;
import com.obvonix.wowchat.voip.VoipModuleNeed;

import org.rallera.android.common.service.TaskService;
import org.rallera.base.common.ImageLoaderFactory;
import org.rallera.base.util.LogUtil;

public class CallBackMeetingView extends LinearLayout {
    private ImageView avatarImage = null;
    private TextView contactName = null;

    public CallBackMeetingView(Context context) {
        this(context, null);
    }

    public CallBackMeetingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors delegate here, so init runs once per view whichever constructor
     * the framework or caller uses.
     */
    public CallBackMeetingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the layout's children directly to this LinearLayout,
        // which is why the following findViewById calls on this can find them.
        inflater.inflate(R.layout.imsdk_item_meeting_callback_view, this);

        avatarImage = (ImageView) this.findViewById(R.id.imsdk_callBackMeetingAvatar);
        contactName = (TextView) this.findViewById(R.id.imsdk_callBackMeetingName);
    }

    public void setPhoneNumber(final String phoneNumber) {
        TaskService ts = new TaskService() {

            @Override
            protected Object onExecute() throws Exception {
                ContactInfo info = null;
                // If no module dependency is registered, info stays null and the success handler
                // falls back to showing the phone number.
                VoipModuleNeed moduleNeed = VoipModule.getInstance().getModuleNeed();
                if (moduleNeed != null) {
                    info = moduleNeed.getContactInfoByPhoneNumber(phoneNumber);
                }
                return info;
            }
        };

        ts.setOnFaultHandler(new TaskService.OnFaultHandler() {

            @Override
            public void onFault(TaskService taskService, Exception e) {
                LogUtil.e("get contact by phone error", e);
                // A failed lookup still fills the name field, with the raw number, so the row is
                // never left without a label.
                contactName.setText(phoneNumber);
            }
        });
        ts.setOnSuccessHandler(new TaskService.OnSuccessHandler() {

            @Override
            public void onSuccess(TaskService taskService, Object paramObject) {
                ContactInfo contactInfo = (ContactInfo) paramObject;
                if (contactInfo != null) {
                    CallBackMeetingView.this.contactName.setText(contactInfo.getContactName());
                    // The avatar path is loaded into avatarImage, with defaultRoundHeadImage
                    // passed as the loader's display argument; only the completion callback below
                    // does any work.
                    ImageLoaderFactory.getImageLoader().displayImage(contactInfo.getContactAvatarPath(), avatarImage,
                            AppCommonUtil.BitmapUtil.defaultRoundHeadImage, new ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                    // The loaded bitmap is replaced by a rounded copy; a null
                                    // bitmap leaves whatever the loader already displayed.
                                    if (bitmap != null) {
                                        avatarImage.setImageBitmap(AppCommonUtil.BitmapUtil.roundImage(bitmap));
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            });
                } else {
                    // A lookup that found no contact shows the number itself in place of a name.
                    CallBackMeetingView.this.contactName.setText(phoneNumber);
                }
            }
        });

        ts.asyncExecute();
    }
}
