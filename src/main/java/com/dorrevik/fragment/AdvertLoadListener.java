/*
 * Fills the sidebar advert slot when the image loader reports a cached file. A file that will not
 * decode counts as a failure and hides the slot. A tap on the shown image passes the advert back
 * to the fragment.
 */
package com.dorrevik.fragment;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.dorrevik.data.to.AdvTO;
import com.dorrevik.util.image.ImageLoader;

/**
 * Shows the sidebar advert once its image is in the cache; a tap on it opens the advert.
 * Without an image the slot is hidden.
 */
final class AdvertLoadListener implements ImageLoader.Callback, View.OnClickListener {
    final ServiceMenuFragment fragment;
    private final ImageLoader loader;
    private final AdvTO advert;
    private final ImageView imageView;

    AdvertLoadListener(ServiceMenuFragment fragment, ImageLoader loader, AdvTO advert, ImageView imageView) {
        this.fragment = fragment;
        this.loader = loader;
        this.advert = advert;
        this.imageView = imageView;
    }

    @Override
    public void onImageLoaded(String url, String path) {
        // The loader hands over a file path, and a null drawable from it takes the same path as a
        // load failure.
        Drawable drawable = loader.loadDrawable(path);
        if (drawable == null) {
            onImageFailed(url);
            return;
        }
        imageView.setImageDrawable(drawable);
        // The click listener is set only once an image is shown, so a hidden slot never opens the
        // advert.
        imageView.setOnClickListener(this);
        imageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onImageFailed(String url) {
        imageView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        fragment.showAdvert(advert);
    }
}
