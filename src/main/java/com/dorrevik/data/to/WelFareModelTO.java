package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

/**
 * Base of the welfare page modules: the server's sort order, and the view type that the page tags
 * each module with before sorting (client side only, never read from JSON).
 */
public class WelFareModelTO {
    @SerializedName("sort")
    int sort;

    transient int viewType;

    public final int getSort() {
        return sort;
    }

    public final int getViewType() {
        return viewType;
    }

    public final void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
