package com.app.batterymon.uiPlugin.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.batterymon.uiPlugin.refresh.internal.ILoadSwipeRefresh;
import com.app.batterymon.uiPlugin.refresh.internal.ISwipeRefresh;
import com.app.batterymon.uiPlugin.refresh.internal.LoadConfig;
import com.app.batterymon.uiPlugin.refresh.internal.LoadLayout;

/**
 * 下拉刷新 + 滚动加载: a SwipeRefreshLayout around a scroll view (created by the subclass) and its
 * empty view, with a footer (LoadLayout) that shows while more rows load or once all are loaded.
 * Scrolling to the end calls OnListLoadListener.onListLoad until setLoadCompleted is called.
 */
public abstract class SwipeRefreshAdapterView<T extends View> extends SwipeRefreshLayout
		implements ISwipeRefresh<T>, ILoadSwipeRefresh
{

	public interface OnListLoadListener
	{
		void onListLoad();
	}

	protected final T mScrollView;
	protected final LoadLayout mLoadLayout;
	/** Holds the scroll view and the empty view; the single child of this layout. */
	private final FrameLayout mContainer;
	private View mEmptyView;

	private OnRefreshListener mOnRefreshListener;
	private OnListLoadListener mOnListLoadListener;
	private boolean mEnabledLoad = true;
	private boolean mLoading;
	private boolean mLoadCompleted;
	private boolean mLoadAnimator = true;

	public SwipeRefreshAdapterView(Context context)
	{
		this(context, null);
	}

	public SwipeRefreshAdapterView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContainer = new FrameLayout(context);
		mScrollView = createScrollView(context);
		mContainer.addView(mScrollView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mLoadLayout = new LoadLayout(context);
	}

	/**
	 * Creates the scroll view; called from the constructor, so it must not use subclass fields.
	 */
	protected abstract T createScrollView(Context context);

	/**
	 * Adds the footer to the end of the list, or removes it.
	 */
	protected abstract void showLoadLayout(boolean show);

	/**
	 * Scrolls the list back to its first row.
	 */
	protected abstract void scrollToTop(boolean isSmooth, int duration);

	/**
	 * The child the refresh gesture depends on is the scroll view inside the container.
	 */
	@Override
	public boolean canChildScrollUp()
	{
		return mScrollView.getVisibility() == View.VISIBLE && mScrollView.canScrollVertically(-1);
	}

	/*==============================================================
	 *   ISwipeRefresh
	 *==============================================================*/

	@Override
	public void setOnRefreshListener(@Nullable OnRefreshListener listener)
	{
		mOnRefreshListener = listener;
		super.setOnRefreshListener(listener);
	}

	/**
	 * Shows the spinner and calls onRefresh, as a pull would.
	 */
	@Override
	public void autoRefresh()
	{
		setRefreshing(true);
		if (mOnRefreshListener != null)
			mOnRefreshListener.onRefresh();
	}

	/**
	 * Same as autoRefresh(), with the spinner's colour scheme (colour resource ids).
	 */
	@Override
	public void autoRefresh(int... colorResIds)
	{
		if (colorResIds != null && colorResIds.length > 0)
			setColorSchemeResources(colorResIds);
		autoRefresh();
	}

	/**
	 * Scrolls to the top (over scrollTopAnimationDuration when smooth), then shows the spinner and
	 * calls onRefresh after spinnerAnimationDuration plus the optional extra time.
	 */
	@Override
	public void autoRefresh(boolean isSmoothTop, int spinnerAnimationDuration,
							int scrollTopAnimationDuration, int... extraRefreshTime)
	{
		scrollToTop(isSmoothTop, scrollTopAnimationDuration);
		final int refreshDelay = spinnerAnimationDuration
				+ (extraRefreshTime != null && extraRefreshTime.length > 0 ? extraRefreshTime[0] : 0);
		postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				setRefreshing(true);
				postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						if (mOnRefreshListener != null)
							mOnRefreshListener.onRefresh();
					}
				}, refreshDelay);
			}
		}, isSmoothTop ? scrollTopAnimationDuration : 0);
	}

	/**
	 * Puts the empty view over the scroll view; subclasses decide when it shows.
	 */
	@Override
	public void setEmptyView(@Nullable View emptyView)
	{
		if (mEmptyView != null)
			mContainer.removeView(mEmptyView);
		mEmptyView = emptyView;
		if (emptyView != null)
		{
			if (emptyView.getParent() != null)
				((ViewGroup) emptyView.getParent()).removeView(emptyView);
			mContainer.addView(emptyView, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		onEmptyViewChanged(emptyView);
	}

	/**
	 * Called after setEmptyView so the subclass can show or hide it.
	 */
	protected abstract void onEmptyViewChanged(@Nullable View emptyView);

	@Nullable
	@Override
	public T getScrollView()
	{
		return mScrollView;
	}

	@Override
	public SwipeRefreshLayout getSwipeRefreshLayout()
	{
		return this;
	}

	@Nullable
	@Override
	public View getEmptyView()
	{
		return mEmptyView;
	}

	/**
	 * Sets the text of a TextView empty view; any other (or no) empty view is replaced by a
	 * centred TextView with this text.
	 */
	@Override
	public void setEmptyText(CharSequence text)
	{
		if (mEmptyView instanceof TextView)
		{
			((TextView) mEmptyView).setText(text);
			return;
		}
		TextView textView = new TextView(getContext());
		textView.setGravity(Gravity.CENTER);
		textView.setText(text);
		setEmptyView(textView);
	}

	@Override
	public void setEmptyText(int resId)
	{
		setEmptyText(getContext().getText(resId));
	}

	/*==============================================================
	 *   ILoadSwipeRefresh
	 *==============================================================*/

	/**
	 * Starts a load-more: only when enabled, not refreshing, not already loading and not
	 * completed.
	 */
	@Override
	public void loadData()
	{
		if (!mEnabledLoad || mOnListLoadListener == null || mLoading || mLoadCompleted
				|| isRefreshing())
			return;
		setLoading(true);
		mOnListLoadListener.onListLoad();
	}

	@Override
	public void setOnListLoadListener(@Nullable OnListLoadListener loadListener)
	{
		mOnListLoadListener = loadListener;
	}

	/**
	 * Enabling starts over (completed state cleared); disabling hides the footer.
	 */
	@Override
	public void setEnabledLoad(boolean isLoad)
	{
		mEnabledLoad = isLoad;
		mLoading = false;
		mLoadCompleted = false;
		showLoadLayout(false);
	}

	@Override
	public boolean isEnabledLoad()
	{
		return mEnabledLoad;
	}

	/**
	 * true shows the loading footer; false hides it unless the completed text is showing.
	 */
	@Override
	public void setLoading(boolean loading)
	{
		mLoading = loading;
		if (loading)
		{
			mLoadLayout.showLoading(mLoadAnimator);
			showLoadLayout(true);
		}
		else if (!mLoadCompleted)
		{
			showLoadLayout(false);
		}
	}

	@Override
	public boolean isLoading()
	{
		return mLoading;
	}

	/**
	 * All rows are loaded: onListLoad is no longer called. The footer shows the completed text
	 * when isShowCompleted, otherwise it is removed.
	 */
	@Override
	public void setLoadCompleted(boolean isShowCompleted)
	{
		mLoading = false;
		mLoadCompleted = true;
		if (isShowCompleted)
		{
			mLoadLayout.showCompleted();
			showLoadLayout(true);
		}
		else
		{
			showLoadLayout(false);
		}
	}

	@Override
	public void setLoadAnimator(boolean isAnimatable)
	{
		mLoadAnimator = isAnimatable;
	}

	@Override
	public void setLoadLayoutResource(int layoutResId)
	{
		mLoadLayout.setLayoutResource(layoutResId);
	}

	@Override
	public LoadConfig getLoadConfig()
	{
		return mLoadLayout;
	}

}
