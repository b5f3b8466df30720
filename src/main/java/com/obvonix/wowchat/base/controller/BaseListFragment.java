/*
 * Fragment counterpart of the pull-to-refresh list base. initComponent finds the refresh
 * container, the list and the empty-state button inside the fragment's root view, creates an empty
 * dateList and binds the inner ListAdapter, which sizes and fills the list straight from dateList
 * and asks the subclass for each row view. Header pulls call refreshData and footer pulls call
 * addMore, after which subclasses call refreshFinished or addMoreFinished. Unlike
 * BaseListActivity, it has no footer hook and only one view type.
 */
package com.obvonix.wowchat.base.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表基类（下拉刷新）
 *
 */
public abstract class BaseListFragment extends BaseFragment {
	protected PullToRefreshView pullToRefreshView = null;

	protected ListView listView = null;

	protected ListAdapter adapter = new ListAdapter();

	protected List dateList = null;

	protected Button emptyButton = null;

	@Override
	protected void initComponent(View view) {
		pullToRefreshView = (PullToRefreshView) view.findViewById(R.id.imsdk_refreshView);
		listView = (ListView) view.findViewById(R.id.imsdk_listView);
		emptyButton = (Button) view.findViewById(R.id.imsdk_refreshButton);
		dateList = new ArrayList<Object>();
		if (getHeadView() != null) {
			listView.addHeaderView(getHeadView());
		}
		listView.setAdapter(adapter);
	}

	public View getHeadView() {
		return null;
	}

	@Override
	protected void initWidgetEvent() {
		// header刷新
		pullToRefreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						refreshData();
					}
				});
		// footer加载更多
		pullToRefreshView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						addMore();
					}
				});
		// 空页面
		emptyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emptyButton.setVisibility(View.GONE);
				pullToRefreshView.setVisibility(View.VISIBLE);
				// The empty button only restores the list and calls this hook, so nothing is
				// reloaded unless a subclass overrides emptyEvent.
				emptyEvent(v);
			}
		});
	}

	protected void emptyEvent(View view) {

	}

	protected abstract void refreshData();

	protected abstract void addMore();

	protected void refreshFinished() {
		// The redraw and the indicator completion run inside a UIHandlerInterface handed to
		// setUIHandler rather than inline, preceded by requestLayout on the list.
		setUIHandler(0, new UIHandlerInterface() {
			@Override
			public void UIRunnable() {
				listView.requestLayout();
				adapter.notifyDataSetChanged();
				pullToRefreshView.onHeaderRefreshComplete();
			}
		});
	}

	protected void addMoreFinished() {
		setUIHandler(0, new UIHandlerInterface() {
			@Override
			public void UIRunnable() {
				listView.requestLayout();
				adapter.notifyDataSetChanged();
				pullToRefreshView.onFooterRefreshComplete();
			}
		});
	}

	protected abstract View setAdapterView(int position, View convertView,
			ViewGroup parent);

	protected void errorEmpty() {
		loadDataEmpty(getString(R.string.imsdk_load_error));
	}

	protected void loadEmpty() {
		loadDataEmpty(getString(R.string.imsdk_load_empty));
	}

	/**
	 * Hides the refresh container so no pull can start until the empty button is tapped; the text
	 * comes from errorEmpty, loadEmpty or a direct caller.
	 */
	protected void loadDataEmpty(String text) {
		pullToRefreshView.setVisibility(View.GONE);
		emptyButton.setVisibility(View.VISIBLE);
		emptyButton.setText(text);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public class ListAdapter extends BaseAdapter {
		protected ListAdapter() {

		}

		@Override
		public int getCount() {
			return dateList.size();
		}

		@Override
		public Object getItem(int position) {
			return dateList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids change whenever dateList is reloaded.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return setAdapterView(position, convertView, parent);
		}
	}
}
