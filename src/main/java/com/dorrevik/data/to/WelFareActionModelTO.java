/*
 * Adds a more link and the activity list, parsed from the keys more_url and actions, to the sort
 * order and view type inherited from WelFareModelTO.
 */
package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Activities module of the welfare page.
 */
public class WelFareActionModelTO extends WelFareModelTO {
    @SerializedName("more_url")
    String moreUrl;
    @SerializedName("actions")
    List<WelFareActionTO> actions;

    public final String getMoreUrl() {
        return moreUrl;
    }

    public final List<WelFareActionTO> getActions() {
        return actions;
    }
}
