/*
 * Lets the user browse external storage, tick non-empty files, and return their absolute paths as
 * the activity result. refreshData fills dateList with the children of currentFile, and the base
 * list activity renders them through setAdapterView as reused FileItem rows. markMap is keyed by
 * absolute path and shared by the rows and the send button, so ticks survive scrolling and moves
 * between directories. Back presses climb toward rootFilePath, and onDestroy saves currentFile so
 * the next initData reopens that directory.
 */
package com.obvonix.wowchat.file.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.controller.BaseListActivity;
import com.obvonix.wowchat.base.util.AppCommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.rallera.android.common.intent.IntentObjectPool;
import org.rallera.base.util.SystemUtil;

public class FileSelectActivity extends BaseListActivity {

	/**
	 * Maps absolute path to tick state; unticked files stay in the map with false, so the send
	 * button must filter on the value rather than take every key.
	 */
	private HashMap<String, Boolean> markMap = new HashMap<String, Boolean>();
	
	/**
	 * External storage root; back navigation stops when currentFile's absolute path equals this
	 * string.
	 */
	private String rootFilePath;
	/**
	 * Directory whose children are listed; changed by directory taps and back presses, persisted
	 * in onDestroy.
	 */
	private File currentFile;
	private Button sendFileButton;
	public final static String FILE_PATH = "FILE_PATH";
	/**
	 * Used both as the SharedPreferences file name and as the key of the saved directory path
	 * inside it.
	 */
	private static final String PATH_KEY = "pathKey";
	
	@Override
	protected void addMore() {

	}

	/**
	 * Lists currentFile's children in the order listFiles returns them and skips dot-prefixed
	 * names, so ".nomedia" is dropped while "a.txt" is kept; a null listing (not a directory, or
	 * unreadable) leaves the list empty.
	 */
	@Override
	protected void refreshData() {
		showProgressDialog(getString(R.string.loading), false);
		dateList.clear();
		File[] files = currentFile.listFiles() ;
		if(files != null)
		for(final File file : files){
			if(!file.getName().startsWith("."))
			dateList.add(file);
		}
		refreshFinished();
		dismissProgressDialog();
	}

	/**
	 * A recycled row is cast back to FileItem, and setFile rebinds every view and listener so no
	 * state from its previous file remains.
	 */
	@Override
	protected View setAdapterView(int position, View convertView, ViewGroup parent) {
		FileItem fileItem = null;
		if(convertView == null){
			fileItem = new FileItem(context);
		}else{
			fileItem = (FileItem) convertView;
		}
		fileItem.setFile((File)dateList.get(position));
		return fileItem;
	}

	@Override
	public void createView(Bundle savedInstanceState) {
		setContentView(R.layout.layout_file_select);
	}

	/**
	 * Runs only when SystemUtil.jugeSdcardState passes; otherwise the empty-state tip is shown and
	 * currentFile stays null, which backEvent and onDestroy both check for.
	 */
	@Override
	protected void initData() {
		if (SystemUtil.jugeSdcardState()) {
			rootFilePath = Environment.getExternalStorageDirectory().getPath();
			SharedPreferences sp = getSharedPreferences(PATH_KEY, Context.MODE_PRIVATE);
			String currentFilePath = sp.getString(PATH_KEY, "");
			if(TextUtils.isEmpty(currentFilePath) ) { //如果sharedPreference未存放内容，指定初始路径为外部存储卡根目录
				currentFilePath = rootFilePath;
				currentFile = new File(currentFilePath);
			} else {
				currentFile = new File(currentFilePath);
				if(!currentFile.exists()) { //如果sharedPreference指定路径不存在，指定初始路径为外部存储卡根目录
					currentFile = new File(rootFilePath);
				}
			}
			refreshData();
		} else {
			loadDataEmpty(getString(R.string.tipsNoSDCard));
		}
	}

	@Override
	protected void initComponent() {
		super.initComponent() ;
		sendFileButton = (Button) findViewById(R.id.sendFileButton);
	}

	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent() ;
		// Collects paths whose markMap value is true: {"/sdcard/a.txt"=true,
		// "/sdcard/b.txt"=false} yields ["/sdcard/a.txt"]. HashMap order means the list is not in
		// tick order, and an empty list still returns RESULT_OK.
		sendFileButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				ArrayList<String> filePath = new ArrayList<String>();
				Iterator<String> keys = markMap.keySet().iterator();
				while (keys.hasNext()) {
					String key = keys.next();
					if (markMap.get(key))
						filePath.add(key);
				}
				Intent it = new Intent();
				IntentObjectPool.putObjectExtra(it, FILE_PATH, filePath);
				setResult(Activity.RESULT_OK, it);
				finish();
			}});
		// Pull gestures are switched off; the list changes only through navigation, and addMore
		// does nothing.
		pullToRefreshView.setEnablePullDown(false);
		pullToRefreshView.setEnablePullUp(false);
	}
	
	/**
	 * Row view that inflates list_item_file_select into itself; clickable decides whether a tap
	 * acts or only shows the empty-file toast.
	 */
	private class FileItem extends LinearLayout{

		private ImageView fileIcon;
		private TextView fileSize;
		private TextView fileName;
		private ImageView nextIcon;
		private CheckBox fileMark;
		boolean clickable = true;
		
		public FileItem(Context context) {
			super(context);
			init();
		}
		
		private void init(){
			LayoutInflater inflater = getLayoutInflater() ;
			inflater.inflate(R.layout.list_item_file_select, this, true) ;
			
			fileIcon = (ImageView) findViewById(R.id.fileIcon);
			nextIcon = (ImageView) findViewById(R.id.fileNext);
			fileName = (TextView) findViewById(R.id.fileName);
			fileSize = (TextView) findViewById(R.id.fileSize);
			fileMark = (CheckBox) findViewById(R.id.fileMark);
		}
		
		/**
		 * Directories show the next arrow and hide size and checkbox; files restore their tick
		 * from markMap (absent means unchecked). A zero-length file hides its checkbox and clears
		 * clickable, so it can never be ticked.
		 */
		public void setFile(final File file){
			clickable = true;
			if(file.isDirectory()){
				nextIcon.setVisibility(View.VISIBLE);
				fileMark.setVisibility(View.GONE);
				fileSize.setVisibility(View.GONE);
				fileIcon.setImageResource(R.drawable.file_directory_select_icon);
			}else{
				fileIcon.setImageResource(R.drawable.file_select_icon);
				nextIcon.setVisibility(View.GONE);
				fileMark.setVisibility(View.VISIBLE);
				fileSize.setVisibility(View.VISIBLE);
				boolean mark = false;
				if(markMap.containsKey(file.getAbsolutePath())){
					mark = markMap.get(file.getAbsolutePath());
				}
				if (file.length() < 1) {
					clickable = false;
					fileMark.setVisibility(View.GONE);
				} else {
					fileMark.setVisibility(View.VISIBLE);
					clickable = true;
				}
				fileSize.setText(AppCommonUtil.MatchRule.fileSize(file));
				fileMark.setChecked(mark);
			}
			fileName.setText(file.getName());
			
			// Replaced on every bind so it captures this row's current file; the checkbox has
			// already toggled itself when this runs, so its new state is what gets stored.
			fileMark.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					boolean mark = fileMark.isChecked();
					markMap.put(file.getAbsolutePath(), mark);
				}});
			
			// A tap on a directory descends and reloads; a tap on a file flips its tick in markMap
			// and mirrors it to the checkbox. Directories are always clickable, since clickable is
			// reset to true at the start of setFile.
			setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if (!clickable)
						showToast(getString(R.string.tipsEmptyFileNotice,
								file.getName()));
					else {
						if (file.isDirectory()) {
							currentFile = file;
							refreshData();
						} else {
							boolean mark = !fileMark.isChecked();
							markMap.put(file.getAbsolutePath(), mark);
							fileMark.setChecked(mark);
						}
					}
				}
			});
		}
	}

	/**
	 * Returns true while it handled the press by moving to the parent; with root "/sdcard", a
	 * press in "/sdcard/Download" reloads "/sdcard" and returns true, and the next press returns
	 * false.
	 */
	@Override
	protected boolean backEvent() {
		boolean isDeal = false;
		if (currentFile != null && !currentFile.getAbsolutePath().equals(rootFilePath)) {
			currentFile = currentFile.getParentFile();
			refreshData();
			isDeal = true;
		}
		return isDeal;
	}
	
	/**
	 * Stores the last directory so initData can reopen it; apply writes asynchronously.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SharedPreferences sp = getSharedPreferences(PATH_KEY, Context.MODE_PRIVATE);
		if (currentFile != null)
		sp.edit().putString(PATH_KEY, currentFile.getAbsolutePath()).apply();
	}

}
