/*
 * Stand-in for the ad service's banner view, which cannot be had here (see README): an empty view
 * that takes a request and, with no ad service to answer it, stays loading.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdRequest request;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        this.request = request;
    }

    public boolean isLoading() {
        return request != null;
    }
}
