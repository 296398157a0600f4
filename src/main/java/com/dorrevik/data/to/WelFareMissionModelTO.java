/*
 * Adds a title, a mission count, a more link and the mission list, parsed from snake_case keys, to
 * the sort order and view type inherited from WelFareModelTO.
 */
package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Missions module of the welfare page.
 */
public class WelFareMissionModelTO extends WelFareModelTO {
    @SerializedName("title")
    String title;
    /**
     * Sent apart from the missions list, so it can differ from the list's size; don't assume the
     * two match.
     */
    @SerializedName("mission_count")
    int missionCount;
    @SerializedName("more_url")
    String moreUrl;
    @SerializedName("missions")
    List<WelFareMissionTO> missions;

    public final String getTitle() {
        return title;
    }

    public final int getMissionCount() {
        return missionCount;
    }

    public final String getMoreUrl() {
        return moreUrl;
    }

    public final List<WelFareMissionTO> getMissions() {
        return missions;
    }
}
