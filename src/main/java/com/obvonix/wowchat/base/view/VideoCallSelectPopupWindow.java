package com.obvonix.wowchat.base.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.controller.BaseActivity;
import com.obvonix.wowchat.base.data.ChatConfig;

/**
 * Activity shown as a popup list of the phone numbers in ChatConfig.numberList. Picking a row
 * returns RESULT_FIRST_USER plus that row's index as the result code, so the first row is not
 * read as RESULT_CANCELED.
 */
public class VideoCallSelectPopupWindow extends BaseActivity{
	
	private ListView freeNumberList;
	
	private CustomAdapter adapter;
	
	private String nickName;

	@Override
	public void createView(Bundle savedInstanceState) {
		this.setContentView(R.layout.widget_select_popupwindow);
	}

	@Override
	protected void initComponent() {
		freeNumberList = (ListView)this.findViewById(R.id.freeNumberList) ;
		
	}

	@Override
	protected void initData() {
		nickName = getIntent().getStringExtra("nickName") ;
		adapter = new CustomAdapter() ;
		freeNumberList.setAdapter(adapter);
	}


	/**
	 * Reads ChatConfig.numberList directly on every call, so the list must not change without
	 * notifying this adapter.
	 */
	class CustomAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			return ChatConfig.numberList.size();
		}

		@Override
		public Object getItem(int position) {
			return ChatConfig.numberList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView == null)
			{
				// Inflated with a null parent, so layout params on the row's root in the XML are
				// not applied.
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_popu_window, null) ;
				
			}
			
			TextView numberTextView = (TextView)convertView.findViewById(R.id.numberTextView) ;
			RelativeLayout numberLayout = (RelativeLayout) convertView.findViewById(R.id.numberLayout) ;
			numberTextView.setText(ChatConfig.numberList.get(position).getPhoneNumber()) ;
			
			// The row index, offset by RESULT_FIRST_USER, becomes the result code, and the activity
			// closes right after.
			numberLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(RESULT_FIRST_USER + position) ;
					finish() ;
				}
			});
			
			return convertView;
		}
	}
	
	/**
	 * Any touch that reaches the activity instead of the list closes it with RESULT_OK.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		setResult(RESULT_OK) ;
		finish() ;
		return true;
	}
	
	private void makeVideoCall(int position){
	}
}
