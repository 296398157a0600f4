/*
 * Orders welfare modules by ascending getSort value: for sort values 3 and 1, compare returns 2,
 * so the module with sort 1 comes first.
 */
package com.dorrevik.fragment;

import com.dorrevik.data.to.WelFareModelTO;

import java.util.Comparator;

final class ModelOrderComparator implements Comparator<WelFareModelTO> {
    final WelFareFragment fragment;

    ModelOrderComparator(WelFareFragment fragment) {

    	this.fragment = fragment;
		
	}

    @Override
    public int compare(WelFareModelTO lhs, WelFareModelTO rhs) {
        return lhs.getSort() - rhs.getSort();
    }
    
}
