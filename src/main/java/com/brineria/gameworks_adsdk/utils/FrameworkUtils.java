/*
 * Joins items with a separator, so "," and [A, B] give "A,B".
 */
package com.brineria.gameworks_adsdk.utils;

import android.text.TextUtils;

import java.util.List;

public class FrameworkUtils {

    public static String StringJoin(String separator, List<String> items) {
        return TextUtils.join(separator, items);
    }
}
