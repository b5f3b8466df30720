/*
 * Shows images in a grid from one of two Intent inputs passed through IntentObjectPool. A
 * non-empty ALL_IMAGE File array puts absolute paths straight into MyAdapter. Otherwise the
 * ImageFloder under IMAGE_FLODER gives a directory, whose files are sorted by modification time
 * and filtered by extension. In that branch mImgs receives bare file names, and the adapter also
 * gets the directory path.
 */
package com.obvonix.wowchat.file.activity;

import android.os.Bundle;
import android.widget.GridView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.controller.BaseActivity;
import com.obvonix.wowchat.base.view.ImageFloder;
import com.obvonix.wowchat.base.view.MyAdapter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.rallera.android.common.intent.IntentObjectPool;

public class ImageShownActivity extends BaseActivity {

	/**
	 * Intent keys read in initData; ALL_IMAGE takes precedence whenever it holds at least one
	 * file.
	 */
	public static final String IMAGE_FLODER = "image_floder";
	public static final String ALL_IMAGE = "all_image";

	/**
	 * 图片的文件夹
	 */
	private File mImgDir;
	/**
	 * 文件夹中的图片
	 */
	private List<String> mImgs = new ArrayList<String>();

	/**
	 * GirdView
	 */
	private GridView gridView;

	private MyAdapter mAdapter;

	private ImageFloder floder;
	
	private File[] fileArrays;

	@Override
	public void createView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_image_shown);
	}

	@Override
	protected void initComponent() {
		gridView = (GridView) findViewById(R.id.id_gridView);
	}

	@Override
	protected void initData() {
		fileArrays = (File[]) IntentObjectPool.getObjectExtra(getIntent(),
				ALL_IMAGE, null);
		if (fileArrays != null && fileArrays.length > 0) {
			for (File file : fileArrays)
				mImgs.add(file.getAbsolutePath());
			mAdapter = new MyAdapter(getApplicationContext(), mImgs,
					R.layout.grid_item);
			gridView.setAdapter(mAdapter);
		} else {
			floder = (ImageFloder) IntentObjectPool.getObjectExtra(
					getIntent(), IMAGE_FLODER, null);
			mImgDir = new File(floder.getDir());
			File[] fs = mImgDir.listFiles(); 
			// Sorting comes before filtering, so the kept names run from oldest to newest
			// modification.
			Arrays.sort(fs, new CompratorByLastModified());
			FilenameFilter filter = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					// endsWith is case-sensitive, so "a.jpg" is kept but "a.JPG" is dropped.
					if (filename.endsWith(".jpg") || filename.endsWith(".png")
							|| filename.endsWith(".jpeg"))
						return true;
					return false;
				}
			};
			for (File f : fs)
				if (filter.accept(mImgDir, f.getName()))
					mImgs.add(f.getName());
			mAdapter = new MyAdapter(getApplicationContext(), mImgs,
					R.layout.grid_item, mImgDir.getAbsolutePath());
			gridView.setAdapter(mAdapter);
		}
	}
	
	/**
	 * Orders files by ascending lastModified. The long difference is reduced to -1, 0 or 1 instead
	 * of being cast to int, so 5000 against 2000 gives 1 whatever the gap's size.
	 */
	static class CompratorByLastModified implements Comparator<File> {

		@Override
		public boolean equals(Object obj) {
			return true;
		}

		@Override
		public int compare(File f1, File f2) {
			long diff = f1.lastModified() - f2.lastModified();
			if (diff > 0)
				return 1;
			else if (diff == 0)
				return 0;
			else
				return -1;
		}

	}

}
