/*
 * Lets the user pick images for a moment, either by browsing image folders or by taking a new
 * photo. onCreate starts a background MediaStore query that groups image paths by parent folder
 * name into m_mainMap, then signals m_handler. The handler rebuilds the grid as a blank camera
 * entry followed by one entry per folder. Tapping a folder opens
 * GalleryThumbnailsItemMomentActivity with that folder's paths and the current selection; its
 * result either refreshes the selection counts or ends this screen with the chosen paths. Tapping
 * the first entry launches the camera into a timestamped file, and a successful capture returns
 * that path appended to the selection.
 */
package com.obvonix.wowchat.ignore.moments.gallery;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.ignore.moments.Freepp;
import com.obvonix.wowchat.ignore.moments.base.BaseMomentActivity;
import com.obvonix.wowchat.ignore.moments.show.custom.GalleryThumbnailsItemBean;
import com.obvonix.wowchat.ignore.moments.show.custom.GalleryThumbnailsMainTakePhotoAdapter;
import com.obvonix.wowchat.ignore.moments.show.send.GalleryStringUtils;
import com.obvonix.wowchat.ignore.moments.util.FileUtil;
import com.obvonix.wowchat.ignore.moments.util.ImageAsyncLoader;
import com.obvonix.wowchat.ignore.moments.util.ImageResult;
import com.obvonix.wowchat.ignore.moments.util.SDCardUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class GalleryThumbnailsMainTakePgotoMomentActivity extends BaseMomentActivity implements AdapterView.OnItemClickListener,
		ImageAsyncLoader.ImageLoadedComplete, View.OnClickListener {

	private GridView m_mainGridView;
	private ImageView m_back;

	private GalleryThumbnailsMainTakePhotoAdapter m_galleryMainAdapter;
	/**
	 * Read from the item screen's result; true means selection is done and this screen should
	 * return as well.
	 */
	private boolean m_isFinish;
	private Cursor m_cursor;
	/**
	 * Maps folder name to image paths, newest first. Keys are only the parent directory's name, so
	 * two directories with the same name share one entry.
	 */
	private HashMap<String, ArrayList<String>> m_mainMap;
	/**
	 * Position 0 is always the camera entry, so grid position n lines up with list index n.
	 */
	private ArrayList<GalleryThumbnailsItemBean> m_imageList;
	/**
	 * Paths chosen so far. Passed to the item screen and replaced by the list it returns.
	 */
	private ArrayList<String> m_selectPath;
	/**
	 * Per-folder selection counts shown by the adapter, replaced by the map the item screen
	 * returns.
	 */
	private HashMap<String, Integer> m_selectCountMap;
	private static final int SCAN_OK = 1;
	/**
	 * Also serves as the request code for the folder screen.
	 */
	private static final int SCAN_THUMBNAILS = 2;
	private static final int INTENT_RESULT_TAKE_PHOTO = 3;
	/**
	 * Absolute path of the pending camera output file, or null when no capture is pending.
	 */
	private String m_takePhotoTempName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored so that a camera result arriving after the activity was recreated can still
		// find its file.
		if (savedInstanceState != null) {
			m_takePhotoTempName = savedInstanceState.getString("take_photo_temp_name");
		}
		setContentView(R.layout.gallery_thumbnails_main);
		m_mainGridView = (GridView) findViewById(R.id.grdview_gallery_main);
		m_back = (ImageView) findViewById(R.id.iv_gallery_back);
		m_mainMap = new HashMap<String, ArrayList<String>>();
		m_imageList = new ArrayList<GalleryThumbnailsItemBean>();
		m_selectPath = new ArrayList<String>();
		m_selectCountMap = new HashMap<String, Integer>();
		m_galleryMainAdapter = new GalleryThumbnailsMainTakePhotoAdapter(this, m_imageList, m_mainGridView,
				m_selectCountMap);
		m_mainGridView.setAdapter(m_galleryMainAdapter);
		// The scan runs off the main thread, and the grid stays empty until SCAN_OK arrives.
		getImages();
		m_mainGridView.setOnItemClickListener(this);
		m_back.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		ImageAsyncLoader.registerListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("take_photo_temp_name", m_takePhotoTempName);
	}

	private void getImages() {
		// 判断SD卡是否存在
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			new Thread(new Runnable() {

				@Override
				public void run() {
					m_mainMap.clear();
					// Sorting by date taken, newest first, makes the first path in each folder
					// list its newest image, which getImageList uses as the cover.
					m_cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null,
							null, MediaStore.Images.Media.DATE_TAKEN + " desc");
					if (m_cursor != null) {
						ArrayList<String> m_chileList = null;
						String m_fristName, m_path;
						while (m_cursor.moveToNext()) {
							m_path = m_cursor.getString(m_cursor
									.getColumnIndex(MediaStore.Images.Media.DATA));
							if (!TextUtils.isEmpty(m_path)) {
								// For example, /sdcard/DCIM/Camera/a.jpg is filed under "Camera".
								m_fristName = new File(m_path).getParentFile().getName();

								if (!m_mainMap.containsKey(m_fristName)) {
									m_chileList = new ArrayList<String>();
									m_chileList.add(m_path);
									m_mainMap.put(m_fristName, m_chileList);
								} else
									m_mainMap.get(m_fristName).add(m_path);
							}
						}
						m_cursor.close();
					}
					// Sent even when the cursor is null, so the camera entry still appears.
					m_handler.sendEmptyMessage(SCAN_OK);
				}

			}).start();
		}
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs where the
	 * adapter may be updated.
	 */
	private Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCAN_OK:
				m_imageList.clear();
				// The empty bean at position 0 is the camera entry that onItemClick checks for.
				GalleryThumbnailsItemBean galleryThumbnailsItemBean = new GalleryThumbnailsItemBean();
				m_imageList.add(galleryThumbnailsItemBean);
				m_imageList.addAll(getImageList(m_mainMap));
				m_galleryMainAdapter.setDataList(m_imageList);
				m_galleryMainAdapter.notifyDataSetChanged();
				break;

			}
		}
	};

	/**
	 * Builds one bean per folder holding its name, image count and first path. The order follows
	 * HashMap iteration, not dates. Each list holds at least one path because the scan creates it
	 * with one, so get(0) has an element.
	 */
	public ArrayList<GalleryThumbnailsItemBean> getImageList(HashMap<String, ArrayList<String>> folderMap) {
		ArrayList<GalleryThumbnailsItemBean> list = new ArrayList<GalleryThumbnailsItemBean>();
		if (folderMap.size() == 0)
			return list;
		Iterator<Map.Entry<String, ArrayList<String>>> it = folderMap.entrySet().iterator();
		Map.Entry<String, ArrayList<String>> entry;
		GalleryThumbnailsItemBean galleryItemBean;
		ArrayList<String> value;
		while (it.hasNext()) {
			entry = it.next();
			galleryItemBean = new GalleryThumbnailsItemBean();
			String keyString = entry.getKey();
			value = entry.getValue();
			galleryItemBean.setFolderName(keyString);
			galleryItemBean.setImageCount(value.size());
			galleryItemBean.setFirstImagePath(value.get(0));
			list.add(galleryItemBean);
		}
		return list;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sets the shared config's selection max to 0 and selection type to false whenever this
		// screen is destroyed.
		Freepp.getConfig().put("key.gallery.select.max", 0);
		Freepp.getConfig().put("key.gallery.select.type", false);

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// 第一项为拍照入口
		if (arg2 == 0) {
			FileUtil.createDirectory(SDCardUtil.IMAGE_PATH);
			// The assignment stores the path, of the form IMAGE_PATH + "takephoto_<millis>.jpg",
			// so onActivityResult can find the captured file.
			File image = new File(m_takePhotoTempName = String.format(Locale.US, "%stakephoto_%d.jpg",
					SDCardUtil.IMAGE_PATH, System.currentTimeMillis()));
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri imageUri = Uri.fromFile(image);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, INTENT_RESULT_TAKE_PHOTO);
		} else {

			// Uses arg2 directly as the m_imageList index, which lines up because the camera bean
			// occupies index 0.
			ArrayList<String> childList = m_mainMap.get(m_imageList.get(arg2).getFolderName());
			Intent intent = new Intent(this, GalleryThumbnailsItemMomentActivity.class);
			intent.putStringArrayListExtra(GalleryStringUtils.GALLERY_FOLDER_DATA, childList);
			intent.putStringArrayListExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_LIST, m_selectPath);
			intent.putExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_MAP, m_selectCountMap);
	
			startActivityForResult(intent, SCAN_THUMBNAILS);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is RESULT_OK; a cancelled folder screen or camera leaves the state unchanged.
		if (SCAN_THUMBNAILS == requestCode && resultCode == -1) {
			m_isFinish = data.getBooleanExtra(GalleryStringUtils.GALLERY_FINISH_ACTIVITY, false);
			m_selectPath = data.getStringArrayListExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_LIST);
			m_selectCountMap = (HashMap<String, Integer>) data
					.getSerializableExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_MAP);
			if (m_isFinish) {
				// Adds the selection to this activity's own launch intent and returns it, so the
				// caller receives the chosen paths.
				getIntent().putStringArrayListExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_LIST, m_selectPath);
				setResult(-1, getIntent());

				finish();
			} else {
				m_selectCountMap = (HashMap<String, Integer>) data
						.getSerializableExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_MAP);
				// Refreshes the grid's per-folder counts when the user came back without
				// finishing.
				m_galleryMainAdapter.setDataMap(m_selectCountMap);
				m_galleryMainAdapter.notifyDataSetChanged();
			}
		} else if (INTENT_RESULT_TAKE_PHOTO == requestCode && resultCode == -1) {
			String path = m_takePhotoTempName;
			// Cleared before finishing so no stale capture path is saved.
			m_takePhotoTempName = null;
			// The new photo joins any paths chosen earlier, for example two selected paths become
			// three.
			m_selectPath.add(path);
			getIntent().putStringArrayListExtra(GalleryStringUtils.GALLERY_THUMBNAILS_SELECT_LIST, m_selectPath);
			setResult(-1, getIntent());
			finish();

		}
	}

	@Override
	public void onLoadImageComplete(ImageResult result) {
		if (result.type == 510) {
			// Cells are found by a tag equal to the load key. A cell now showing a different image
			// won't match and is skipped.
			ImageView m_imageView = (ImageView) m_mainGridView.findViewWithTag(result.key);
			if (m_imageView != null) {
				if (result != null && result.resource != null) {
					m_imageView.setImageDrawable(result.resource);
				} else {
					// A load with no drawable shows the error background instead.
					m_imageView.setBackgroundResource(R.drawable.gallery_image_error_main);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_gallery_back:

			// No result is set here, so the caller receives a cancel.
			finish();

			break;

		default:
			break;
		}
	}

}
