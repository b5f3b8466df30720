/*
 * Shows the waiting screen for a callback to one number, which the host sets through
 * setPhoneNumber before initData. initData starts the call through CallBackManager, shows the
 * user's own number, and looks up the matching contact on a background task so its name and
 * rounded avatar can replace the defaults. While the screen is up, a handler and runnable hand
 * control back and forth to step a three-dot indicator. onDestroyView clears everything queued on
 * that handler. If the call fails, a message is shown and the activity closes two seconds later.
 */
package com.obvonix.wowchat.voip.callback.controller.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvonix.wowchat.base.controller.BaseFragment;
import com.obvonix.wowchat.base.data.entity.ContactInfo;
import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.voip.VoipModule;
import com.obvonix.wowchat.voip.VoipModuleNeed;
import com.obvonix.wowchat.voip.callback.CallBackManager;

import org.rallera.android.common.service.TaskService;
import org.rallera.base.common.ImageLoaderFactory;
import org.rallera.base.util.ResUtil;

public class CallBackSingleFragment extends BaseFragment{

    /**
     * Set before initData; it is used for the call and the contact lookup, and is shown as the
     * name when no contact matches.
     */
    private String phoneNumber;
    private ImageView contactAvatar;
    
    private Button backButton;
    private TextView contactName;
    private TextView contactPhone;
    private RadioGroup indicator;

    /**
     * Index of the checked dot, cycling through 0..2; the first step checks dot 1.
     */
    private int position = 0;


    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }


    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setMainView(ResUtil.getLayoutId(context, "imsdk_fragment_callback_single_waiting"));
    }


    @Override
    protected void initComponent(View mainView) {
        contactAvatar = (ImageView)mainView.findViewById(ResUtil.getViewId(context, "imsdk_contact_head"));
        backButton = (Button)mainView.findViewById(ResUtil.getViewId(context, "imsdk_backButton"));
        contactName = (TextView)mainView.findViewById(ResUtil.getViewId(context, "imsdk_contactName"));
        contactPhone = (TextView)mainView.findViewById(ResUtil.getViewId(context, "imsdk_tel_number"));
        indicator = (RadioGroup)mainView.findViewById(ResUtil.getViewId(context, "imsdk_indicator"));
        // A delay of 0 starts the indicator as soon as the views are bound.
        startLoop(0);
    }


    @Override
    protected void initData() {
        CallBackManager.getManager().makeCallToOne(phoneNumber, new CallBackManager.CallbackResultListener() {
            @Override
            public void getResultSuccess() {
                
            }
            @Override
            public void getResultFault(Exception ex) {
                // The exception message is handed to ResUtil.getString to resolve the toast text.
                showToast(ResUtil.getString(context, ex.getMessage()));
                setUIHandler(2000, new UIHandlerInterface() {
                    @Override
                    public void UIRunnable() {
                        // Guards against the fragment having been detached during the two-second
                        // delay.
                        if(getActivity() != null)
                            getActivity().finish();
                    }
                });
            }
        });
        // Drops the first three characters of the signed-in user's number; initComponent must
        // already have bound contactPhone.
        contactPhone.setText(AppCommonUtil.UserInformation.getUserInfo().getPhoneNumber().substring(3));
        asynTaskService(new TaskListener() {
            @Override
            public Object onBackground() {
                // Runs off the UI thread; without a module need object the result stays null, and
                // the fallback branch shows the raw number.
                VoipModuleNeed need = VoipModule.getInstance().getModuleNeed();
                ContactInfo infor = null;
                if(need != null){
                    infor = need.getContactInfoByPhoneNumber(phoneNumber);
                }
                return infor;
            }
            @Override
            public void onSuccess(TaskService task, Object result) {
                ContactInfo contactInfo = (ContactInfo) result;
                if(contactInfo != null){
                    contactName.setText(contactInfo.getContactName());
                    // The default round head image shows until loading finishes; a failed or
                    // cancelled load leaves it in place.
                    ImageLoaderFactory.getImageLoader().displayImage(contactInfo.getContactAvatarPath(),
                            contactAvatar, AppCommonUtil.BitmapUtil.defaultRoundHeadImage, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                }
                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                }
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                    if (bitmap != null) {
                                        // Swaps in a rounded copy of the loaded bitmap; a null
                                        // bitmap keeps whatever the loader already set.
                                        contactAvatar.setImageBitmap(AppCommonUtil.BitmapUtil.roundImage(bitmap));
                                    }
                                }
                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                }
                            });
                }else{
                    // With no matching contact, the number itself stands in for the name.
                    contactName.setText(phoneNumber);
                }
            }
            @Override
            public void onFault(TaskService task, Exception ex) {
            }
        });
    }


    @Override
    protected void initWidgetEvent() {
        super.initWidgetEvent();
        backButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }
    
    /**
     * Each message posts the runnable again after 333 ms, so dot steps follow one another roughly
     * three times a second.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            startLoop(333);
        }
    };
    
    // Advances the waiting indicator to the next of its three dots
    private Runnable runnable = new Runnable() {
        
        @Override
        public void run() {
            position ++;
            if(position > 2)position = 0;
            RadioButton button = (RadioButton) indicator.getChildAt(position);
            button.setChecked(true);
            handler.sendEmptyMessage(0);
        }
    };
    
    // A time of -1 stops the loop; any other value schedules the next step after that delay
    private void startLoop(long time){
        if(time == -1){
            handler.removeCallbacks(runnable);
        }else{
            handler.postDelayed(runnable, time);
        }
    }

    @Override
    public void onDestroyView() {
        // Clears every pending runnable and message on this handler at once, so no step runs
        // against the destroyed indicator.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
    
    
}
