package com.dorrevik.util;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Builds a styleable array at run time: obtainStyledAttributes needs the attribute ids in
 * ascending order, so the array is sorted in place and each name is mapped to the index its id
 * has after sorting.
 */
public final class StyleableUtil {

    private StyleableUtil() {
    }

    /**
     * names[i] names attrs[i]. Sorts attrs in place and returns name -> index in the sorted array.
     */
    public static HashMap<String, Integer> getIndexMap(int[] attrs, String[] names) {
        int[] unsorted = attrs.clone();
        Arrays.sort(attrs);
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        for (int i = 0; i < names.length; i++) {
            map.put(names[i], Arrays.binarySearch(attrs, unsorted[i]));
        }
        return map;
    }
}
