/*
 * Lets the user pick colleagues for a team conference call, up to eight at a time. initData reads
 * the user's own number, a CompanyContactInfo list and a group id from the intent. refreshData
 * turns each contact that has a free id and is not the user into a FreePpContactInfo in dateList.
 * Each row shows an avatar, name, formatted number, VIP mark and a checkbox tied to the item's
 * selected flag, with a letter header wherever the initial changes. The action button collects the
 * selected items and passes them with the group id to the team module's makeTeamMeetingCall; it
 * refuses an empty selection or more than eight.
 */
package com.obvonix.wowchat.team.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.controller.BaseIndexListActivity;
import com.obvonix.wowchat.base.data.contact.CompanyContactInfo;
import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;
import com.obvonix.wowchat.base.data.entity.PhoneNumberInfo;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.base.view.LSNavigationLine;
import com.obvonix.wowchat.team.TeamModule;
import com.obvonix.wowchat.team.entity.DepartmentInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.rallera.android.common.intent.IntentObjectPool;
import org.rallera.base.util.LogUtil;

public class TeamMeetingActivity extends BaseIndexListActivity {
	/**
	 * 群组号码
	 */
	public static final String GROUP_ID = "groupId";
	/**
	 * 联系人信息
	 */
	public static final String CONTACTINFOLIST = "contactinfolist";
	/** 组号 */
	private String groupId;
	/** 联系人信息 */
	private ArrayList<CompanyContactInfo> contactinfolist;
	private DepartmentInfo teamInfo;
	/** 自身手机号码 */
	private String matchPhone;
	/** 默认的电话会议 人数 */
	private int default_meeting_num;
	/** 发起电话 */
	private LSNavigationLine listCallNavigation;
	
	
	@Override
	public void createView(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_team_meeting);
	}

	@Override
	protected View setAdapterView(int position, View view, ViewGroup viewGroup) {
		ContactView contactView = null;
		if (view == null) {
			 contactView = new ContactView(context);
		} else {
			 contactView = (ContactView) view;  
		}       
		contactView.setContactInfo(position);  
		
		 String preAlpha = "";
	     String currentAlpha = "";

	     if(position - 1 >= 0)
	     {
	     	preAlpha = getAlpha(((FreePpContactInfo)dateList.get(position - 1)).getPinYinSpell());
	     }
	     else
	     {
	     	preAlpha = " ";
	     }

	     currentAlpha = getAlpha(((FreePpContactInfo)dateList.get(position)).getPinYinSpell());

	     if (currentAlpha.equals(preAlpha)) 
	     {
	     	contactView.alpha.setVisibility(View.GONE);
	     } 
	     else 
	     {
	     	contactView.alpha.setVisibility(View.VISIBLE);
	     	contactView.alpha.setText(currentAlpha);
	     } 
		
		return contactView;
	}
	 /**
	  * Returns the first non-blank character upper-cased if it is an ASCII letter, and "#"
	  * otherwise. For example, "  wang" gives "W", "3d" gives "#", and null or an all-blank string
	  * gives "#".
	  */
	 private String getAlpha(String str)
	    {
	    	String r;
	    	if(str == null)
	    	{
	    		r="#";
	    	}
	    	else if(str.trim().length() == 0)
	    	{
	    		r = "#";
	    	}
	    	else
	    	{
	    		char c = str.trim().substring(0, 1).charAt(0);
	    		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
	    		if(pattern.matcher(c + "").matches())
	    		{
	    			r = (c + "").toUpperCase();
	    		}
	    		else
	    		{
	    			r = "#";
	    		}
	    	}
	    	return r;
	    }
	 private class ContactView extends LinearLayout{
	        private CheckBox contactCheckBox = null;
	        private ImageView contactRecordVipMark = null;
	        private ImageView contactAvatar = null;
	        private TextView contactNumberText = null;
	        private TextView contactNameText = null;
	        /**
	         * Public so setAdapterView can show or hide the header for each row.
	         */
	        public TextView alpha = null;
	        private View contactRecordInnerLine = null;
	        private View contactRecordLastLine = null;
	        
	        public ContactView(Context context)
	        {
	            super(context);
	            
	            initWidget();
	        }

	        private void initWidget()
	        {
	            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            inflater.inflate(R.layout.imsdk_list_item_meeting_select, this);
	            contactCheckBox = (CheckBox) findViewById(R.id.imsdk_contactCheck);
	            contactAvatar = (ImageView) findViewById(R.id.imsdk_contactAvatar);
	            contactRecordVipMark = (ImageView) findViewById(R.id.imsdk_contactRecordVipMark);
	            contactNameText = (TextView) findViewById(R.id.imsdk_contactNameText);
	            contactNumberText = (TextView) findViewById(R.id.imsdk_contactNumberText);
	            alpha = (TextView) findViewById(R.id.imsdk_alpha);
	            // Visible by default; setAdapterView decides per row on every bind.
	            alpha.setVisibility(View.VISIBLE);
	            contactRecordLastLine = findViewById(R.id.imsdk_contactRecordLastLine);
	            contactRecordInnerLine = findViewById(R.id.imsdk_contactRecordInnerLine);
	        }
	        
	        public void setContactInfo(final int position)
	        {
	            // 获取联系人内容
	        	
	        	 FreePpContactInfo freePpContactInfo = (FreePpContactInfo) dateList.get(position);
	        	 default_meeting_num ++;
	        		
				
	        	 imageLoader.displayImage(freePpContactInfo.getContactAvatarPath(), contactAvatar,
				 AppCommonUtil.BitmapUtil.defaultHeadImage, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
						// A null bitmap falls back to the default head image; otherwise the avatar
						// is drawn with rounded corners.
						if (loadedImage == null) {
							contactAvatar.setImageResource(R.drawable.imsdk_default_head_135);

						} else {
							contactAvatar.setImageBitmap(AppCommonUtil.BitmapUtil.roundCornerImage(loadedImage));
							
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				}); 
		        
	            // 设置VIP图标显示
	            if (!TextUtils.isEmpty(freePpContactInfo.getPhoneNumberInfo().getFreePpId()))
	            {
	                // refreshData keeps only contacts with a non-empty free id, so rows built from
	                // it show this mark. INVISIBLE in the other branch keeps the row's layout
	                // space.
	                contactRecordVipMark.setVisibility(View.VISIBLE);
	            }
	            else
	            {
	                contactRecordVipMark.setVisibility(View.INVISIBLE);
	            }
	            
	            contactNameText.setText(freePpContactInfo.getContactName());
	   
	            String phoneNumber = freePpContactInfo.getPhoneNumberInfo().getPhoneNumber();
	            
	            // The number is shown through the same mathPhoneNumber helper that refreshData
	            // uses to spot the user's own number.
	            phoneNumber = AppCommonUtil.MatchRule.mathPhoneNumber(phoneNumber);
	            
	            contactNumberText.setText(phoneNumber);
	            
	            // Rows are recycled, so the checkbox is reset from the item on every bind. Its
	            // listener writes the new state back to the item at the position captured when the
	            // row was bound.
	            contactCheckBox.setChecked(freePpContactInfo.isSelected());

	            contactCheckBox.setOnClickListener(new View.OnClickListener()
	            {
	                @Override
	                public void onClick(View view)
	                {	
	                	((FreePpContactInfo) dateList.get(position)).setIsSelected(contactCheckBox.isChecked());
	                }
	            });
	            
	            // Only the final row swaps the inner divider for the last-line view.
	            if(position == dateList.size() - 1)
	            {
	            	contactRecordInnerLine.setVisibility(View.GONE);
	            	contactRecordLastLine.setVisibility(View.VISIBLE);
	            }
	            else
	            {
	            	contactRecordInnerLine.setVisibility(View.VISIBLE);
	            	contactRecordLastLine.setVisibility(View.GONE);
	            }
	        }
	        
	    }
	@Override
	protected void addMore() {

	}

	@Override
	protected void initData() {
		// 获取出自身的手机号码
		matchPhone = AppCommonUtil.UserInformation.getUserInfo().getPhoneNumber();
		
		matchPhone = AppCommonUtil.MatchRule.mathPhoneNumber(matchPhone);
		// If the extra is missing the list is null, and refreshData then adds nothing.
		contactinfolist = (ArrayList<CompanyContactInfo>) IntentObjectPool.getObjectExtra(
				getIntent(), CONTACTINFOLIST, null);
		groupId = IntentObjectPool.getStringExtra(getIntent(), GROUP_ID);

		// matchPhone is set before this call, and refreshData needs it to filter out the user.
		refreshData();
		

	}

	@Override
	protected void initComponent() {
		super.initComponent();
		
		listCallNavigation = (LSNavigationLine) findViewById(R.id.teamMeatingNavigation);
		// Pull-up and pull-down are both disabled, so addMore and pull refresh never run.
		pullToRefreshView.setEnablePullUp(false);
		pullToRefreshView.setEnablePullDown(false);
	}

	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();
		  //后退
        listCallNavigation.setBackButtonEvent(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
        //发起电话
        listCallNavigation.setActionButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               //电话会议
            	List<FreePpContactInfo> freePpContactInfos = new ArrayList<FreePpContactInfo>();
               for(Object obj : dateList){
            	   FreePpContactInfo freePpContactInfo = (FreePpContactInfo)obj;
            	   if(freePpContactInfo.isSelected()){
            		   freePpContactInfos.add(freePpContactInfo);
            	   }
               }
               // Nine selected contacts are refused with a toast, while one to eight go to
               // makeTeamMeetingCall together with groupId.
               if(freePpContactInfos.size() <= 0){
            	   showToast(R.string.no_team_member);
               }else if(freePpContactInfos.size() > 8){
            	   showToast(R.string.max_team_meeting_num);
               }else{
            	   LogUtil.d("TeammettingActivity groupId is " + groupId);
            	   TeamModule.getInstance().getTeamModuleNeed().makeTeamMeetingCall(TeamMeetingActivity.this, groupId, freePpContactInfos);
               }
            }
        });
        // Tapping anywhere on a row flips its selection, and refreshFinished redraws so the
        // checkbox matches.
        setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            
       		 @Override  
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    final FreePpContactInfo freePpContactInfo = (FreePpContactInfo) dateList.get(position);
                   
                    ((FreePpContactInfo) dateList.get(position)).setIsSelected(
                    		!freePpContactInfo.isSelected());
                    refreshFinished();
                 
                }  
       		 
        });

	}
	
	@Override
	protected void refreshData() {
		// The conversion runs on the calling thread, so the dialog is shown and dismissed within
		// this one call.
		showProgressDialog(getString(R.string.loadingTips), false);
		// dateList is rebuilt from contactinfolist on every call, so repeated calls do not
		// duplicate rows.
		dateList.clear();
		  // 数据转换
        if (contactinfolist != null && contactinfolist.size() > 0)
        {
        	
            for (CompanyContactInfo companyContactInfo : contactinfolist)
            {
		        // Both numbers go through mathPhoneNumber before being compared, so the user is
		        // left out even if the stored formats differ. Contacts with an empty free id are
		        // skipped as well.
		        if(!matchPhone.equals(AppCommonUtil.MatchRule.mathPhoneNumber(companyContactInfo.getMainNumber()))
		        		&& !TextUtils.isEmpty(
		                				companyContactInfo.getFreePpId()))
		        {
		            FreePpContactInfo freePpContactInfo = new FreePpContactInfo();
		            freePpContactInfo.setContactName(companyContactInfo.getDisplayName());
		            PhoneNumberInfo phoneNumberInfo = new PhoneNumberInfo();
		            phoneNumberInfo.setPhoneNumber(companyContactInfo.getMainNumber());
		            phoneNumberInfo.setFreePpId(companyContactInfo.getFreePpId());
		            freePpContactInfo.setPhoneNumberInfo(phoneNumberInfo);
		            freePpContactInfo.setPinYinSpell(companyContactInfo.getPinYinSpell());
		            freePpContactInfo.setContactAvatarPath(companyContactInfo
                            .getContactAvatarPath());
		            // The new item starts unselected unless FreePpContactInfo defaults otherwise,
		            // since setIsSelected is not called here.
		            dateList.add(freePpContactInfo);
		
		        }
            }
        }
        dismissProgressDialog();
	}

}
