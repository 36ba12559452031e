/*
 * Binds the refresh layout to an AbsListView. The constructor hooks a scroll listener that asks
 * the base class to load more, adapters go straight to the inner list, the empty view is handed to
 * the AdapterView, and scroll-to-top uses list positions. Subclasses still create the list and
 * place the footer.
 */
package com.app.batterymon.uiPlugin.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import androidx.annotation.Nullable;

/**
 * 下拉刷新 + 滚动加载的 AbsListView. Load-more starts when scrolling stops on the last row.
 */
public abstract class SwipeRefreshAbsListView<T extends AbsListView> extends SwipeRefreshAdapterView<T>
{

	public SwipeRefreshAbsListView(Context context)
	{
		this(context, null);
	}

	public SwipeRefreshAbsListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// AbsListView keeps one scroll listener, so setting another later on the inner list
		// replaces this one and stops load-more.
		mScrollView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Checked only when scrolling settles, not per frame; with 10 rows it fires once
				// row 9 is visible.
				if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
						&& view.getLastVisiblePosition() == view.getCount() - 1)
					loadData();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
								 int totalItemCount)
			{
			}
		});
	}

	public void setAdapter(ListAdapter adapter)
	{
		mScrollView.setAdapter(adapter);
	}

	/**
	 * The AdapterView shows the empty view itself while its adapter is empty.
	 */
	@Override
	protected void onEmptyViewChanged(@Nullable View emptyView)
	{
		mScrollView.setEmptyView(emptyView);
		if (emptyView == null)
			mScrollView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void scrollToTop(boolean isSmooth, int duration)
	{
		if (isSmooth)
			mScrollView.smoothScrollToPositionFromTop(0, 0, duration);
		else
			mScrollView.setSelection(0);
	}

}
