/*
 * Base activity for a pull-to-refresh list screen. initComponent finds the refresh container, the
 * list and the empty-state button in the activity layout, creates an empty dateList and binds the
 * inner ListAdapter, which takes its count and items from dateList and asks the subclass for each
 * row view. initWidgetEvent sets listeners on those same views, so it depends on initComponent
 * having run first. Pulling down calls refreshData and pulling up calls addMore, after which
 * subclasses call refreshFinished or addMoreFinished. loadDataEmpty swaps the list for a message
 * button, and tapping that button restores the list and refreshes.
 */
package com.obvonix.wowchat.base.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.rallera.base.common.ImageLoaderFactory;

public abstract class BaseListActivity extends BaseActivity {
	protected PullToRefreshView pullToRefreshView = null;

	protected ListView listView = null;

	/**
	 * Created with the activity instance, before initComponent, so the same adapter object is
	 * bound to the list and notified later.
	 */
	protected ListAdapter adapter = new ListAdapter();

	protected List dateList = null;

	protected ImageLoader imageLoader = null;

	private Button emptyButton = null;

	@Override
	protected void initComponent() {
		imageLoader = ImageLoaderFactory.getImageLoader();

		pullToRefreshView = (PullToRefreshView) findViewById(R.id.imsdk_refreshView);
		listView = (ListView) findViewById(R.id.imsdk_listView);
		emptyButton = (Button) findViewById(R.id.imsdk_refreshButton);

		dateList = new ArrayList();
		// The header and footer are added before setAdapter, which is the order ListView requires
		// on older Android versions for extra views to appear.
		if (getHeadView() != null) {
			listView.addHeaderView(getHeadView());
		}
		if (getFooterView() != null) {
			addFooterView();
		}
		listView.setAdapter(adapter);
	}

	public View getHeadView() {
		return null;
	}

	@Override
	protected void initWidgetEvent() {
		pullToRefreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						refreshData();
					}
				});
		pullToRefreshView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						addMore();
					}
				});
		emptyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emptyButton.setVisibility(View.GONE);
				pullToRefreshView.setVisibility(View.VISIBLE);
				refreshData();
			}
		});
	}

	protected View getFooterView() {
		return null;
	}

	protected void addFooterView() {
		listView.addFooterView(getFooterView());
	}

	protected void setMessageAdapter() {

	}

	protected abstract void refreshData();

	protected abstract void addMore();

	/**
	 * Call this after changing dateList; without it the list keeps showing stale rows and the
	 * header indicator keeps spinning.
	 */
	protected void refreshFinished() {
		adapter.notifyDataSetChanged();
		pullToRefreshView.onHeaderRefreshComplete();
	}

	protected void addMoreFinished() {
		adapter.notifyDataSetChanged();
		pullToRefreshView.onFooterRefreshComplete();
	}

	protected abstract View setAdapterView(int position, View convertView,
			ViewGroup parent);

	protected int getDateCount() {
		return dateList.size();
	}

	protected Object getDateItem(int position) {
		return dateList.get(position);
	}

	protected void errorEmpty() {
		loadDataEmpty(getString(R.string.load_error));
	}

	protected void loadEmpty() {
		loadDataEmpty(getString(R.string.load_empty));
	}

	/**
	 * Hides the whole refresh container and not only the list, so no pull can start until the
	 * empty button is tapped.
	 */
	protected void loadDataEmpty(String text) {
		pullToRefreshView.setVisibility(View.GONE);
		emptyButton.setVisibility(View.VISIBLE);
		emptyButton.setText(text);
	}

	/**
	 * When a header view was added, the listener's position counts it, so the first data row
	 * arrives as position 1.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public class ListAdapter extends BaseAdapter {
		protected ListAdapter() {

		}

		@Override
		public int getCount() {
			return getDateCount();
		}

		@Override
		public int getItemViewType(int position) {
			return getAdapterItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return getAdapterViewTypeCount();
		}

		@Override
		public Object getItem(int position) {
			return getDateItem(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable across reloads of dateList.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return setAdapterView(position, convertView, parent);
		}
	}

	/**
	 * Values must stay between 0 and getAdapterViewTypeCount() minus 1; with a count of 2, each
	 * position must map to 0 or 1.
	 */
	protected int getAdapterItemViewType(int position) {
		return 0;
	}

	protected int getAdapterViewTypeCount() {
		return 1;
	}
}
