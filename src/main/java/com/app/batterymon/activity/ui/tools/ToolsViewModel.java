/*
 * Holds one fixed placeholder string in LiveData, set when the model is built, for a tools screen
 * to observe.
 */
package com.app.batterymon.activity.ui.tools;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ToolsViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    /**
     * The text is set in the constructor, so observers get it at once.
     */
    public ToolsViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is tools fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
