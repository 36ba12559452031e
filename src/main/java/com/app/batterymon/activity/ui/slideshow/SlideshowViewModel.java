/*
 * Holds one fixed placeholder string in LiveData, set when the model is built, for a slideshow
 * screen to observe.
 */
package com.app.batterymon.activity.ui.slideshow;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class SlideshowViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    /**
     * The text is set in the constructor, so observers get it at once.
     */
    public SlideshowViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is slideshow fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
