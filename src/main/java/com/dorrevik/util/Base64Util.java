/*
 * Decodes a Base64 string with the DEFAULT flags; invalid input throws IllegalArgumentException.
 */
package com.dorrevik.util;

import android.util.Base64;

/**
 * Base64 解码（服务器下发的验证码图片）。
 */
public final class Base64Util {

    private Base64Util() {
    }

    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
