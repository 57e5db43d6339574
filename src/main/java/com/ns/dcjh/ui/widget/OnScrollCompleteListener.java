package com.ns.dcjh.ui.widget;

/**
 * Told by MyScrollLinearLayout when an automatic scroll stops, with the scroll offset it stopped at.
 */
public interface OnScrollCompleteListener {
    void onScrollComplete(int scrollY);
}
