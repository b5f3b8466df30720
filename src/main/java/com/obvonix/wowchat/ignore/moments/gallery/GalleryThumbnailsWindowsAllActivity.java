/*
 * Pages through every image path of one folder from the launching intent, starting at a given
 * index, with a checkbox that adds the current image to a selection capped at a configured maximum
 * or removes it. The selection list, the per-folder count map and the folder name come from the
 * intent; back writes the list and map into that intent and returns it, and commit returns the
 * list with the finish flag set true. onPageSelected sets the checkbox from whether the page's
 * path is selected, and changeCommitStatus restyles the commit area whenever the selection becomes
 * empty or non-empty. Tapping an image toggles the top and bottom bars.
 */
package com.obvonix.wowchat.ignore.moments.gallery;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.ignore.moments.Freepp;
import com.obvonix.wowchat.ignore.moments.show.custom.GalleryThumbnailsWindowsMomentFragment;
import com.obvonix.wowchat.ignore.moments.show.custom.ImageViewPager;
import com.obvonix.wowchat.ignore.moments.show.send.GalleryStringUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 大图预览全部图片
 */
public class GalleryThumbnailsWindowsAllActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	private ImageViewPager m_viewPage;
	private CheckBox m_btnDelete;
	private ImageView m_btnBack;
	private TextView m_bottomTotal;
	private TextView m_bottomCount;
	private TextView m_bottomCommit;
	private TextView m_bottomSign;
	private GalleryThumbnailsWindowsMomentFragment m_windowsFragment;
	
	private int m_selectNo = 0;
	private int m_screenWidth = 0;
	private int m_screenHeight = 0;
	private int m_selectMax = 0;
	/**
	 * Folder name used as the count map key; every add or remove on this screen adjusts the count
	 * under this single key.
	 */
	private String m_folder;
	/**
	 * Path of the page that was current at the last click.
	 */
	private String m_CurrentPath;
	private ArrayList<String> m_selectPath;
	private HashMap<String, Integer> m_selectCountMap;
	/**
	 * Every path being paged; the selection is tested against it with contains.
	 */
	private ArrayList<String> m_allPath;
	
	private RelativeLayout m_topLayout;
	private RelativeLayout m_bottomLayout;
	private RelativeLayout m_layoutCommit;
	
	private ViewImageFragmentPagerAdapter m_viewImageFragmentPagerAdapter;
	
	private AlertDialog m_alertDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_thumbnails_windows_all);
		
		m_viewPage = (ImageViewPager) this.findViewById(R.id.vp_gallery_windows);
		m_btnDelete = (CheckBox) this.findViewById(R.id.chk_delete);
		m_btnBack = (ImageView) this.findViewById(R.id.iv_gallery_back);
		m_bottomTotal = (TextView) this.findViewById(R.id.tv_gallery_bottom_total);
		m_bottomCount = (TextView) this.findViewById(R.id.tv_gallery_bottom_count);
		m_topLayout = (RelativeLayout) this.findViewById(R.id.rv_gallery_top);
		m_bottomLayout = (RelativeLayout) this.findViewById(R.id.rv_gallery_bottom);
		m_layoutCommit = (RelativeLayout) this.findViewById(R.id.layout_gallery_commit);
		m_bottomCommit = (TextView) this.findViewById(R.id.tv_gallery_commit);
		m_bottomSign = (TextView) this.findViewById(R.id.tv_gallery_bottom_sign);
			
		
		m_selectPath = new ArrayList<String>();
		m_selectCountMap = new HashMap<String, Integer>();
		m_allPath = new ArrayList<String>();
		
		m_selectNo = getIntent().getIntExtra(GalleryStringUtils.GALLERY_THUMBNAILS_NO, 0);
		m_selectPath = getIntent().getStringArrayListExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_LIST);
		m_allPath = getIntent().getStringArrayListExtra(GalleryStringUtils.GALLERY_THUMBNAILS_LIST);
		m_selectCountMap = (HashMap<String, Integer>) getIntent().getSerializableExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_MAP);
		m_folder = getIntent().getStringExtra(GalleryStringUtils.GALLERY_THUMBNAILS_FOLDER);
		m_selectMax = Freepp.getConfig().getInt("key.gallery.select.max", 1);
		
		m_bottomTotal.setText(String.valueOf(m_selectMax));
		m_bottomCount.setText(String.valueOf(m_selectPath.size()));
		
		m_screenWidth = Freepp.getCommonConfig().getInt("key.screen.whit", 0);
		m_screenHeight = Freepp.getCommonConfig().getInt("key.screen.height", 0);
		
		m_viewImageFragmentPagerAdapter = new ViewImageFragmentPagerAdapter(getSupportFragmentManager());
		m_viewPage.setAdapter(m_viewImageFragmentPagerAdapter);
		
		m_viewPage.setCurrentItem(m_selectNo);
		// Styles the commit area to match whether anything is already selected.
		if (m_selectPath.size() > 0) {
			changeCommitStatus(true);	
		}else {
			changeCommitStatus(false);
		}
		// Ticks the checkbox for the starting page, so m_selectNo must be a valid index into
		// m_allPath.
		if (m_selectPath.contains(m_allPath.get(m_selectNo))) {
			m_btnDelete.setChecked(true);
		}else{
			m_btnDelete.setChecked(false);
		}
		
		m_viewPage.setOnPageChangeListener(this);
		
		m_btnDelete.setOnClickListener(this);
		m_btnBack.setOnClickListener(this);
		m_layoutCommit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Read on every click, including back and commit, so m_allPath must not be empty.
		m_CurrentPath = m_allPath.get((m_viewPage.getCurrentItem()));
		if (v == m_btnDelete) {
			// A CheckBox toggles itself before its click listener runs, so isChecked is the new
			// state. At the cap a new tick is refused with the dialog and undone, while an untick
			// is still allowed, e.g. with max 9 and 9 selected, ticking a tenth image leaves 9.
			if(m_selectPath.size() == m_selectMax){
				if(m_btnDelete.isChecked()){
					showDialog();
					m_btnDelete.setChecked(false);
				}else{			
					removeOneData(m_selectPath, m_CurrentPath);		
					Integer m_count = m_selectCountMap.get(m_folder);
										
					if (m_count != null && m_count != 0) {
						m_selectCountMap.put(m_folder, m_count - 1);
					}

					m_bottomCount.setText(String.valueOf(m_selectPath.size()));
				}
			}else if (m_btnDelete.isChecked()) {
				// The contains guard stops a path being added, and its folder counted, twice.
				if(!m_selectPath.contains(m_CurrentPath)){
					m_selectPath.add(m_CurrentPath);
					Integer m_selectCounts = m_selectCountMap.get(m_folder);

					// The first selection from a folder has no map entry, so counting starts from
					// 0 and stores 1.
					if (m_selectCounts == null) {
						m_selectCounts = 0;
					}
					
					m_selectCountMap.put(m_folder, m_selectCounts + 1);
				}
				m_bottomCount.setText(String.valueOf(m_selectPath.size()));
			}else{	
				// An untick below the cap removes the path and decrements the folder count, never
				// below zero.
				removeOneData(m_selectPath, m_CurrentPath);		
				Integer m_count = m_selectCountMap.get(m_folder);
									
				if (m_count != null && m_count != 0) {
					m_selectCountMap.put(m_folder, m_count - 1);
				}

				m_bottomCount.setText(String.valueOf(m_selectPath.size()));	
			}
			// Refreshes the commit styling after any change to the selection.
			if (m_selectPath.size() > 0) {
				changeCommitStatus(true);	
			}else {
				changeCommitStatus(false);
			}
		}else if (v == m_btnBack) {			
			getIntent().putStringArrayListExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_LIST, m_selectPath);
			getIntent().putExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_MAP, m_selectCountMap);
			getIntent().putExtra(GalleryStringUtils.GALLERY_FINISH_ACTIVITY, false);
			GalleryThumbnailsWindowsAllActivity.this.setResult(RESULT_OK, getIntent());
			this.finish();
		}else if(v == m_layoutCommit){
			if (m_selectPath.size() > 0) {
				getIntent().putStringArrayListExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_LIST, m_selectPath);
				getIntent().putExtra(GalleryStringUtils.GALLERY_FINISH_ACTIVITY, true);					
				GalleryThumbnailsWindowsAllActivity.this.setResult(RESULT_OK, getIntent());
				this.finish();				
			}
		}
	}
	
	/**
	 * Compares each entry with s and keeps scanning after a match instead of stopping, reporting
	 * nothing back.
	 */
	private void removeOneData(ArrayList<String> arrayList, String s) {
		for (int i=0;i<arrayList.size();i++) {
			if (arrayList.get(i).equals(s)) {
				arrayList.remove(i);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		getIntent().putStringArrayListExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_LIST, m_selectPath);
		getIntent().putExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_MAP, m_selectCountMap);
		getIntent().putExtra(GalleryStringUtils.GALLERY_FINISH_ACTIVITY, false);
		GalleryThumbnailsWindowsAllActivity.this.setResult(RESULT_OK, getIntent());
		this.finish();
	}
	
	/**
	 * Pages over all paths of the folder, not over the selection, so deleting never changes the
	 * page count here.
	 */
	private class ViewImageFragmentPagerAdapter extends FragmentStatePagerAdapter {

		public ViewImageFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return m_allPath.size();
		}
		
		@Override
		public int getItemPosition(Object object) {			
			// Makes every page rebuild whenever notifyDataSetChanged is called.
			return POSITION_NONE;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public Fragment getItem(int position) {
			// Only the most recently created fragment is kept in m_windowsFragment.
			m_windowsFragment = GalleryThumbnailsWindowsMomentFragment.create(m_allPath.get(position), GalleryThumbnailsWindowsAllActivity.this, m_screenWidth, m_screenHeight);
			m_windowsFragment.getImageTouchStatusiblle(new GalleryThumbnailsWindowsMomentFragment.ImageTouchStatusiblle() {
				
				@Override
				public void getImageTouchStatus(int status) {
					switch (status) {
					// image tapped: toggle top and bottom bars
					case 666:
						if (m_topLayout.getVisibility() == View.VISIBLE) {
							m_topLayout.setVisibility(View.GONE);
						}else{
							m_topLayout.setVisibility(View.VISIBLE);
						}
						if (m_bottomLayout.getVisibility() == View.VISIBLE) {
							m_bottomLayout.setVisibility(View.GONE);
						}else{
							m_bottomLayout.setVisibility(View.VISIBLE);
						}
						break;

					default:
						break;
					}
				}
			});
			return m_windowsFragment;
		}
		
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// setChecked does not fire the click listener, so this only syncs the box with the new
		// page and leaves the selection unchanged.
		if (m_selectPath.contains(m_allPath.get(arg0))) {
			m_btnDelete.setChecked(true);
		}else{
			m_btnDelete.setChecked(false);
		}
	}
	
	
	/**
	 * The message places the limit between two string resources. The dialog cannot be cancelled,
	 * so only its OK button closes it, and that button does nothing beyond the default dismiss.
	 */
	private void showDialog() {
		View dialog_content = LayoutInflater.from(this).inflate(R.layout.gallery_dialog_content_message, null);
		TextView message = (TextView) dialog_content.findViewById(R.id.tv_gallerydialog_message);

		message.setText(getString(R.string.GALLERY_SELECT_DIALOG_TOP) + String.valueOf(m_selectMax) + getString(R.string.GALLERY_SELECT_DIALOG_BOTTOM));

		m_alertDialog = new AlertDialog.Builder(this).setView(dialog_content).setCancelable(false)
				.setPositiveButton(R.string.GALLERY_SELECT_OK, new DialogInterface.OnClickListener() {						
					@Override
					public void onClick(DialogInterface dialog, int which) {				
												
					}
				}).create();
		m_alertDialog.show();
				
	}
	
	/**
	 * True gives the active background and white text, false the dimmed background and grey text,
	 * for the commit label, count, separator and total alike.
	 */
	private void changeCommitStatus(boolean commitStatus){
		if (commitStatus) {
			m_layoutCommit.setBackgroundResource(R.drawable.bg_gallery_commit);
			m_bottomCommit.setTextColor(getResources().getColor(R.color.argb_ffffffff));
			m_bottomTotal.setTextColor(getResources().getColor(R.color.argb_ffffffff));
			m_bottomSign.setTextColor(getResources().getColor(R.color.argb_ffffffff));
			m_bottomCount.setTextColor(getResources().getColor(R.color.argb_ffffffff));
		}else{
			m_layoutCommit.setBackgroundResource(R.drawable.bg_gallery_commit_null);
			m_bottomCommit.setTextColor(getResources().getColor(R.color.argb_ff8a9e85));
			m_bottomTotal.setTextColor(getResources().getColor(R.color.argb_ff8a9e85));
			m_bottomSign.setTextColor(getResources().getColor(R.color.argb_ff8a9e85));
			m_bottomCount.setTextColor(getResources().getColor(R.color.argb_ff8a9e85));
		}
	}
}
