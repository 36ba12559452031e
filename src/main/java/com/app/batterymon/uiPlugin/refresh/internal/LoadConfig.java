package com.app.batterymon.uiPlugin.refresh.internal;

import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

/**
 * Configuration of the load (footer) view
 */

public interface LoadConfig
{
	
	/**
	 * Sets the ProgressBar Visibility
	 * @param visibility the visibility
	 */
	void setProgressBarVisibility(int visibility);
	
	/**
	 * Set the indeterminate mProgressBar drawable
	 * @param drawable the drawable
	 */
	void setIndeterminateDrawable(@Nullable Drawable drawable);
	
	/**
	 * Sets the load text color
	 * @param color the text color
	 */
	void setLoadTextColor(int color);
	
	/**
	 * Set load text size
	 * @param size the text size value
	 */
	void setLoadTextSize(float size);
	
	/**
	 * Sets the load text content
	 */
	void setLoadText(String loadText);
	
	/**
	 * Sets the Complete load text content
	 */
	void setLoadCompletedText(String loadCompletedText);
	
	
	/**
	 * Set the load view background resource
	 * @param resId the resource id
	 */
	void setLoadViewBackgroundResource(@DrawableRes int resId);
	
	/**
	 * Set the load view background color
	 * @param color the color value
	 */
	void setLoadViewBackgroundColor(@ColorInt int color);
	
	/**
	 * Set the footer height
	 * @param loadHeight footer height
	 */
	void setLoadViewHeight(int loadHeight);
	
}
