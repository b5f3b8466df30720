/*
 * Shows the images of one folder in a grid. The user picks either up to a configured maximum, or a
 * single image that returns at once, and each pick is mirrored in a horizontal strip of thumbnails
 * at the bottom. m_selectPath is the ordered selection shared with the calling screen and with the
 * two viewer screens, and m_selectCountMap holds a per-folder pick count. Both arrive in the
 * launching intent and travel out again in results. m_selectedPhotos, m_selectView and
 * m_selectImageView describe only the strip entries built here, and onActivityResult rebuilds them
 * whenever a viewer returns. Every exit writes the list, a finish flag and (except on
 * viewer-driven finishes) the map back into getIntent() with RESULT_OK. Thumbnails are read from
 * ImageAsyncLoader's cache; late loads arrive through onLoadImageComplete after onResume registers
 * the listener.
 */
package com.obvonix.wowchat.ignore.moments.gallery;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.ignore.moments.Freepp;
import com.obvonix.wowchat.ignore.moments.base.BaseMomentActivity;
import com.obvonix.wowchat.ignore.moments.show.custom.GalleryThumbnailsItemAdapter;
import com.obvonix.wowchat.ignore.moments.show.custom.GalleryThumbnailsItemImageView;
import com.obvonix.wowchat.ignore.moments.show.send.GalleryStringUtils;
import com.obvonix.wowchat.ignore.moments.util.ImageAsyncLoader;
import com.obvonix.wowchat.ignore.moments.util.ImageRequest;
import com.obvonix.wowchat.ignore.moments.util.ImageResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 文件夹下每一张图片类
 */
public class GalleryThumbnailsItemMomentActivity extends BaseMomentActivity implements View.OnClickListener, ImageAsyncLoader.ImageLoadedComplete {
	
	private ImageView m_back;
	private TextView m_commit; // 可发照片
	private TextView m_total; // 可发图片总数
	private TextView m_sign;
	private TextView m_title; // 相册标题
	private HorizontalScrollView m_bottomScroll; // 底部滑动View
	private GridView m_childGridView; // 每个文件夹下图片
	/**
	 * Replaced in onCreate by the GALLERY_FOLDER_DATA extra; its first element's parent directory
	 * gives m_folderName.
	 */
	private ArrayList<String> m_childPathList; // 文件夹下图片集合

	private RelativeLayout m_layoutCommit; // 可点击决定
	private RelativeLayout m_selectBottom; // 底部选择框
	private LinearLayout m_selectImage; // 选择图片
	private TextView m_selectCount; // 已选图片数量
	private String m_folderName;

	private AlertDialog m_alertDialog;

	/**
	 * Ordered selection across all folders, not just this one; its size feeds the counter and is
	 * compared with m_selectMax. onActivityResult reassigns it to the list a viewer returns.
	 */
	private ArrayList<String> m_selectPath; // 接受传递的选中的图片地址
	/**
	 * Paths that have a strip entry in this screen. The same list object goes to the adapter and
	 * is only cleared and refilled, never reassigned, so the adapter keeps seeing current
	 * contents.
	 */
	private ArrayList<String> m_selectedPhotos; // 用来保存选中的图片地址
	/**
	 * Keyed by folder name. setCheckBox adds one, removePath subtracts one but never goes below
	 * zero.
	 */
	private HashMap<String, Integer> m_selectCountMap; // 各文件夹内选中图片数量
	/**
	 * Strip entry per path; removePath uses it to find the view to detach, and the checkbox
	 * listener uses it as a membership test.
	 */
	private HashMap<String, View> m_selectView;

	private GalleryThumbnailsItemAdapter m_galleryChildAdapter;
	/**
	 * The image view inside each strip entry, so type 511 load results can be routed by path.
	 */
	private HashMap<String, ImageView> m_selectImageView;
	/**
	 * Request code for the whole-folder viewer opened from a grid tap.
	 */
	public static int GALLERY_CHILD_DETIAL = 1; // 文件夹内图片信息（返回显示点选图片 ）
	/**
	 * Request code for the selection viewer opened from a strip thumbnail.
	 */
	public static int GALLERY_CHILD_SHOW = 2; // 选择图片信息（查看点选图片）
	private int m_selectMax; // 最多选择图片数量

	/**
	 * Requested decode size for strip thumbnails, passed as imageWidth and imageHeight (52 by 52).
	 */
	private Point m_point; // 底部选择图片展示大小
	/**
	 * Index in m_selectPath of the strip thumbnail last tapped, sent as GALLERY_THUMBNAILS_NO.
	 */
	private int m_selectNo = 0; // 预览图片时的位置
	private boolean m_isSelect; // 上一界面图片是否已经选择
	private boolean m_isFinish; // 是否结束本页面
	private boolean m_selectType; // 是否单选
	private Integer m_selectPicture; // 当前文件夹内选中的图片数量
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_thumbnails_item);
        
	    m_childGridView = (GridView) findViewById(R.id.grdview_gallery_child);
	    m_selectImage = (LinearLayout) findViewById(R.id.lv_gallery_image_select);
	    m_bottomScroll = (HorizontalScrollView) findViewById(R.id.scilVi_gallery_bottom);
	    m_selectCount = (TextView) findViewById(R.id.tv_gallery_count);

	    m_layoutCommit = (RelativeLayout) findViewById(R.id.layout_gallery_commit);
	    m_back = (ImageView) findViewById(R.id.iv_gallery_back);
	    m_commit = (TextView) findViewById(R.id.tv_gallery_commit);
	    m_total = (TextView) findViewById(R.id.tv_gallery_total);
	    m_sign = (TextView) findViewById(R.id.tv_gallery_sign);
	    m_title = (TextView) findViewById(R.id.tv_gallery_title);
	    m_selectBottom = (RelativeLayout) findViewById(R.id.rv_gallery_bottom);
	    m_childPathList = new ArrayList<String>();
	    m_selectedPhotos = new ArrayList<String>();
	    
	    m_selectView = new HashMap<String, View>();
	    m_selectImageView = new HashMap<String, ImageView>();
	    m_selectPath = new ArrayList<String>();
	    m_selectCountMap = new HashMap<String, Integer>();
	    m_point = new Point(52, 52);
	    
	    // An absent extra keeps the empty list made above, so m_selectPath is never null here.
	    if (getIntent().getStringArrayListExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_LIST) != null) {
	      m_selectPath = getIntent().getStringArrayListExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_LIST);
	    }
	    
	    m_childPathList = getIntent().getStringArrayListExtra(GalleryStringUtils.GALLERY_FOLDER_DATA);
	    if ((HashMap<String, Integer>) getIntent().getSerializableExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_MAP) != null) {
	      m_selectCountMap = (HashMap<String, Integer>) getIntent().getSerializableExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_MAP);
	    }
	    
	    // Falls back to 9 when the config has no entry; m_total shows this number.
	    m_selectMax = Freepp.getConfig().getInt("key.gallery.select.max", 9);
	    m_selectType = Freepp.getConfig().getBoolean("key.gallery.select.type", false);
	    
	    // In single-select mode the strip is hidden, because a grid tap returns immediately.
	    if (m_selectType) {
	      m_selectBottom.setVisibility(View.GONE);
	    }
	    else {
	      m_selectBottom.setVisibility(View.VISIBLE);
	    }
	    
	    // 最多选择图片数量
	    m_total.setText(String.valueOf(m_selectMax));
	    // 已选图片数量
	    m_selectCount.setText(String.valueOf(m_selectPath.size()));
	    
	    // 当前所选文件夹名称
	    if (m_childPathList != null && m_childPathList.size() > 0) {
	      // The folder name is the parent directory of the first image, e.g.
	      // "/sdcard/DCIM/Camera/a.jpg" gives "Camera". With a null or empty list it stays null,
	      // and the map lookup below then uses a null key, which HashMap allows.
	      m_folderName = new File(m_childPathList.get(0)).getParentFile().getName();
	    }
	    // 设置当前显示文件夹名称
	    m_title.setText(m_folderName);
	    // 当前文件夹内选中的图片数量
	    m_selectPicture = m_selectCountMap.get(m_folderName);
	    // A folder missing from the map counts as zero picks.
	    if (m_selectPicture == null) {
	      m_selectPicture = 0;
	    }
	    // Rebuilds the strip for selections carried in from earlier screens. setSelectPicture
	    // leaves m_selectPath alone, because these paths are already in it.
	    if (m_selectPath.size() > 0) {
	      for (int i = 0; i < m_selectPath.size(); i++) {
	        // 展示选中图片
	        setSelectPicture(m_selectPath.get(i));
	      }
	    }
	    else {
	      changeCommitStatus(false);
	    }
	    
	    // Built after the strip, so m_selectedPhotos is already filled when the adapter receives
	    // it.
	    m_galleryChildAdapter = new GalleryThumbnailsItemAdapter(this, m_childPathList, m_childGridView, m_selectedPhotos, m_selectType);
	    m_childGridView.setAdapter(m_galleryChildAdapter);
	    m_galleryChildAdapter.setOnCheckBoxItemClickListener(new GalleryThumbnailsItemAdapter.OnCheckBoxItemClickListenerible() {
	      @Override
	      public void onCheckBoxItemClick(CheckBox view, String path, boolean isCheck) {
	        // Cap reached and the user checks a box. For example, with max 9 and 9 picks, checking
	        // a new path unchecks it and shows the limit dialog. Checking a path that is already
	        // selected changes nothing.
	        if (m_selectPath.size() >= m_selectMax && isCheck == true) {
	          // 当前文件夹已选中路径与临时集合中均不存在当前选中图片
	          if ((m_selectView.containsKey(path) && m_selectedPhotos.contains(path)) || m_selectPath.contains(path)) {
	          }
	          else {
	            view.setChecked(false);
	            // 展示提示对话框
	            showDialog();
	          }
	        }
	        else {
	          // Below the cap, a check adds a strip entry only if the path has none yet. An
	          // uncheck removes only when both the strip map and m_selectedPhotos hold the path.
	          if (isCheck == true) {
	            // 当前文件夹不包含图片且选择图片集合中不存在图片
	            if (m_selectView.containsKey(path) || m_selectedPhotos.contains(path)) {
	            }
	            else {
	              setCheckBox(path);
	            }
	          }
	          else {
	            // 当前文件夹已包含图片且选择图片集合中存在图片
	            if (m_selectView.containsKey(path) && m_selectedPhotos.contains(path)) {
	              // 移除底部已选图片
	              removePath(path);
	            }
	          }
	        }
	      }
	    });
	    m_galleryChildAdapter.setOnImageViewItemClickListener(new GalleryThumbnailsItemAdapter.OnImageViewItemClickListenerible() {
	      @Override
	      public void onImageViewItemClick(GalleryThumbnailsItemImageView view, String path, int localPosition) {
	        // Single-select: appends the tapped path, records its grid position in the count map
	        // under the path as key, and returns at once with the finish flag set.
	        if (m_selectType) {
	          m_selectPath.add(path);
	          m_selectCountMap.put(path, localPosition);
	          getIntent().putStringArrayListExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_LIST, m_selectPath);
	          getIntent().putExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_MAP, m_selectCountMap);
	          getIntent().putExtra(GalleryStringUtils.GALLERY_FINISH_ACTIVITY, true);
	          setResult(RESULT_OK, getIntent());
	          finish();
	        }
	        else {
	          // 当前已选图片集合中是否存在该图片
	          if (m_selectView.containsKey(path)) {
	            // Tells the viewer whether the tapped image is already in the strip.
	            m_isSelect = true;
	          }
	          else {
	            m_isSelect = false;
	          }
	          // Opens the whole-folder viewer at the tapped position with the folder list, the
	          // selection and the map; its answer arrives under GALLERY_CHILD_DETIAL.
	          Intent m_intent = new Intent(GalleryThumbnailsItemMomentActivity.this, GalleryThumbnailsWindowsAllActivity.class);
	          m_intent.putExtra(GalleryStringUtils.GALLERY_THUMBNAILS_NO, localPosition);
	          m_intent.putExtra(GalleryStringUtils.GALLERY_THUMBNAILS_FOLDER, m_folderName);
	          m_intent.putExtra(GalleryStringUtils.GALLERY_THUMBNAILS_PATH, path);
	          // 当前图片是否已选中
	          m_intent.putExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT, m_isSelect);
	          // 被选中路径集合
	          m_intent.putStringArrayListExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_LIST, m_selectPath);
	          // 本文件夹内所有图片路径集合
	          m_intent.putExtra(GalleryStringUtils.GALLERY_THUMBNAILS_LIST, m_childPathList);
	          // 各文件夹内选中图片数量
	          m_intent.putExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_MAP, m_selectCountMap);
	          startActivityForResult(m_intent, GALLERY_CHILD_DETIAL);
	        }
	      }
	    });
	    
	    // Both controls share onClick below, which tells them apart by identity.
	    m_layoutCommit.setOnClickListener(this);
	    m_back.setOnClickListener(this);
    }
	
	// 事件处理
	@Override
	public void onClick(View v) {
	    // Commit does nothing while the selection is empty; otherwise it returns with the finish
	    // flag true.
	    if (v == m_layoutCommit) {
	      if (m_selectPath.size() > 0) {
	        getIntent().putStringArrayListExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_LIST, m_selectPath);
	        getIntent().putExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_MAP, m_selectCountMap);
	        getIntent().putExtra(GalleryStringUtils.GALLERY_FINISH_ACTIVITY, true);
	        setResult(RESULT_OK, getIntent());
	        finish();
	      }
	    }
	    else if (v == m_back) {
	      // Back returns the current selection with the flag false, so the caller gets the picks
	      // but is not told to close.
	      getIntent().putStringArrayListExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_LIST, m_selectPath);
	      getIntent().putExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_MAP, m_selectCountMap);
	      getIntent().putExtra(GalleryStringUtils.GALLERY_FINISH_ACTIVITY, false);
	      setResult(RESULT_OK, getIntent());
	      finish();
	    }
	}
	  
	// 从图片查看界面返回
	@Override
	protected void onActivityResult (int requestCode,int resultCode,Intent intent){
	    // Both request codes follow the same pattern: adopt the viewer's list and map, then either
	    // finish or rebuild the strip from them.
	    super.onActivityResult(requestCode, resultCode, intent);
	    // 文件夹内图片信息（返回显示点选图片 ）
	    if (GALLERY_CHILD_DETIAL == requestCode && resultCode == RESULT_OK) {
	      // 是否需求结束本页面
	      m_isFinish = intent.getBooleanExtra(GalleryStringUtils.GALLERY_FINISH_ACTIVITY, false);
	      // The returned list and map replace the local ones wholesale, so picks made in the
	      // viewer override what this screen held.
	      m_selectPath = intent.getStringArrayListExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_LIST);
	      m_selectCountMap = (HashMap<String, Integer>) intent.getSerializableExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_MAP);
        // When the viewer asks to finish, the flag is passed on and this screen closes too.
        if (m_isFinish) {
          getIntent().putStringArrayListExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_LIST, m_selectPath);
          getIntent().putExtra(GalleryStringUtils.GALLERY_FINISH_ACTIVITY, true);
          setResult(RESULT_OK, getIntent());
          finish();
        }
        else {
          // All four strip structures are emptied before the rebuild, so entries removed in the
          // viewer do not linger; the rebuilt order follows m_selectPath.
          m_selectImage.removeAllViews();
          m_selectedPhotos.clear();
          m_selectView.clear();
          m_selectImageView.clear();
          if (m_selectPath.size() != 0) {
            changeCommitStatus(true);
            for (int i = 0; i < m_selectPath.size(); i++) {
              final String path = m_selectPath.get(i);
              View m_view = LayoutInflater.from(this).inflate(R.layout.gallery_choose_layout, m_selectImage, false);
              final ImageView m_choose = (ImageView) m_view.findViewById(R.id.iv_choose);
              final ImageView m_cover = (ImageView) m_view.findViewById(R.id.iv_choose_cover);
              // Shows the press overlay on down and hides it on up or cancel. Returning false
              // leaves the event unconsumed, so the click listener still fires.
              m_view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                  if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                    m_cover.setVisibility(View.VISIBLE);
                  }
                  else if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    m_cover.setVisibility(View.GONE);
                  }
                  else if (arg1.getAction() == MotionEvent.ACTION_CANCEL) {
                    m_cover.setVisibility(View.GONE);
                  }
                  return false;
                }
              });
              m_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                  // The index is looked up at click time rather than captured, because
                  // m_selectPath may have been reordered or shrunk since the entry was built.
                  for (int i = 0; i < m_selectPath.size(); i++) {
                    if (path.equals(m_selectPath.get(i).toString())) {
                      m_selectNo = i;
                      break;
                    }
                  }
                  Intent m_intent = new Intent(GalleryThumbnailsItemMomentActivity.this, GalleryThumbnailsWindowsActivity.class);
                  m_intent.putExtra(GalleryStringUtils.GALLERY_THUMBNAILS_NO, m_selectNo);
                  m_intent.putStringArrayListExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_LIST, m_selectPath);
                  m_intent.putExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_MAP, m_selectCountMap);
                  startActivityForResult(m_intent, GALLERY_CHILD_SHOW);
                }
              });
              m_selectImage.addView(m_view);
              m_selectedPhotos.add(path);
              m_selectView.put(path, m_view);
              m_selectImageView.put(path, m_choose);
              // Sets the cached thumbnail or a placeholder now; a later 511 result can replace it.
              loadItemImage(path, m_choose, m_point);
            }
          }
          else {
            changeCommitStatus(false);
          }
        }
	    }
	    // 选择图片信息（查看点选图片）
	    else if (GALLERY_CHILD_SHOW == requestCode && resultCode == RESULT_OK) {
	      // 是否需求结束本页面
	      m_isFinish = intent.getBooleanExtra(GalleryStringUtils.GALLERY_FINISH_ACTIVITY, false);
	      // Same handling as the branch above, for results from the selection viewer.
	      m_selectPath = intent.getStringArrayListExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_LIST);
	      m_selectCountMap = (HashMap<String, Integer>) intent.getSerializableExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_MAP);
	      if (m_isFinish) {
	        getIntent().putStringArrayListExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_LIST, m_selectPath);
	        getIntent().putExtra(GalleryStringUtils.GALLERY_FINISH_ACTIVITY, true);
	        setResult(RESULT_OK, getIntent());
	        finish();
	      }
	      else {
	        // Same rebuild as above. The size test (> 0 here, != 0 above) gives the same outcome,
	        // since size is never negative.
	        m_selectImage.removeAllViews();
	        m_selectedPhotos.clear();
	        m_selectView.clear();
	        m_selectImageView.clear();
	        if (m_selectPath.size() > 0) {
	          changeCommitStatus(true);
	          for (int i = 0; i < m_selectPath.size(); i++) {
	            final String path = m_selectPath.get(i);
	            View m_view = LayoutInflater.from(this).inflate(R.layout.gallery_choose_layout, m_selectImage, false);
	            final ImageView m_choose = (ImageView) m_view.findViewById(R.id.iv_choose);
	            final ImageView m_cover = (ImageView) m_view.findViewById(R.id.iv_choose_cover);
	            m_view.setOnTouchListener(new View.OnTouchListener() {
	              @Override
	              public boolean onTouch(View arg0, MotionEvent arg1) {
	                if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
	                  m_cover.setVisibility(View.VISIBLE);
	                }
	                else if (arg1.getAction() == MotionEvent.ACTION_UP) {
	                  m_cover.setVisibility(View.GONE);
	                }
	                else if (arg1.getAction() == MotionEvent.ACTION_CANCEL) {
                    m_cover.setVisibility(View.GONE);
                  }
	                return false;
	              }
	            });
	            m_view.setOnClickListener(new View.OnClickListener() {
	              @Override
	              public void onClick(View arg0) {
	                for (int i = 0; i < m_selectPath.size(); i++) {
	                  if (path.equals(m_selectPath.get(i).toString())) {
	                    m_selectNo = i;
	                    break;
	                  }
	                }
	                Intent m_intent = new Intent(GalleryThumbnailsItemMomentActivity.this, GalleryThumbnailsWindowsActivity.class);
	                m_intent.putExtra(GalleryStringUtils.GALLERY_THUMBNAILS_NO, m_selectNo);
	                m_intent.putStringArrayListExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_LIST, m_selectPath);
	                m_intent.putExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_MAP, m_selectCountMap);
	                startActivityForResult(m_intent, GALLERY_CHILD_SHOW);
	              }
	            });
	            m_selectImage.addView(m_view);
	            m_selectedPhotos.add(path);
	            m_selectView.put(path, m_view);
	            m_selectImageView.put(path, m_choose);
	            loadItemImage(path, m_choose, m_point);
	          }
	        }
	        else {
	          changeCommitStatus(false);
	        }
	      }
	    }
	    // 选中图片数
	    m_selectCount.setText(String.valueOf(m_selectPath.size()));
	    // Redraws the grid against the refilled m_selectedPhotos. This and the counter update run
	    // for every result, including cancelled ones.
	    if (m_galleryChildAdapter != null) {
	      m_galleryChildAdapter.notifyDataSetChanged();
	    }
  }

	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	}
	  
	@Override
	public void onBackPressed() {
	    // The system back key behaves exactly like the back icon: selection returned, finish flag
	    // false.
	    getIntent().putStringArrayListExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_LIST, m_selectPath);
	    getIntent().putExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_MAP, m_selectCountMap);
	    getIntent().putExtra(GalleryStringUtils.GALLERY_FINISH_ACTIVITY, false);
	    setResult(RESULT_OK, getIntent());
	    finish();
	}
	  
	// 底部选择图片展示图片（从中央点选）
	private void setCheckBox(final String path) {
      // Called only for a newly checked grid path that has no strip entry yet; it appends the
      // entry and, if needed, the selection.
      changeCommitStatus(true);
      View m_view = LayoutInflater.from(this).inflate(R.layout.gallery_choose_layout, m_selectImage, false);
      final ImageView m_choose = (ImageView) m_view.findViewById(R.id.iv_choose);
      final ImageView m_cover = (ImageView) m_view.findViewById(R.id.iv_choose_cover);
      m_view.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View arg0, MotionEvent arg1) {
          if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
            m_cover.setVisibility(View.VISIBLE);
          }
          else if (arg1.getAction() == MotionEvent.ACTION_UP) {
            m_cover.setVisibility(View.GONE);
          }
          else if (arg1.getAction() == MotionEvent.ACTION_CANCEL) {
            m_cover.setVisibility(View.GONE);
          }
          return false;
        }
      });
      m_selectImage.addView(m_view);
      // 底部选择图片滑动重置
      m_choose.postDelayed(new Runnable() {
        @Override
        public void run() {
          // The 100 ms delay lets the strip measure the new child. off is content width minus
          // viewport width; e.g. 600 px of thumbnails in a 400 px view scrolls to 200, bringing
          // the newest thumbnail into view.
          int off = m_selectImage.getMeasuredWidth() - m_bottomScroll.getWidth();
          if (off > 0) {
            m_bottomScroll.smoothScrollTo(off, 0);
          }
        }
      }, 100);
      m_view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
          for (int i = 0; i < m_selectPath.size(); i++) {
              if (path.equals(m_selectPath.get(i).toString())) {
                m_selectNo = i;
                break;
              }
          }
          Intent m_intent = new Intent(GalleryThumbnailsItemMomentActivity.this, GalleryThumbnailsWindowsActivity.class);
          m_intent.putExtra(GalleryStringUtils.GALLERY_THUMBNAILS_NO, m_selectNo);
          m_intent.putStringArrayListExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_LIST, m_selectPath);
          m_intent.putExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_MAP, m_selectCountMap);
          startActivityForResult(m_intent, GALLERY_CHILD_SHOW);
        }
      });
      m_selectedPhotos.add(path);
      m_selectView.put(path, m_view);
      m_selectImageView.put(path, m_choose);
      // The guard keeps m_selectPath free of duplicates, and the folder count rises only for a
      // genuinely new pick, e.g. a missing entry becomes 1.
      if (m_selectPath.contains(path) == false) {
        m_selectPath.add(path);
        // 展示被选中图片数量
        m_selectCount.setText(String.valueOf(m_selectPath.size()));
        // 当前文件夹内被选中图片数量
        Integer m_selectCounts = m_selectCountMap.get(m_folderName);
        if (m_selectCounts == null) {
          m_selectCounts = 0;
        }
        m_selectCountMap.put(m_folderName, m_selectCounts + 1);
      }
      loadItemImage(path, m_choose, m_point);
	}
	  
	// 底部展示已经选中的图片
	private void setSelectPicture(final String path) {
      // Builds the same strip entry as setCheckBox but leaves m_selectPath, the counter and the
      // folder count alone; it is only used to display picks that already exist.
      changeCommitStatus(true);
      View m_view = LayoutInflater.from(this).inflate(R.layout.gallery_choose_layout, m_selectImage, false);
      final ImageView m_choose = (ImageView) m_view.findViewById(R.id.iv_choose);
      final ImageView m_cover = (ImageView) m_view.findViewById(R.id.iv_choose_cover);
      m_view.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View arg0, MotionEvent arg1) {
          if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
            m_cover.setVisibility(View.VISIBLE);
          }
          else if (arg1.getAction() == MotionEvent.ACTION_UP) {
            m_cover.setVisibility(View.GONE);
          }
          else if (arg1.getAction() == MotionEvent.ACTION_CANCEL) {
            m_cover.setVisibility(View.GONE);
          }
          return false;
        }
      });
      m_view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          for (int i = 0; i < m_selectPath.size(); i++) {
            if (path.equals(m_selectPath.get(i).toString())) {
              m_selectNo = i;
              break;
            }
          }
          Intent m_intent = new Intent(GalleryThumbnailsItemMomentActivity.this, GalleryThumbnailsWindowsActivity.class);
          m_intent.putExtra(GalleryStringUtils.GALLERY_THUMBNAILS_NO, m_selectNo);
          m_intent.putStringArrayListExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_LIST, m_selectPath);
          m_intent.putExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_MAP, m_selectCountMap);
          startActivityForResult(m_intent, GALLERY_CHILD_SHOW);
        }
      });
      m_selectImage.addView(m_view);
      m_selectedPhotos.add(path);
      m_selectView.put(path, m_view);
      m_selectImageView.put(path, m_choose);
      // 底部选择图片滑动重置
      m_choose.postDelayed(new Runnable() {
        @Override
        public void run() {
          int off = m_selectImage.getMeasuredWidth() - m_bottomScroll.getWidth();
          if (off > 0) {
            m_bottomScroll.smoothScrollTo(off, 0);
          }
        }
      }, 100);
      // Loaded last, after the entry is registered in m_selectImageView, so an async result for
      // this path can find its view.
      loadItemImage(path, m_choose, m_point);
	}
	  
	// 展示对话框
	private void showDialog() {
	    // The message is two string resources with m_selectMax between them. The dialog cannot be
	    // cancelled, so only the OK button closes it; its listener is empty because the button
	    // dismisses by default.
	    View contentView = LayoutInflater.from(this).inflate(R.layout.gallery_dialog_content_message, null);
	    TextView messageText = (TextView) contentView.findViewById(R.id.tv_gallerydialog_message);
	    messageText.setText(getString(R.string.GALLERY_SELECT_DIALOG_TOP) + String.valueOf(m_selectMax) + getString(R.string.GALLERY_SELECT_DIALOG_BOTTOM));
	    m_alertDialog = new AlertDialog.Builder(this).setView(contentView).setCancelable(false).setPositiveButton(R.string.GALLERY_SELECT_OK, new DialogInterface.OnClickListener() {
		  @Override
		  public void onClick(DialogInterface dialog, int which) {
		  }
		}).create();
		m_alertDialog.show();
	}
	  
	// 移除已经选中图片
	private boolean removePath(String path) {
	    // Only paths with a strip entry in this screen are removed; returns false otherwise and
	    // changes nothing.
	    if (m_selectView.containsKey(path)) {
	      m_selectImage.removeView(m_selectView.get(path));
	      m_selectView.remove(path);
	      m_selectImageView.remove(path);
	      // Each list loses one occurrence of the path; see removeOneData.
	      removeOneData(m_selectedPhotos, path);
	      removeOneData(m_selectPath, path);
	      // 展示图片数量
	      m_selectCount.setText(String.valueOf(m_selectPath.size()));

	      // 文件夹内被选中图片数
	      Integer m_selectCounts = m_selectCountMap.get(m_folderName);
	      if (m_selectCounts == null) {
	        m_selectCounts = 0;
	      }
	      // The folder count never drops below zero: 0 stays 0, 3 becomes 2.
	      if (m_selectCounts == 0) {
	        m_selectCountMap.put(m_folderName, m_selectCounts);
	      }
	      else {
	        m_selectCountMap.put(m_folderName, m_selectCounts - 1);
	      }

	      // Greys out the commit area once nothing is selected anywhere.
	      if (m_selectPath.size() == 0) {
	        changeCommitStatus(false);
	      }

	      return true;
	    }
	    return false;
    }
	  
	// 移除图片
    private void removeOneData(ArrayList<String> paths, String path) {
      // Removes only the first element equal to path; the break stops the loop before shifted
      // indices are visited.
      for (int i = 0; i < paths.size(); i++) {
        if (paths.get(i).equals(path)) {
          paths.remove(i);
          break;
        }
      }
  }

    @Override
    protected void onResume() {
      super.onResume();
      // Registration happens on every resume, so load results reach onLoadImageComplete while the
      // screen is active.
      ImageAsyncLoader.registerListener(this);
    }

    @Override
    public void onLoadImageComplete(ImageResult result) {
      // 510: 文件夹内图片, 511: 底部已选图片
      if (result.type == 510) {
        // Type 510 results belong to grid cells, found by the key used as view tag. If the cell is
        // not on screen, no view is found and the result is dropped; a failed load shows the error
        // drawable.
        ImageView m_imageView = (ImageView) m_childGridView.findViewWithTag(result.key);
        if (m_imageView != null) {
          if (result != null && result.resource != null) {
            m_imageView.setImageDrawable(result.resource);
          }
          else {
            m_imageView.setImageResource(R.drawable.gallery_image_error_item);
          }
        }
      }
      else if (result.type == 511) {
        // Type 511 results belong to strip thumbnails, looked up by path. A failed load is
        // ignored, leaving whatever loadItemImage set.
        if (result != null && result.resource != null) {
          ImageView m_imageView = m_selectImageView.get(result.key);
          if (m_imageView != null) {
            m_imageView.setImageDrawable(result.resource);
          }
        }
      }
    }
    
    // 显示图片
    private void loadItemImage(String key, ImageView imageView, Point point) {
      // Queries the loader's cache synchronously as a 511 request at m_point's size. A hit is
      // shown at once; a miss shows the error placeholder, which a later 511 result for this key
      // replaces.
      ImageRequest req = new ImageRequest();
      req.type = 511;
      req.key = key;
      req.imageWidth = point.x;
      req.imageHeight = point.y;
      req.isReload = false;
      ImageResult tempResult = ImageAsyncLoader.sendPendingRequestQuryCache(req);
      if (tempResult != null && tempResult.resource != null) {
        imageView.setImageDrawable(tempResult.resource);
      }
      else {
        imageView.setImageResource(R.drawable.gallery_image_error_item);
      }
    }

    // 更改完成按钮状态
	private void changeCommitStatus(boolean status) {
      // Changes only colours and background. The commit area stays clickable either way, and
      // onClick checks the selection size itself.
      if (status) {
        m_layoutCommit.setBackgroundResource(R.drawable.bg_gallery_commit);
        m_commit.setTextColor(this.getResources().getColor(R.color.argb_ffffffff));
        m_total.setTextColor(this.getResources().getColor(R.color.argb_ffffffff));
        m_sign.setTextColor(this.getResources().getColor(R.color.argb_ffffffff));
        m_selectCount.setTextColor(this.getResources().getColor(R.color.argb_ffffffff));
      }
      else {
        m_layoutCommit.setBackgroundResource(R.drawable.bg_gallery_commit_null);
        m_commit.setTextColor(this.getResources().getColor(R.color.argb_ff8a9e85));
        m_total.setTextColor(this.getResources().getColor(R.color.argb_ff8a9e85));
        m_sign.setTextColor(this.getResources().getColor(R.color.argb_ff8a9e85));
        m_selectCount.setTextColor(this.getResources().getColor(R.color.argb_ff8a9e85));
      }
	}
}
