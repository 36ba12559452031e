package com.app.batterymon.uiPlugin.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 下拉刷新 + 滚动加载的 ListView; the load layout is its footer view.
 */
public class SwipeRefreshListView extends SwipeRefreshAbsListView<ListView>
{
	private boolean mShowFooter;

	public SwipeRefreshListView(Context context)
	{
		this(context, null);
	}

	public SwipeRefreshListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected ListView createScrollView(Context context)
	{
		return new ListView(context);
	}

	/**
	 * A hidden footer would still take a row, so it is added and removed instead.
	 */
	@Override
	protected void showLoadLayout(boolean show)
	{
		if (mShowFooter == show)
			return;
		mShowFooter = show;
		if (show)
			mScrollView.addFooterView(mLoadLayout, null, false);
		else
			mScrollView.removeFooterView(mLoadLayout);
	}

}
