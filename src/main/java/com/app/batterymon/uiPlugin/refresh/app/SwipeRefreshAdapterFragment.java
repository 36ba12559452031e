/*
 * Adds scroll-to-load control to the swipe-refresh fragment base. The fragment registers itself as
 * the list-load listener, and subclasses override onListLoad to fetch more items.
 */
package com.app.batterymon.uiPlugin.refresh.app;

import com.app.batterymon.uiPlugin.refresh.SwipeRefreshAdapterView;

/**
 * AdapterView/SwipeRefreshLayout OnRefreshListener 公共的 Fragment
 */

abstract class SwipeRefreshAdapterFragment<T extends SwipeRefreshAdapterView>
		extends BaseSwipeRefreshFragment<T>
		implements SwipeRefreshAdapterView.OnListLoadListener
{

	/*==============================================================
	 *   SwipeRefreshAdapterView methods
	 *==============================================================*/

	/**
	 * 是否开启滚动加载功能
	 */
	@SuppressWarnings("unchecked")
	public final void setEnabledLoad(boolean isLoad)
	{
		// The listener is registered only when loading is enabled. Disabling loading leaves the
		// earlier registration in place.
		if (isLoad)
			mSwipeRefresh.setOnListLoadListener(this);

		mSwipeRefresh.setEnabledLoad(isLoad);
	}

	/**
	 * 设置滚动加载中
	 */
	public final void setLoading(boolean loading)
	{
		getSwipeRefreshLayout().setLoading(loading);
	}
	
	/**
	 * Empty by default. The refresh layout calls it through the registered listener.
	 */
	@Override
	public void onListLoad()
	{
	}
	
}
