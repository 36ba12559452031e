/*
 * Base fragment for swipe-refresh layouts that wrap an AbsListView. setListAdapter takes the inner
 * list view from the refresh layout and refuses an ExpandableListView. It then makes the list
 * visible, sends item clicks through one shared listener to the overridable onListItemClick, and
 * hands the adapter to the refresh layout.
 */
package com.app.batterymon.uiPlugin.refresh.app;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

import com.app.batterymon.uiPlugin.refresh.SwipeRefreshAbsListView;

/**
 * AbsListView/SwipeRefreshLayout OnRefreshListener 公共的 Fragment
 */

abstract class SwipeRefreshAbsListFragment<T extends SwipeRefreshAbsListView>
		extends SwipeRefreshAdapterFragment<T>
{
	/**
	 * A single instance is reused for every adapter set, and it forwards each click unchanged, so
	 * subclasses only override onListItemClick.
	 */
	private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			onListItemClick(parent, view, position, id);
		}
	};


	/*==============================================================
	 *   public methods
	 *==============================================================*/

	/**
	 * 为ListView实例设置Adapter
	 */
	@SuppressWarnings("unchecked")
	public final void setListAdapter(ListAdapter adapter)
	{
		final AbsListView listView = (AbsListView)getSwipeRefreshLayout().getScrollView();

		// Expandable lists take a different adapter type, so this path stops with a
		// RuntimeException instead of binding them.
		if (listView instanceof ExpandableListView)
			throw new RuntimeException("please call SwipeRefreshExpandableListFragment.setListAdapter()");

		T enhanceListView = getSwipeRefreshLayout();
		// If the refresh layout is null, nothing is bound: the list stays as it was and the
		// adapter is dropped.
		if (enhanceListView != null && enhanceListView instanceof SwipeRefreshAbsListView)
		{
			listView.setVisibility(View.VISIBLE);
			listView.setOnItemClickListener(mOnItemClickListener);
			enhanceListView.setAdapter(adapter);
		}
	}

	//  OnItemClickListener
	public void onListItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	}

}
