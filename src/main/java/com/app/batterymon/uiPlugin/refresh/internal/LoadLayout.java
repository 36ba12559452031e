/*
 * Default footer shown while a list loads more items. createFooter fills the given LinearLayout
 * with a horizontal, centred, white row of fixed height dpToPx(50). The row holds a small inverse
 * progress spinner followed by a medium-size text label.
 */
package com.app.batterymon.uiPlugin.refresh.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 默认的底部加载布局
 */

@SuppressLint("ViewConstructor")
public final class LoadLayout extends LoadLayoutBase
{
	
	public LoadLayout(Context context)
	{
		// Passes the context to the base class, whose construction is expected to call
		// createFooter.
		super(context);
	}
	
	
	@Override
	void createFooter(ViewGroup v)
	{
		// The caller must pass a LinearLayout; any other ViewGroup fails this cast with
		// ClassCastException.
		LinearLayout footerLayout =(LinearLayout)v;
		footerLayout.setOrientation(LinearLayout.HORIZONTAL);
		footerLayout.setGravity(Gravity.CENTER);
		footerLayout.setBackgroundColor(Color.WHITE);
		// Uses AbsListView params because the footer is placed inside a list, with a fixed height
		// of dpToPx(50).
		footerLayout.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,  dpToPx(50)));
		
		
		// progress
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
		
		// Stored in the inherited field rather than a local, so the base class can reach the
		// spinner after creation.
		mProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmallInverse);
		
		// Added before the text, so in the horizontal row the spinner sits to the left of the
		// label.
		footerLayout.addView(mProgressBar, layoutParams);
		
		
		//text
		mTextView = new TextView(getContext());
		LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT);

		// Uses the older Context-taking form of setTextAppearance, which works on every API level.
		mTextView.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
		
		footerLayout.addView(mTextView,textLayoutParams);
	}
	
}
