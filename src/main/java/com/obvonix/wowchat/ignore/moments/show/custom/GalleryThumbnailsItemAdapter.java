/*
 * Backs a grid of thumbnails, one cell per path in m_childList, each with a checkbox that
 * selectType can hide. getView recycles cells through ViewHolder. It sets each box's checked state
 * from m_selectList before attaching a listener, so binding fires no callback. It then asks the
 * shared image loader's cache for a thumbnail sized by the most recent cell measurement. User
 * toggles are recorded by position in m_selectMap, which getSelectItems reads, and are forwarded
 * with the path to the registered checkbox listener.
 */
package com.obvonix.wowchat.ignore.moments.show.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.ignore.moments.util.ImageAsyncLoader;
import com.obvonix.wowchat.ignore.moments.util.ImageRequest;
import com.obvonix.wowchat.ignore.moments.util.ImageResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class GalleryThumbnailsItemAdapter extends BaseAdapter
{

	/**
	 * Image paths in display order; position N in the grid is index N here.
	 */
	private ArrayList<String> m_childList;

	/** Has select the data */
	private ArrayList<String> m_selectList;

	/**
	 * When true the checkbox is hidden with GONE, so the cell shows only the image.
	 */
	private boolean m_selectType;

	/** Element selection status */
	private HashMap<Integer, Boolean> m_selectMap;

	private LayoutInflater m_Inflater;

	private GridView m_gridView;

	/**
	 * One point is shared by every cell and overwritten by each measurement. Before any cell is
	 * measured it is (0,0).
	 */
	private Point m_point;

	private OnCheckBoxItemClickListenerible m_onCheckBoxItemClickListener;

	private OnImageViewItemClickListenerible m_onImageViewItemClickListener;

	/**
	 * Stored as the cell's tag, so a recycled cell reuses its looked-up views instead of searching
	 * again.
	 */
	public static class ViewHolder
	{
		public GalleryThumbnailsItemImageView m_galleryItem;

		public CheckBox m_selectBox;
	}

	/**
	 * Clicked on the image button listener
	 */
	public static interface OnImageViewItemClickListenerible
	{
		abstract void onImageViewItemClick(
				GalleryThumbnailsItemImageView view, String path, int index);
	}

	/**
	 * Selected box button listening devices
	 */
	public static interface OnCheckBoxItemClickListenerible
	{
		abstract void onCheckBoxItemClick(CheckBox checkBox, String path,
				boolean mIsCheck);
	}

	public GalleryThumbnailsItemAdapter(Context context,
			ArrayList<String> childList, GridView gridView,
			ArrayList<String> selectData, boolean selectType)
	{

		this.m_childList = childList;
		this.m_selectList = selectData;
		this.m_gridView = gridView;
		this.m_selectType = selectType;

		m_point = new Point(0, 0);

		// Keyed by grid position, not path. An entry appears only after a user toggle and keeps
		// its last state.
		m_selectMap = new HashMap<Integer, Boolean>();

		m_Inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return m_childList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return m_childList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{

		final String m_chlidPath = m_childList.get(position);

		ViewHolder m_viewHolder;
		if (convertView == null)
		{
			convertView = m_Inflater.inflate(
					R.layout.gallery_thumbnails_item_item, null);

			m_viewHolder = new ViewHolder();

			m_viewHolder.m_galleryItem = (GalleryThumbnailsItemImageView) convertView
					.findViewById(R.id.iv_gallery_child_image_item);
			m_viewHolder.m_selectBox = (CheckBox) convertView
					.findViewById(R.id.chk_gallery_child_item);

			m_viewHolder.m_galleryItem
					.setOnMeasureListener(new GalleryThumbnailsItemImageView.OnMeasureListenerible() {

						@Override
						public void onMeasureSize(int width, int height)
						{
							// The latest cell size overwrites the shared point, so later load
							// requests use it.
							m_point.set(width, height);
						}
					});

			convertView.setTag(m_viewHolder);
		} else
		{
			m_viewHolder = (ViewHolder) convertView.getTag();
			// The previous picture is cleared first so a recycled cell never keeps showing another
			// path's image.
			m_viewHolder.m_galleryItem
					.setImageResource(R.drawable.gallery_image_error_item);
		}

		if (m_selectType)
		{
			m_viewHolder.m_selectBox.setVisibility(View.GONE);
		} else
		{
			m_viewHolder.m_selectBox.setVisibility(View.VISIBLE);
		}

		m_viewHolder.m_galleryItem.setTag(m_chlidPath);

		// The position is stored on the box so the listener reads the cell's current position, not
		// one captured at creation.
		m_viewHolder.m_selectBox.setTag(position);

		final ViewHolder holder = m_viewHolder;

		// The old listener is cleared before setChecked, so changing the checked state while
		// binding does not call onCheckBoxItemClick.
		m_viewHolder.m_selectBox.setOnCheckedChangeListener(null);
		if (isInSelectedDataList(m_chlidPath))
		{
			m_viewHolder.m_selectBox.setChecked(true);
		} else
		{
			m_viewHolder.m_selectBox.setChecked(false);
		}

		m_viewHolder.m_selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{

				// Reading the tag at event time matters because the holder is reused for other
				// positions as the grid scrolls.
				int position = (Integer) holder.m_selectBox.getTag();
				m_selectMap.put(position, isChecked);

				// The bounds check skips the callback if the list has shrunk below the tagged
				// position since binding.
				if ((m_childList != null) && (m_onCheckBoxItemClickListener != null)
						&& (position < m_childList.size()))
				{
					m_onCheckBoxItemClickListener.onCheckBoxItemClick(holder.m_selectBox,
							m_childList.get(position), holder.m_selectBox.isChecked());
				}
			}
		});

		final ViewHolder mHolder = m_viewHolder;
		m_viewHolder.m_galleryItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view)
			{
				m_onImageViewItemClickListener.onImageViewItemClick(
						mHolder.m_galleryItem, m_chlidPath, position);
			}
		});

		if (m_selectList.contains(m_chlidPath) && !m_viewHolder.m_selectBox.isChecked())
		{
			m_viewHolder.m_selectBox.setChecked(true);
		}

		// The size passed is whatever cell was measured last, which is (0,0) on the very first
		// bind.
		loadItemImage(m_chlidPath, m_viewHolder.m_galleryItem, m_point);

		return convertView;
	}

	private void loadItemImage(final String firstpath,
			final GalleryThumbnailsItemImageView galleryItem,
			final Point point)
	{
		final ImageRequest req = new ImageRequest();
		req.type = 510;
		req.key = firstpath;
		req.imageWidth = point.x;
		req.imageHeight = point.y;

		// This only queries the cache. A miss, or a result without a resource, shows the error
		// placeholder.
		ImageResult result = ImageAsyncLoader.sendPendingRequestQuryCache(req);
		if (result != null && result.resource != null)
		{
			galleryItem.setImageDrawable(result.resource);
		} else
		{
			galleryItem.setImageResource(R.drawable.gallery_image_error_item);
		}
	}

	/**
	 * Register an interface listener to monitor if you want to check the box
	 * 
	 * @param listener
	 *            Multiple choice box is clicked
	 */
	public void setOnCheckBoxItemClickListener(OnCheckBoxItemClickListenerible listener)
	{
		this.m_onCheckBoxItemClickListener = listener;
	}

	/**
	 * Register an interface listener to monitor if you want to view the data
	 * 
	 * @param listener
	 *            View schedule data can click the button
	 */
	public void setOnImageViewItemClickListener(
			OnImageViewItemClickListenerible listener)
	{
		this.m_onImageViewItemClickListener = listener;
	}

	/**
	 * Checks whether the selection list contains the given path
	 * 
	 * @param selectedString
	 *            item path
	 * @return Item checked returns true, not check on return false
	 */
	private boolean isInSelectedDataList(String selectedString)
	{
		// This is a linear scan using equals on each stored entry. A null entry in m_selectList
		// throws NullPointerException, and a null path simply matches nothing.
		boolean isExist = false;

		int size = m_selectList.size();
		for (int i = 0; i < size; i++)
		{
			if (m_selectList.get(i).equals(selectedString))
			{
				isExist = true;
				break;
			}
		}
		return isExist;
	}

	public ArrayList<Integer> getSelectItems()
	{

		// Only user toggles count. For example, checking 3, checking 5 and unchecking 3 gives [5].
		// Boxes checked only during binding are absent, and HashMap iteration gives no fixed
		// order.
		ArrayList<Integer> list = new ArrayList<Integer>();

		for (Iterator<Map.Entry<Integer, Boolean>> it = m_selectMap.entrySet()
				.iterator(); it.hasNext();)
		{
			Map.Entry<Integer, Boolean> entry = it.next();
			if (entry.getValue())
			{
				list.add(entry.getKey());
			}
		}
		return list;
	}

}
