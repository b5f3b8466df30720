/*
 * Shows the waiting screen for a callback to several numbers at once. The host must hand over the
 * numbers with setPhoneNumbers before initData runs. initData starts the call through
 * CallBackManager, fills up to five number slots and shows the user's own number. While the screen
 * is up, the handler and runnable pass control back and forth so each dot step schedules the next,
 * and onDestroyView stops that cycle. If the call fails, the screen shows a message and closes its
 * activity two seconds later.
 */
package com.obvonix.wowchat.voip.callback.controller.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obvonix.wowchat.base.controller.BaseFragment;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.voip.callback.CallBackManager;
import com.obvonix.wowchat.voip.callback.view.CallBackMeetingView;

import org.rallera.base.util.ResUtil;

public class CallBackMeetingFragment extends BaseFragment{

    private Button backButton;
    private TextView contactPhone;
    private CallBackMeetingView meetingView01;
    private CallBackMeetingView meetingView02;
    private CallBackMeetingView meetingView03;
    private CallBackMeetingView meetingView04;
    private CallBackMeetingView meetingView05;
    private RadioGroup indicator;
    
    /**
     * Index of the checked indicator dot, cycling through 0..2; the first step moves it to 1.
     */
    private int position = 0;
    /**
     * Must be set before initData, which indexes into it and reads its length.
     */
    private String[] phoneNumbers;


    public void setPhoneNumbers(String[] phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }


    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setMainView(ResUtil.getLayoutId(context, "imsdk_fragment_callback_meeting_waiting"));
    }


    @Override
    protected void initComponent(View mainView) {
        backButton = (Button)mainView.findViewById(ResUtil.getViewId(context, "imsdk_backButton"));
        contactPhone = (TextView)mainView.findViewById(ResUtil.getViewId(context, "imsdk_tel_number"));
        indicator = (RadioGroup)mainView.findViewById(ResUtil.getViewId(context, "imsdk_indicator"));
        meetingView01 = (CallBackMeetingView)mainView.findViewById(ResUtil.getViewId(context, "imsdk_callbackView1"));
        meetingView02 = (CallBackMeetingView)mainView.findViewById(ResUtil.getViewId(context, "imsdk_callbackView2"));
        meetingView03 = (CallBackMeetingView)mainView.findViewById(ResUtil.getViewId(context, "imsdk_callbackView3"));
        meetingView04 = (CallBackMeetingView)mainView.findViewById(ResUtil.getViewId(context, "imsdk_callbackView4"));
        meetingView05 = (CallBackMeetingView)mainView.findViewById(ResUtil.getViewId(context, "imsdk_callbackView5"));
        // A delay of 0 posts the first indicator step at once, so the dots start moving as soon as
        // the views are bound.
        startLoop(0);
    }


    @Override
    protected void initData() {
        CallBackManager.getManager().makeCallToMore(phoneNumbers, new CallBackManager.CallbackResultListener() {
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
                        // The fragment may be detached by the time the two-second delay ends, so
                        // the activity is checked before finishing.
                        if(getActivity() != null)
                            getActivity().finish();
                    }
                });
            }
        });
        // Shows the signed-in user's number without its first three characters; initComponent must
        // already have bound contactPhone.
        contactPhone.setText(AppCommonUtil.UserInformation.getUserInfo().getPhoneNumber().substring(3));
        // Only counts from two to five are mapped, and each number fills the slot of the same
        // order while unused slots are hidden. For example, three numbers fill slots one to three
        // and hide slots four and five. Any other count leaves the slots untouched.
        switch (phoneNumbers.length) {
            case 2:   
                meetingView01.setPhoneNumber(phoneNumbers[0]);
                meetingView02.setPhoneNumber(phoneNumbers[1]);
                meetingView03.setVisibility(View.GONE);
                meetingView04.setVisibility(View.GONE);
                meetingView05.setVisibility(View.GONE);
                break;
            case 3:
                meetingView01.setPhoneNumber(phoneNumbers[0]);
                meetingView02.setPhoneNumber(phoneNumbers[1]);
                meetingView03.setPhoneNumber(phoneNumbers[2]);
                meetingView04.setVisibility(View.GONE);
                meetingView05.setVisibility(View.GONE);
                break;
            case 4:
                meetingView01.setPhoneNumber(phoneNumbers[0]);
                meetingView02.setPhoneNumber(phoneNumbers[1]);
                meetingView03.setPhoneNumber(phoneNumbers[2]);
                meetingView04.setPhoneNumber(phoneNumbers[3]);
                meetingView05.setVisibility(View.GONE);
                break;
            case 5:
                meetingView01.setPhoneNumber(phoneNumbers[0]);
                meetingView02.setPhoneNumber(phoneNumbers[1]);
                meetingView03.setPhoneNumber(phoneNumbers[2]);
                meetingView04.setPhoneNumber(phoneNumbers[3]);
                meetingView05.setPhoneNumber(phoneNumbers[4]);
                break;
        }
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
     * Each message posts the runnable again 333 ms later, so the dots advance about three times a
     * second until the loop is stopped.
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
            handler.removeMessages(0);
        }else{
            handler.postDelayed(runnable, time);
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the dot cycle before the views go away, removing both the pending step and any
        // queued message so nothing touches the destroyed indicator.
        startLoop(-1);
        super.onDestroyView();
    }
    
    
}
