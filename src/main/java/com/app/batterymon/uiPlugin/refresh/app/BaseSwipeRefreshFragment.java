package com.app.batterymon.uiPlugin.refresh.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * SwipeRefreshLayout OnRefreshListener 公共的 Fragment: its view is the layout that
 * createSwipeRefreshLayout builds, and it listens to that layout's refreshes.
 */
public abstract class BaseSwipeRefreshFragment<T extends SwipeRefreshLayout> extends Fragment
		implements SwipeRefreshLayout.OnRefreshListener
{
	protected T mSwipeRefresh;

	/**
	 * Builds the refresh layout that becomes this fragment's view.
	 */
	public abstract T createSwipeRefreshLayout();

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState)
	{
		mSwipeRefresh = createSwipeRefreshLayout();
		mSwipeRefresh.setOnRefreshListener(this);
		return mSwipeRefresh;
	}

	/**
	 * The refresh layout, null before onCreateView.
	 */
	public T getSwipeRefreshLayout()
	{
		return mSwipeRefresh;
	}

	/**
	 * Empty by default. Subclasses override it to reload on a pull.
	 */
	@Override
	public void onRefresh()
	{
	}

}
