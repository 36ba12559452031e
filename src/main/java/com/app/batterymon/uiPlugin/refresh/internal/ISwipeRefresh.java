/*
 * Contract shared by the swipe-refresh wrappers, where T is the type of the wrapped scrollable
 * view. It covers turning pull-to-refresh on and off, showing or triggering a refresh, and
 * reaching both the wrapped view and the SwipeRefreshLayout around it. It also sets an empty view
 * and that view's text.
 */
package com.app.batterymon.uiPlugin.refresh.internal;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 基础接口
 */
public interface ISwipeRefresh<T>
{
	
	/**
	 * 设置滑动刷新监听
	 */
	void setOnRefreshListener(@Nullable SwipeRefreshLayout.OnRefreshListener listener);
	
	/**
	 * 设置是否支持下拉刷新
	 */
	void setEnabled(boolean enable);
	
	
	/**
	 * 设置下拉刷新中
	 */
	void setRefreshing(boolean refreshing);
	
	/**
	 * 自动刷新
	 */
	void autoRefresh();
	
	/**
	 * 自动刷新
	 */
	void autoRefresh(int... colorResIds);
	
	/**
	 * 自动刷新
	 */
	void autoRefresh(boolean isSmoothTop,
					 int spinnerAnimationDuration, int scrollTopAnimationDuration,
					 int... extraRefreshTime);
	
	
	/**
	 * 为ScrollView实例设置emptyView
	 */
	@SuppressLint("RestrictedApi")
	void setEmptyView(@Nullable View emptyView);
	
	/**
	 * 获取Listener可使用的ScrollView的View实例,用于绑定事件处理
	 */
	@Nullable
	T getScrollView();
	
	/**
	 * 获取SwipeRefreshLayout布局实例,用于事件监听和动画处理
	 */
	SwipeRefreshLayout getSwipeRefreshLayout();
	
	/**
	 * 获取ScrollView实例的emptyView
	 */
	@Nullable
	View getEmptyView();
	
	/**
	 * 为ScrollView实例设置emptyView文字
	 */
	void setEmptyText(CharSequence text);
	
	/**
	 * Same as the CharSequence overload, but the text comes from a string resource id.
	 */
	void setEmptyText(@StringRes int resId);
	
}
