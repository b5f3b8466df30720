/*
 * Shows a full-screen, swipeable pager of the image paths passed in the starting intent, lets the
 * user delete the image on the current page, and hands the shortened path list back as the
 * activity result. onCreate reads the list and the start index, then builds a fragment pager whose
 * page count is always the list's current size. Deleting removes the entry, refreshes the adapter,
 * and finishes once the list is empty. The delete-to-empty path, the top-bar back icon and the
 * system back key all return the same way: the list goes back into the starting intent under the
 * same key, with RESULT_OK.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.ignore.moments.Freepp;
import com.obvonix.wowchat.ignore.moments.show.custom.GalleryThumbnailsWindowsEditMomentFragment;
import com.obvonix.wowchat.ignore.moments.show.custom.ImageViewPager;
import com.obvonix.wowchat.ignore.moments.show.send.GalleryStringUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 编辑后处理
 */
public class GalleryThumbnailsWindowsEditActivity extends FragmentActivity implements ViewPager.OnPageChangeListener,android.view.View.OnClickListener{
	private ImageView m_btnBack;
	private Button m_btnDelete;
	private ImageViewPager m_viewPage;
	private TextView m_total;
	private TextView m_current;
	private ArrayList<String> m_selectList;
	private int m_selectNo;
	private RelativeLayout m_topLayout;//上方图片删除,页面计数
	
	private ViewImageFragmentPagerAdapter m_viewImageFragmentPagerAdapter;
	/**
	 * Overwritten on every getItem call, so it holds the most recently created page fragment,
	 * which is not necessarily the visible one.
	 */
	private GalleryThumbnailsWindowsEditMomentFragment m_windowsEditFragment;//滑动大图片
	private int m_screenWidth,m_screenHeight;//手机屏幕的长宽
	private String m_folderName;//最近删除图片所在的目录名称
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_thumbnails_windows_edit);
		m_viewPage = (ImageViewPager) findViewById(R.id.vp_gallery_windows);
		m_btnDelete=(Button) findViewById(R.id.btn_delete);
		m_total=(TextView) findViewById(R.id.tv_gallery_total);
		m_current = (TextView) findViewById(R.id.tv_gallery_current);
		m_btnBack = (ImageView) findViewById(R.id.iv_gallery_back);
		m_topLayout=(RelativeLayout) findViewById(R.id.rv_gallery_top);
		m_selectList=new ArrayList<String>();
		
		m_selectNo = getIntent().getIntExtra(GalleryStringUtils.GALLERY_THUMBNAILS_NO, 0);//被选择的图片index
		m_selectList=getIntent().getStringArrayListExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_LIST);
		
		m_total.setText(String.valueOf(m_selectList.size()));
		m_current.setText(String.valueOf(1));
		

		// Both dimensions fall back to 0 when the config keys are absent, and are passed unchanged
		// to every page fragment.
		m_screenWidth = Freepp.getCommonConfig().getInt("key.screen.whit", 0);
		m_screenHeight =  Freepp.getCommonConfig().getInt("key.screen.height", 0);
		
		m_viewImageFragmentPagerAdapter=new ViewImageFragmentPagerAdapter(getSupportFragmentManager());
		m_viewPage.setAdapter(m_viewImageFragmentPagerAdapter);
		// Set after the adapter is attached so the index refers to a page the pager already knows
		// about.
		m_viewPage.setCurrentItem(m_selectNo);
		m_viewPage.setOnPageChangeListener(this);
		m_btnDelete.setOnClickListener(this);
		m_btnBack.setOnClickListener(this);
	}


	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// The counter shows getCurrentItem plus one, so page index 2 shows 3; it is refreshed
		// while scrolling, since onPageSelected is empty.
		m_current.setText(String.valueOf(m_viewPage.getCurrentItem()+1));
	}

	@Override
	public void onPageSelected(int arg0) {

	}
	
	@Override
	public void onClick(View v) {
		if(v==m_btnDelete){
			// The size guard makes a press on an empty list do nothing.
			if(m_selectList.size()>0){
				int no=m_viewPage.getCurrentItem();
				
				String path=m_selectList.get(no);
				if(removeOneData(m_selectList,path,no)){
					m_total.setText(String.valueOf(m_selectList.size()));
					
					File groupFile=new File(path);
					// Keeps only the parent directory name of the deleted image, e.g. /a/b/c.jpg
					// gives b.
					m_folderName=groupFile.getParentFile().getName();
					
					// Because getItemPosition returns POSITION_NONE, every page is rebuilt, so the
					// removed image disappears and the pager shows whichever path now sits at or
					// before that index.
					m_viewImageFragmentPagerAdapter.notifyDataSetChanged();
					// Once the last image is deleted the result is returned at once, exactly as
					// the back paths do.
					if(m_selectList.size()==0){
						m_current.setText(String.valueOf(0));
						getIntent().putStringArrayListExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_LIST, m_selectList);
						this.setResult(RESULT_OK, getIntent());
						this.finish();
					}
				}
				
				
			}
		}else if(v==m_btnBack){
			getIntent().putStringArrayListExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_LIST, m_selectList);
			this.setResult(RESULT_OK, getIntent());
			this.finish();
		}
	}
	
	
	/**
	 * 移除一个数据
	 * @param list
	 * @param path
	 * @param index
	 * @return
	 */
	private boolean removeOneData(ArrayList<String> list,String path,int index){
		// Compares references with ==; it matches in onClick because that caller passes the very
		// String it just read from the same index, and returns false without removing otherwise.
		if(list.get(index)==path){
			list.remove(index);
			return true;
		}
		return false;
	}
	
	/**
	 * 点击返回键，返回当前的选择列表
	 */
	public void onBackPressed() {
		// Replaces the default back behaviour so the current, possibly shortened list is returned
		// with RESULT_OK rather than the activity being cancelled.
		getIntent().putStringArrayListExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_LIST, m_selectList);
		this.setResult(RESULT_OK, getIntent());
		this.finish();
	};
	
	
	
	/**
	 * Creates one GalleryThumbnailsWindowsEditMomentFragment per path on demand and reads
	 * m_selectList live, so getCount and getItem reflect deletions as soon as notifyDataSetChanged
	 * runs.
	 */
	private class ViewImageFragmentPagerAdapter extends FragmentStatePagerAdapter{

		public ViewImageFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
			
		}

		@Override
		public int getCount() {
			return m_selectList.size();
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE marks every existing page as stale after notifyDataSetChanged, so all
			// pages are destroyed and recreated; without it a deleted image would stay on screen.
			return POSITION_NONE;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets its path and the screen size read in onCreate.
			m_windowsEditFragment = GalleryThumbnailsWindowsEditMomentFragment.create(m_selectList.get(position),GalleryThumbnailsWindowsEditActivity.this,m_screenWidth,m_screenHeight);
			m_windowsEditFragment.getImageTouchStatusiblle(new GalleryThumbnailsWindowsEditMomentFragment.ImageTouchStatusiblle() {
				@Override
				public void getImageTouchStatus(int highEventStatus) {
					// Status 666 toggles the top bar between VISIBLE and GONE; any other status is
					// ignored.
					switch (highEventStatus) {
					case 666:
						if(m_topLayout.getVisibility()==View.VISIBLE){
							m_topLayout.setVisibility(View.GONE);
						}else{
							m_topLayout.setVisibility(View.VISIBLE);
						}
						break;
					default:
						break;
					}
				}
			});
			return m_windowsEditFragment;
		}

	}
	
}
