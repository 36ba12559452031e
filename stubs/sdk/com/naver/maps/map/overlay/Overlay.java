// Stand-in for the Naver Map SDK's com.naver.maps.map.overlay.Overlay: a tagged, clickable map item.
package com.naver.maps.map.overlay;

import androidx.annotation.NonNull;

public abstract class Overlay {

    public interface OnClickListener {
        boolean onClick(@NonNull Overlay overlay);
    }

    private Object tag;
    private OnClickListener onClickListener;

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    // A tap on the overlay: returns whether the listener consumed it.
    public boolean performClick() {
        return onClickListener != null && onClickListener.onClick(this);
    }
}
