/*
 * Shows full-size previews of the already-selected image paths from the launching intent, starting
 * at the index that intent gives, and lets the user drop the current image from the selection. The
 * selection list and per-folder count map live in fields, which delete changes and which back, the
 * back button and removing the last image write into the launching intent and return as the
 * result. Commit returns only the list, with the finish flag set true. The inner adapter reads the
 * same list for its page count, so each delete must call notifyDataSetChanged. Tapping an image
 * toggles the top and bottom bars.
 */
package com.obvonix.wowchat.ignore.moments.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.ignore.moments.Freepp;
import com.obvonix.wowchat.ignore.moments.show.custom.GalleryThumbnailsWindowsMomentFragment;
import com.obvonix.wowchat.ignore.moments.show.custom.ImageViewPager;
import com.obvonix.wowchat.ignore.moments.show.send.GalleryStringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 大图预览
 */
public class GalleryThumbnailsWindowsActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	private ImageViewPager m_viewPage;
	private LinearLayout m_selectImage;
	private Button m_btnDelete;
	private TextView m_total;
	private TextView m_current;
	private ImageView m_btnBack;
	private TextView m_bottomTotal;
	private TextView m_bottomCount;
	private GalleryThumbnailsWindowsMomentFragment m_windowsFragment;
	
	/**
	 * Zero-based index of the page to open first, from the intent, default 0.
	 */
	private int m_selectNo = 0;
	private int m_screenWidth = 0;
	private int m_screenHeight = 0;
	/**
	 * Selection limit from config, default 1; this screen only displays it.
	 */
	private int m_selectMax = 0;
	private ArrayList<String> m_selectPath;
	/**
	 * Maps a parent folder name to how many selected images come from it; delete decrements the
	 * entry for the removed image's folder.
	 */
	private HashMap<String, Integer> m_selectCountMap;
	private HashMap<String, ImageView> m_selectHashMap;
	
	private RelativeLayout m_topLayout;
	private RelativeLayout m_bottomLayout;
	
	private RelativeLayout m_layoutCommit;
	
	private ViewImageFragmentPagerAdapter m_viewImageFragmentPagerAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_thumbnails_windows);
		
		m_viewPage = (ImageViewPager) this.findViewById(R.id.vp_gallery_windows);
		m_selectImage = (LinearLayout) this.findViewById(R.id.lv_gallery_image_select);
		m_btnDelete = (Button) this.findViewById(R.id.btn_delete);
		m_total = (TextView) this.findViewById(R.id.tv_gallery_total);
		m_current = (TextView) this.findViewById(R.id.tv_gallery_current);
		m_btnBack = (ImageView) this.findViewById(R.id.iv_gallery_back);
		m_bottomTotal = (TextView) this.findViewById(R.id.tv_gallery_bottom_total);
		m_bottomCount = (TextView) this.findViewById(R.id.tv_gallery_bottom_count);
		m_topLayout = (RelativeLayout) this.findViewById(R.id.rv_gallery_top);
		m_bottomLayout = (RelativeLayout) this.findViewById(R.id.rv_gallery_bottom);
		m_layoutCommit = (RelativeLayout) this.findViewById(R.id.layout_gallery_commit);
		
		// The list and map built here are replaced by the intent extras below, so the list extra
		// must be present, because size() is called on it before any check.
		m_selectPath = new ArrayList<String>();
		m_selectHashMap = new HashMap<String, ImageView>();
		m_selectCountMap = new HashMap<String, Integer>();
		
		m_selectNo = getIntent().getIntExtra(GalleryStringUtils.GALLERY_THUMBNAILS_NO, 0);
		m_selectPath = getIntent().getStringArrayListExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_LIST);
		m_selectCountMap = (HashMap<String, Integer>) getIntent().getSerializableExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_MAP);
		m_selectMax = Freepp.getConfig().getInt("key.gallery.select.max", 1);
		
		m_bottomTotal.setText(String.valueOf(m_selectMax));
		
		// The top total and the bottom count both show the selection size and are kept equal after
		// each delete.
		m_total.setText(String.valueOf(m_selectPath.size()));
		m_bottomCount.setText(String.valueOf(m_selectPath.size()));
		
		m_current.setText(String.valueOf(1));
		
		// Screen size from common config, default 0, passed to every page fragment.
		m_screenWidth = Freepp.getCommonConfig().getInt("key.screen.whit", 0);
		m_screenHeight = Freepp.getCommonConfig().getInt("key.screen.height", 0);
		
		m_viewImageFragmentPagerAdapter = new ViewImageFragmentPagerAdapter(getSupportFragmentManager());
		m_viewPage.setAdapter(m_viewImageFragmentPagerAdapter);
		
		m_viewPage.setCurrentItem(m_selectNo);
		m_viewPage.setOnPageChangeListener(this);
		
		m_btnDelete.setOnClickListener(this);
		m_btnBack.setOnClickListener(this);
		m_layoutCommit.setOnClickListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// Converts the pager's zero-based item to a one-based counter, e.g. item 2 shows "3".
		m_current.setText(String.valueOf(m_viewPage.getCurrentItem()+1));
	}

	@Override
	public void onPageSelected(int arg0) {}
	
	@Override
	public void onClick(View v) {
		if (v == m_btnDelete) {
			// Deletes the current page's path and decrements its folder's count, e.g. with
			// [a/x.jpg, b/y.jpg] on page 1, b/y.jpg is removed, folder "b" drops from 1 to 0 and
			// both counters show 1.
			if (m_selectPath.size() > 0) {				
				int m_No = m_viewPage.getCurrentItem();
				String m_path = m_selectPath.get(m_No);
				
				if (removeOneData(m_selectPath, m_path)) {
					// The count key is only the parent directory's name, e.g.
					// /sdcard/DCIM/Camera/1.jpg gives "Camera".
					String m_folder = new File(m_path).getParentFile().getName();
					Integer m_count = m_selectCountMap.get(m_folder);
					
					// Counts never go below zero, and a folder with no entry stays absent.
					if (m_count != null && m_count != 0) {
						m_selectCountMap.put(m_folder, m_count - 1);
					}
					
					m_total.setText(String.valueOf(m_selectPath.size()));		
					m_bottomCount.setText(String.valueOf(m_selectPath.size()));
					
					m_selectImage.removeView(m_selectHashMap.get(m_path));
					m_selectHashMap.remove(m_path);
					
					// Because getItemPosition returns POSITION_NONE, every page is rebuilt, so the
					// removed image's page disappears and later pages shift down.
					m_viewImageFragmentPagerAdapter.notifyDataSetChanged();
					
					// When the list becomes empty there is nothing left to page, so the screen
					// returns at once with the empty list, the map and the finish flag false.
					if (m_selectPath.size() == 0) {
						m_current.setText(String.valueOf(0));
						
						getIntent().putStringArrayListExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_LIST, m_selectPath);
						getIntent().putExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_MAP, m_selectCountMap);
						getIntent().putExtra(GalleryStringUtils.GALLERY_FINISH_ACTIVITY, false);
						
						GalleryThumbnailsWindowsActivity.this.setResult(RESULT_OK, getIntent());
						GalleryThumbnailsWindowsActivity.this.finish();
					}
				}
			}
		}else if (v == m_btnBack) {			
			getIntent().putStringArrayListExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_LIST, m_selectPath);
			getIntent().putExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_MAP, m_selectCountMap);
			getIntent().putExtra(GalleryStringUtils.GALLERY_FINISH_ACTIVITY, false);
			GalleryThumbnailsWindowsActivity.this.setResult(RESULT_OK, getIntent());
			this.finish();
		}else if(v == m_layoutCommit){
			// Commit does nothing with an empty selection, and it does not rewrite the map extra,
			// so the intent keeps the map it arrived with.
			if (m_selectPath.size() > 0) {
				getIntent().putStringArrayListExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_LIST, m_selectPath);
				getIntent().putExtra(GalleryStringUtils.GALLERY_FINISH_ACTIVITY, true);					
				GalleryThumbnailsWindowsActivity.this.setResult(RESULT_OK, getIntent());
				this.finish();
							
			}
		}
	}
	
	/**
	 * Removes only the first entry equal to s and reports whether one was found, e.g. [a, b, a]
	 * minus a gives [b, a] and true.
	 */
	private boolean removeOneData(ArrayList<String> arrayList, String s) {
		boolean result = false;
		
		for (int i=0;i<arrayList.size();i++) {
			if (arrayList.get(i).equals(s)) {
				arrayList.remove(i);
				result = true;
				break;
			}
		}
		return result;
	}
	
	@Override
	public void onBackPressed() {
		getIntent().putStringArrayListExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_LIST, m_selectPath);
		getIntent().putExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_MAP, m_selectCountMap);
		getIntent().putExtra(GalleryStringUtils.GALLERY_FINISH_ACTIVITY, false);
		GalleryThumbnailsWindowsActivity.this.setResult(RESULT_OK, getIntent());
		finish();
	}
	
	/**
	 * Pages over the selection list, so its page count falls as images are deleted.
	 */
	private class ViewImageFragmentPagerAdapter extends FragmentStatePagerAdapter {

		public ViewImageFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return m_selectPath.size();
		}
		
		@Override
		public int getItemPosition(Object object) {			
			// Makes the pager drop and recreate every page on notifyDataSetChanged, because
			// positions shift after a delete.
			return POSITION_NONE;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public Fragment getItem(int position) {
			// Only the most recently created fragment is kept in m_windowsFragment.
			m_windowsFragment = GalleryThumbnailsWindowsMomentFragment.create(m_selectPath.get(position), GalleryThumbnailsWindowsActivity.this, m_screenWidth, m_screenHeight);
			m_windowsFragment.getImageTouchStatusiblle(new GalleryThumbnailsWindowsMomentFragment.ImageTouchStatusiblle() {
				
				@Override
				public void getImageTouchStatus(int status) {
					switch (status) {
					// image tapped: toggle top and bottom bars
					case 666:
						// Each bar is flipped on its own, so both stay in step only if they start
						// in the same visibility.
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
}
