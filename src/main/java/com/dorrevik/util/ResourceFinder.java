package com.dorrevik.util;

import android.content.Context;

/**
 * Looks up resources by name at run time.
 */
public final class ResourceFinder {

    private ResourceFinder() {
    }

    /** The id of the drawable with this name in the app's package, or 0 when there is none. */
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
