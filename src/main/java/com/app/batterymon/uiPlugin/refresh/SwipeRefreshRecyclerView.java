/*
 * Wraps the caller's adapter in FooterAdapter, which adds one footer row while mShowFooter is set,
 * so the shared load layout follows the last row. Every change in the caller's adapter is relayed
 * to the wrapper and also switches between the empty view and the list. Scrolling down until the
 * list cannot move further starts a load-more through the base class. No rows show until
 * setAdapter, since only it installs the wrapper.
 */
package com.app.batterymon.uiPlugin.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 下拉刷新 + 滚动加载的 RecyclerView. The adapter is wrapped so the load footer can follow the
 * last row; the empty view shows while the adapter has no rows.
 */
public class SwipeRefreshRecyclerView extends SwipeRefreshAdapterView<RecyclerView>
{
	/**
	 * The caller's adapter must not use this view type, or its rows would be treated as the
	 * footer.
	 */
	private static final int TYPE_FOOTER = Integer.MIN_VALUE;

	private RecyclerView.Adapter mAdapter;
	private FooterAdapter mFooterAdapter;
	private boolean mShowFooter;

	public SwipeRefreshRecyclerView(Context context)
	{
		this(context, null);
	}

	public SwipeRefreshRecyclerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Scrolled down to the end: load more.
		mScrollView.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
			{
				// dy > 0 keeps this to downward scrolls; canScrollVertically(1) false means the
				// bottom is reached, and loadData's own guards stop repeats while loading.
				if (dy > 0 && !recyclerView.canScrollVertically(1))
					loadData();
			}
		});
	}

	@Override
	protected RecyclerView createScrollView(Context context)
	{
		return new RecyclerView(context);
	}

	public void setLayoutManager(RecyclerView.LayoutManager layoutManager)
	{
		mScrollView.setLayoutManager(layoutManager);
	}

	/**
	 * Sets the adapter; its data changes also refresh the footer and the empty view.
	 */
	@SuppressWarnings("unchecked")
	public void setAdapter(RecyclerView.Adapter adapter)
	{
		mAdapter = adapter;
		mFooterAdapter = new FooterAdapter();
		// The wrapper holds no data of its own, so every kind of change is relayed as one full
		// notifyDataSetChanged.
		adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver()
		{
			@Override
			public void onChanged()
			{
				dataChanged();
			}

			@Override
			public void onItemRangeChanged(int positionStart, int itemCount)
			{
				dataChanged();
			}

			@Override
			public void onItemRangeInserted(int positionStart, int itemCount)
			{
				dataChanged();
			}

			@Override
			public void onItemRangeRemoved(int positionStart, int itemCount)
			{
				dataChanged();
			}

			@Override
			public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount)
			{
				dataChanged();
			}
		});
		mScrollView.setAdapter(mFooterAdapter);
		// Applies the empty state at once, before any change arrives.
		updateEmptyView();
	}

	private void dataChanged()
	{
		if (mFooterAdapter != null)
			mFooterAdapter.notifyDataSetChanged();
		updateEmptyView();
	}

	private void updateEmptyView()
	{
		View emptyView = getEmptyView();
		if (emptyView == null)
			return;
		// A missing adapter counts as empty: 0 rows shows the empty view and hides the list, 3
		// rows does the reverse.
		boolean empty = mAdapter == null || mAdapter.getItemCount() == 0;
		emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
		mScrollView.setVisibility(empty ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onEmptyViewChanged(@Nullable View emptyView)
	{
		// Without an empty view the list must be shown again, since updateEmptyView may have
		// hidden it.
		if (emptyView == null)
			mScrollView.setVisibility(View.VISIBLE);
		else
			updateEmptyView();
	}

	@Override
	protected void showLoadLayout(boolean show)
	{
		// Unchanged state returns early, so repeated setLoading calls don't rebind the whole list.
		if (mShowFooter == show)
			return;
		mShowFooter = show;
		// Before setAdapter there is no wrapper; the flag is kept and read once the wrapper
		// exists.
		if (mFooterAdapter != null)
			mFooterAdapter.notifyDataSetChanged();
	}

	@Override
	protected void scrollToTop(boolean isSmooth, int duration)
	{
		if (isSmooth)
			mScrollView.smoothScrollToPosition(0);
		else
			mScrollView.scrollToPosition(0);
	}

	/**
	 * The caller's adapter plus one footer row holding the load layout.
	 */
	private class FooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{
		@Override
		public int getItemCount()
		{
			// With 5 caller rows and the footer shown this gives 6, and position 5 is the footer.
			return mAdapter.getItemCount() + (mShowFooter ? 1 : 0);
		}

		@Override
		public int getItemViewType(int position)
		{
			if (position == mAdapter.getItemCount())
				return TYPE_FOOTER;
			return mAdapter.getItemViewType(position);
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
		{
			if (viewType != TYPE_FOOTER)
				return mAdapter.onCreateViewHolder(parent, viewType);
			// A holder of its own; the single load layout moves into it when bound.
			FrameLayout footer = new FrameLayout(parent.getContext());
			footer.setLayoutParams(new RecyclerView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			return new RecyclerView.ViewHolder(footer)
			{
			};
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
		{
			if (holder.getItemViewType() != TYPE_FOOTER)
			{
				mAdapter.onBindViewHolder(holder, position);
				return;
			}
			FrameLayout footer = (FrameLayout) holder.itemView;
			// There is one load layout with at most one parent, so a footer holder takes it from
			// any earlier holder before adding it.
			if (mLoadLayout.getParent() != footer)
			{
				if (mLoadLayout.getParent() != null)
					((ViewGroup) mLoadLayout.getParent()).removeView(mLoadLayout);
				footer.addView(mLoadLayout);
			}
		}
	}

}
