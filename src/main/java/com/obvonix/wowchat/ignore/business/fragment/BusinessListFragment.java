/*
 * Shows a list of business items and opens one on tap. Its data comes either from setBusinessInfos
 * or, when none was given, from a QueryBusinessBS request whose result is read from
 * ChatConfig.businessInfos. dateList, which feeds the adapter, and businessInfos, which the click
 * handler reads, point at the same list after either path. Each row is a BusinessInfoView filled
 * by setBusinessInfo. A receiver registered in initData reruns the query on an ORDER_SUCCESS
 * broadcast, and onDestroy unregisters it.
 */
package com.obvonix.wowchat.ignore.business.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.assemble.controller.activity.BusinessIntroduceActivity;
import com.obvonix.wowchat.base.controller.BaseListFragment;
import com.obvonix.wowchat.base.data.ChatConfig;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.ignore.business.BusinessInfo;
import com.obvonix.wowchat.ignore.business.biz.QueryBusinessBS;

import java.util.ArrayList;

import org.rallera.android.common.service.TaskService;

/**
 * 
 * 功能: 居间加载下拉刷新list
 */
public class BusinessListFragment extends BaseListFragment{

	private Button businessBackBtn;
	
	/**
	 * Indexed by position in the click handler, so it must stay the same list as dateList or taps
	 * would open the wrong item.
	 */
	private ArrayList<BusinessInfo> businessInfos;


	/**
	 * Created and registered in initData and unregistered in onDestroy; both calls use this same
	 * instance.
	 */
	private OrderSuccessReceiver orderSuccessReceiver;
	
	/**
	 * Set this before initData runs: initData shows this list (or queries the server when it is
	 * null), and the item click handler indexes it by position.
	 */
	public void setBusinessInfos(ArrayList<BusinessInfo> businessInfos) {
		this.businessInfos = businessInfos;
	}

	@Override
	protected void initComponent(View view){
		super.initComponent(view);
		businessBackBtn = (Button) view.findViewById(R.id.businessBackBtn);
	}
	
	@Override
	protected void refreshData() {
	}

	@Override
	protected void addMore() {
	}

	@Override
	protected View setAdapterView(int position, View convertView,
			ViewGroup parent) {
		// Reuses convertView when the list offers one; the cast holds because every row this
		// method returns is a BusinessInfoView.
		BusinessInfoView businessInfoView = null;
		if(convertView == null){
			businessInfoView = new BusinessInfoView(context);
		}else{
			businessInfoView = (BusinessInfoView)convertView;
		}
		businessInfoView.setBusinessInfo((BusinessInfo)dateList.get(position));
		return businessInfoView;
	}

	@Override
	protected void initData() {
		// A supplied list is shown at once with no request; otherwise dateList keeps its prior
		// value until the asynchronous query succeeds.
		if (businessInfos != null) dateList = businessInfos; else SearchBiz();
		orderSuccessReceiver = new OrderSuccessReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(OrderSuccessReceiver.ORDER_SUCCESS);
		// Registered on context; onDestroy unregisters it from the same context.
		context.registerReceiver(orderSuccessReceiver, filter);
	}

	@Override
	public void createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setMainView(R.layout.fragment_business_list);
	}

	@Override
	protected void initWidgetEvent() {
		// Both pull gestures are off, so in this class the list loads only when opened without
		// one and through the order-success broadcast.
		pullToRefreshView.setEnablePullUp(false);
		pullToRefreshView.setEnablePullDown(false);
		businessBackBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Back closes the whole host activity, not just this fragment.
				getActivity().finish();
			}
			
		});
		
		setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// An offline item only shows a toast; any other item opens the introduction
				// screen.
				if(businessInfos.get(position).isIfOffline()){
					showToast(R.string.bussinessHasOverdue);
				}else{
					Intent intent = new Intent(getActivity(),BusinessIntroduceActivity.class);
					// The row position and the item's business code go to the activity as the
					// extras "position" and "bizId".
					intent.putExtra("position", position);
					intent.putExtra("bizId", businessInfos.get(position).getBusinessCode());
					startActivity(intent);
				}
				
			}
			
		});
		
	}
	/**
	 * Loads the list when none was given, and reloads it after an order; on success the adapter
	 * and the click handler use ChatConfig.businessInfos, and the dialog is dismissed on both
	 * success and fault.
	 */
	private void SearchBiz(){
		// The dialog stays up until one of the two handlers below dismisses it.
		showProgressDialog(getString(R.string.loading));
		// The token of the signed-in user is given to the query.
		QueryBusinessBS queryBusinessBS= new QueryBusinessBS(getActivity(),AppCommonUtil.UserInformation.getToken());
		queryBusinessBS.setOnSuccessHandler(new TaskService.OnSuccessHandler(){

			@Override
			public void onSuccess(TaskService taskService, Object result) {
				// The result argument is unused; both fields are pointed at
				// ChatConfig.businessInfos and the adapter is told to redraw.
				dateList = businessInfos = ChatConfig.businessInfos;
				adapter.notifyDataSetChanged();
				dismissProgressDialog();
			}
			
		});
		queryBusinessBS.setOnFaultHandler(new TaskService.OnFaultHandler(){

			@Override
			public void onFault(TaskService taskService, Exception error) {
				// On failure the list is left unchanged and only the dialog is closed.
				dismissProgressDialog();
			}
			
		});
		queryBusinessBS.asyncExecute();
	}
	
	/**
	 * One list row; it keeps the layout's starting look so a reused row can be put back to it.
	 */
	private class BusinessInfoView extends RelativeLayout{
		private ImageView businessLogo;
		private TextView businessName;
		private TextView status;
		private TextView businessDueDate;
		private TextView payButton;
		private Drawable defaultLogo;
		private ColorStateList defaultStatusColors;
		private ColorStateList defaultDueDateColors;
		private CharSequence defaultDueDateText;
		private int defaultPayVisibility;
		private int defaultDueDateVisibility;
		public BusinessInfoView(Context context) {
			super(context);
			initWidget();
		}
		
		private void initWidget(){
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.list_item_business, this);
			businessLogo = (ImageView)findViewById(R.id.businessLogo);
			businessName = (TextView)findViewById(R.id.businessName);
			status = (TextView)findViewById(R.id.status);
			businessDueDate = (TextView)findViewById(R.id.businessDueDate);
			payButton = (TextView)findViewById(R.id.payButton);
			// Records the inflated layout's logo, colors, due-date text and visibilities, which
			// the not-ordered branch of setBusinessInfo restores.
			defaultLogo = businessLogo.getDrawable();
			defaultStatusColors = status.getTextColors();
			defaultDueDateColors = businessDueDate.getTextColors();
			defaultDueDateText = businessDueDate.getText();
			defaultPayVisibility = payButton.getVisibility();
			defaultDueDateVisibility = businessDueDate.getVisibility();
			initClickEvent();
		}
		private void initClickEvent(){
			
		}
		public void setBusinessInfo(BusinessInfo businessInfo){
			businessName.setText(businessInfo.getBusinessName());

			// Three cases. Offline gives a gray price, no pay button, the offline label and the
			// disabled icon. Online and ordered gives a green opened status with the due date.
			// Online and not ordered gives the price with the recorded defaults.
			if(businessInfo.isIfOffline()){
				// Price text is built by concatenation; for a price of 10 it reads "¥ 10元".
				status.setText("¥ "+businessInfo.getBusinessPrice()+"元");
				status.setTextColor(getResources().getColor(R.color.tc_gray));
				payButton.setVisibility(View.GONE);
				businessDueDate.setVisibility(View.VISIBLE);
				businessDueDate.setText("已下线");
				businessDueDate.setTextColor(getResources().getColor(R.color.tc_gray));		
				businessLogo.setImageResource(R.drawable.business_disable_icon);
			}else {
				if(!businessInfo.isIfOffline()){
					if(businessInfo.isOrded()){
						payButton.setVisibility(View.GONE);
						status.setText("已开通");
						status.setTextColor(getResources().getColor(R.color.tc_green));
						
						// The due date string is shown as returned, with no formatting.
						businessDueDate.setText(businessInfo.getDueDate());
						businessDueDate.setVisibility(View.VISIBLE);
					}else{
						if(!businessInfo.isOrded()){
							status.setText("¥ "+businessInfo.getBusinessPrice()+"元");
							status.setTextColor(defaultStatusColors);
							payButton.setVisibility(defaultPayVisibility);
							businessDueDate.setText(defaultDueDateText);
							businessDueDate.setTextColor(defaultDueDateColors);
							businessDueDate.setVisibility(defaultDueDateVisibility);
							businessLogo.setImageDrawable(defaultLogo);
						}
					}
					
				}
			}
			
		}
		
	}
	/**
	 * Any broadcast with action ORDER_SUCCESS reruns SearchBiz, which shows the loading dialog and
	 * reloads the list.
	 */
	public class OrderSuccessReceiver extends BroadcastReceiver{
		public static final String ORDER_SUCCESS = "ORDER_SUCCESS";
		@Override
		public void onReceive(Context context, Intent intent) {				
			SearchBiz();
		}	
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver added in initData so the context no longer calls into this
		// fragment.
		context.unregisterReceiver(orderSuccessReceiver);
	}

	
}
