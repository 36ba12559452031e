package com.app.batterymon.uiPlugin.refresh.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.app.batterymon.R;

/**
 * 底部加载布局的基类: the footer shown at the end of a list while more rows load, or once all
 * rows are loaded. Subclasses build the footer views into this LinearLayout in createFooter.
 */
public abstract class LoadLayoutBase extends LinearLayout implements LoadConfig
{
	protected ProgressBar mProgressBar;
	protected TextView mTextView;

	private String mLoadText;
	private String mLoadCompletedText;

	public LoadLayoutBase(Context context)
	{
		super(context);
		mLoadText = context.getString(R.string.load_more_loading);
		mLoadCompletedText = context.getString(R.string.load_more_completed);
		createFooter(this);
	}

	/**
	 * Builds the progress bar and text into the given container (this layout) and sets
	 * mProgressBar and mTextView.
	 */
	abstract void createFooter(ViewGroup v);

	/**
	 * Converts dp to px.
	 */
	protected int dpToPx(float dp)
	{
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * Loading state: the load text, with the spinner only when animated.
	 */
	public void showLoading(boolean isAnimatable)
	{
		if (mProgressBar != null)
			mProgressBar.setVisibility(isAnimatable ? View.VISIBLE : View.GONE);
		if (mTextView != null)
			mTextView.setText(mLoadText);
	}

	/**
	 * Completed state: the completed text without spinner.
	 */
	public void showCompleted()
	{
		if (mProgressBar != null)
			mProgressBar.setVisibility(View.GONE);
		if (mTextView != null)
			mTextView.setText(mLoadCompletedText);
	}

	/**
	 * Replaces the footer content by a layout; its ProgressBar should have the id
	 * android:id/progress and its TextView android:id/text1.
	 */
	public void setLayoutResource(@LayoutRes int layoutResId)
	{
		removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, this, true);
		mProgressBar = findViewById(android.R.id.progress);
		mTextView = findViewById(android.R.id.text1);
	}

	/*==============================================================
	 *   LoadConfig
	 *==============================================================*/

	@Override
	public void setProgressBarVisibility(int visibility)
	{
		if (mProgressBar != null)
			mProgressBar.setVisibility(visibility);
	}

	@Override
	public void setIndeterminateDrawable(@Nullable Drawable drawable)
	{
		if (mProgressBar != null)
			mProgressBar.setIndeterminateDrawable(drawable);
	}

	@Override
	public void setLoadTextColor(int color)
	{
		if (mTextView != null)
			mTextView.setTextColor(color);
	}

	@Override
	public void setLoadTextSize(float size)
	{
		if (mTextView != null)
			mTextView.setTextSize(size);
	}

	@Override
	public void setLoadText(String loadText)
	{
		mLoadText = loadText;
	}

	@Override
	public void setLoadCompletedText(String loadCompletedText)
	{
		mLoadCompletedText = loadCompletedText;
	}

	@Override
	public void setLoadViewBackgroundResource(int resId)
	{
		setBackgroundResource(resId);
	}

	@Override
	public void setLoadViewBackgroundColor(int color)
	{
		setBackgroundColor(color);
	}

	@Override
	public void setLoadViewHeight(int loadHeight)
	{
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params != null)
		{
			params.height = loadHeight;
			setLayoutParams(params);
		}
	}

}
