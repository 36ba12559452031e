package com.app.batterymon.uiPlugin.refresh.internal;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.app.batterymon.uiPlugin.refresh.SwipeRefreshAdapterView;

/**
 * 扩展功能接口
 */

public interface ILoadSwipeRefresh
{

	/**
	 * 执行加载数据
	 */
	void loadData();
	
	
	/**
	 * 设置滚动加载监听listener
	 */
	void setOnListLoadListener(@Nullable SwipeRefreshAdapterView.OnListLoadListener loadListener);
	

	/**
	 * 是否开启滚动加载功能
	 */
	void setEnabledLoad(boolean isLoad);
	
	/**
	 * 判断是否已经开启了滚动加载功能
	 */
	boolean isEnabledLoad();
	
	
	/**
	 * 设置滚动加载中
	 */
	void setLoading(boolean loading);
	
	/**
	 * 判断是否处于加载中
	 */
	boolean isLoading();
	
	/**
	 * 通知加载已完成
	 */
	void setLoadCompleted(boolean isShowCompleted);
	
	/**
	 * 设置在加载中是否显示动画效果
	 */
	void setLoadAnimator(boolean isAnimatable);
	
	
	/**
	 * 设置加载布局
	 */
	void setLoadLayoutResource(@LayoutRes int layoutResId);
	
	
	/**
	 * 获取Footer 配置参数实例
	 */
	LoadConfig getLoadConfig();
	
}
