/*
 * Holds one fixed placeholder string in LiveData, set when the model is built, for a gallery
 * screen to observe.
 */
package com.app.batterymon.activity.ui.gallery;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class GalleryViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    /**
     * The text is set in the constructor, so observers get it at once.
     */
    public GalleryViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is gallery fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
