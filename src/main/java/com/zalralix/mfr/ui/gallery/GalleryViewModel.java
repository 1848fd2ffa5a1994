/*
 * Holds one observable text value, set to an empty string on creation and exposed to observers
 * only as read-only LiveData.
 */
package com.zalralix.mfr.ui.gallery;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class GalleryViewModel extends ViewModel {


    private MutableLiveData<String> mText;

    public GalleryViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("");
    }


    public LiveData<String> getText() {
        return mText;
    }
}
