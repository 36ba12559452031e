/*
 * Concrete base for a plain ListView: createSwipeRefreshLayout builds a SwipeRefreshListView on
 * the host activity.
 */
package com.app.batterymon.uiPlugin.refresh.app;

import com.app.batterymon.uiPlugin.refresh.SwipeRefreshListView;

/**
 * 专门针对 ListView 使用的公共的 Fragment
 */
public abstract class SwipeRefreshListFragment
		extends SwipeRefreshAbsListFragment<SwipeRefreshListView>
{

	@Override
	public SwipeRefreshListView createSwipeRefreshLayout()
	{
		return new SwipeRefreshListView(getActivity());
	}

}
