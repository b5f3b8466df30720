/*
 * Shows one company contact's details: a header view bound to the contact, a list whose row titles
 * come from a string array, and message, call and video buttons. initData reads the contact and
 * company name from the intent, decides isFreeppUser from a non-empty FreePp id, and fills
 * dateList with the titles; setItem maps each row position to a contact field. Button taps go to
 * isVip for in-app message and audio or video calls through TeamModule, or to notVip for the
 * system SMS and dialer, guarded by inClick until onResume. getHeadView must run before initData,
 * which uses cch, and initWidgetEvent needs contactInfo already read.
 */
package com.obvonix.wowchat.team.controller;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.controller.BaseListActivity;
import com.obvonix.wowchat.base.data.contact.CompanyContactInfo;
import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;
import com.obvonix.wowchat.base.data.entity.PhoneNumberInfo;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.base.view.CompanyContactHeadView;
import com.obvonix.wowchat.team.TeamModule;

import java.util.Collections;

import org.rallera.android.common.intent.IntentObjectPool;
import org.rallera.base.util.SystemIntentUtil;

/**
 * ClassName: 联系人资料. <br/>
 * 
 */
public class CompanyContactDetailInfoActivity extends BaseListActivity
{
    
    /**
     * Taken from the intent in initData and dereferenced without a null check, so the CONTACT_INFO
     * extra is required.
     */
    private CompanyContactInfo contactInfo;
    
    /**
     * 联系人信息
     */
    public static final String CONTACT_INFO = "companyContactInfo";
    
    /**
     * 写信，外呼,视频
     */
    private Button messageButton, callButton, videoButton;
    
    /**
     * Created in getHeadView and bound to the contact in initData.
     */
    private CompanyContactHeadView cch;
    
    /**
     * Row titles; setItem fills content only for positions 0 to 3, and any further row shows an
     * empty content text.
     */
    private String[] detailItem;
    
    private String mLogoId;
    
    private String companyName;
    
    private View actionSlash;
    
    /**
     * 使用boolean值保证跳转过程中只执行一次跳转
     */
    private boolean inClick;
    
    private LinearLayout companyContactActionLine;
    
    /**
     * True when the contact has a non-empty FreePp id; it picks the button labels, whether the
     * video button shows and which handler a tap runs.
     */
    private boolean isFreeppUser;
    
    /**
     * inClick is set before dispatching, so further taps do nothing until onResume clears it; an
     * action that never leaves and returns to this screen leaves the buttons inactive until then.
     */
    private View.OnClickListener buttonOnclick = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View view)
        {
            if (!inClick)
            {
                inClick = true;
                if (isFreeppUser)
                {
                    
                    isVip(view.getId());
                }
                else
                {
                    notVip(view.getId());
                }
            }
            
        }
    };
    
    public static final String COMPANY_LOGO_ID = "companyNameLogoId";
    
    public static final String COMPANY_NAME = "companyName";
    
    @Override
    public void createView(Bundle savedInstanceState)
    {
        setContentView(R.layout.imsdk_layout_company_contact_info);
        
    }
    
    @Override
    protected void initComponent()
    {
        super.initComponent();
        messageButton = (Button) findViewById(R.id.imsdk_companyContactMessageButton);
        callButton = (Button) findViewById(R.id.imsdk_companyContactCallButton);
        videoButton = (Button) findViewById(R.id.imsdk_companyContactVideoButton);
        companyContactActionLine = (LinearLayout) findViewById(R.id.imsdk_companyContactActionLine);
        actionSlash = findViewById(R.id.imsdk_actionSlash);
        pullToRefreshView.setEnablePullDown(false);
        pullToRefreshView.setEnablePullUp(false);
    }
    
    @Override
    public View getHeadView()
    {
        cch = new CompanyContactHeadView(context);
        return cch;
    }
    
    @Override
    protected void initData()
    {
        contactInfo = (CompanyContactInfo) IntentObjectPool.getObjectExtra(getIntent(), CONTACT_INFO, null);
        companyName = (String) IntentObjectPool.getObjectExtra(getIntent(), COMPANY_NAME, null);
        isFreeppUser = !TextUtils.isEmpty(contactInfo.getFreePpId());
        cch.setContactInfo(contactInfo);
        detailItem = getResources().getStringArray(R.array.companyContactItemList);
        // dateList holds the title strings only to size the list; setItem reads titles from
        // detailItem by position.
        Collections.addAll(dateList, detailItem);
        refreshFinished();
        // The video label is set only for FreePp contacts because initWidgetEvent hides the video
        // button otherwise.
        if (isFreeppUser)
        {
            messageButton.setText(getString(R.string.imsdk_message));
            callButton.setText(getString(R.string.imsdk_free_Call));
            videoButton.setText(getString(R.string.imsdk_videoCall));
        }
        else
        {
            messageButton.setText(getString(R.string.imsdk_sys_message));
            callButton.setText(getString(R.string.imsdk_make_Call));
        }
        
    }
    
    @Override
    protected void refreshData()
    {
    }
    
    @Override
    protected void addMore()
    {
    }
    
    @Override
    protected View setAdapterView(int position, View convertView, ViewGroup parent)
    {
        // This local shadows the detailItem field; setItem inside DetailItem still reads the outer
        // title array.
        DetailItem detailItem;
        if (null == convertView)
        {
            detailItem = new DetailItem(context);
        }
        else
        {
            detailItem = (DetailItem) convertView;
        }
        detailItem.setItem(position);
        return detailItem;
    }
    
    @Override
    protected void initWidgetEvent()
    {
        super.initWidgetEvent();
        // When the contact is the current user the whole action line is hidden and no button
        // listeners are attached.
        if (AppCommonUtil.UserInformation.isCurrentUserFreePpId(contactInfo.getFreePpId()))
        {
            companyContactActionLine.setVisibility(View.GONE);
        }
        else
        {
            if (!isFreeppUser)
            {
                videoButton.setVisibility(View.GONE);
                actionSlash.setVisibility(View.GONE);
            }
            callButton.setOnClickListener(buttonOnclick);
            messageButton.setOnClickListener(buttonOnclick);
            videoButton.setOnClickListener(buttonOnclick);
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // 初始化，表明当前没有点击过
        inClick = false;
    }
    
    private class DetailItem extends LinearLayout
    {
        private TextView ccdiContent, ccdiTitle;
        
        public DetailItem(Context context)
        {
            super(context);
            init();
        }
        
        private void init()
        {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layoutInflater.inflate(R.layout.imsdk_list_ccdi_item, this);
            ccdiContent = (TextView) findViewById(R.id.imsdk_ccdiContent);
            ccdiTitle = (TextView) findViewById(R.id.imsdk_ccdiTitle);
        }
        
        public void setItem(int position)
        {
            // position indexes both the title array and the content switch, so the array order
            // must match cases 0 to 3.
            ccdiTitle.setText(detailItem[position]);
            String content = "";
            switch (position)
            {
                case 0:
                    content = companyName;
                    break;
                case 1:
                    content = contactInfo.getMainNumber();
                    break;
                case 2:
                    // The literal text "null" is treated as absent: an extension of "null" leaves
                    // content as the empty string.
                    if (!"null".equals(contactInfo.getExtensionTel()))
                    {
                        content = contactInfo.getExtensionTel();
                    }
                    break;
                case 3:
                    if (!"null".equals(contactInfo.getEmail()))
                    {
                        content = contactInfo.getEmail();
                    }
                    break;
            }
            ccdiContent.setText(content);
        }
        
    }
    
    /**
     * Message opens the SMS screen with an empty body and call opens the dialer, both for the main
     * number; the video id has no branch because that button is hidden for these contacts.
     */
    private void notVip(int id)
    {
        if (id == R.id.imsdk_companyContactMessageButton)
        {// 写信
            SystemIntentUtil.openSmsView(context, contactInfo.getMainNumber(), "");
        }
        else if (id == R.id.imsdk_companyContactCallButton)
        {// 外呼
            SystemIntentUtil.openPhoneCallView(context, contactInfo.getMainNumber());
        }
    }
    
    private void isVip(int id)
    {
        if (id == R.id.imsdk_companyContactMessageButton)
        {// 写信
            // The FreePp contact gets the account and a PhoneNumberInfo pairing the main number
            // with the FreePp id before being passed on for messaging.
            FreePpContactInfo freeppInfo = FreePpContactInfo.buildWithCompanyContactInfo(contactInfo);
            freeppInfo.setAccount(contactInfo.getAccount());
            PhoneNumberInfo phoneNumberInfo = new PhoneNumberInfo();
            phoneNumberInfo.setPhoneNumber(contactInfo.getMainNumber());
            phoneNumberInfo.setFreePpId(contactInfo.getFreePpId());
            freeppInfo.setPhoneNumberInfo(phoneNumberInfo);
            TeamModule.getInstance().getTeamModuleNeed().sendMessageToPerson(this, freeppInfo);
        }
        else if (id == R.id.imsdk_companyContactCallButton)
        {// 免费通话
            // Audio and video calls are placed by main number, with this activity passed as the
            // second argument.
            TeamModule.getInstance().getTeamModuleNeed().makeAudioCallByPhone(contactInfo.getMainNumber(), this);
        }
        else if (id == R.id.imsdk_companyContactVideoButton)
        {// 视频通话
            TeamModule.getInstance().getTeamModuleNeed().makeVideoCallByPhone(contactInfo.getMainNumber(), this);
        }
    }
}
