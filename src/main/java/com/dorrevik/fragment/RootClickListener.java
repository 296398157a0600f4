/*
 * Gives the root view a click listener that does nothing, so taps on the root are consumed there.
 */
package com.dorrevik.fragment;

import android.view.View;

final class RootClickListener implements View.OnClickListener {
    final DialogHostFragment fragment;

    RootClickListener(DialogHostFragment fragment) {

    	this.fragment = fragment;
    }

	@Override
	public void onClick(View v) {
		
	}
    
}
