/*
 * Stand-in for the ads SDK's splash-ad entry point (com.bestgo.adsplugin), which is not served anywhere.
 * No splash ad is ever ready: a(slot) is always false, o() asks for nothing, and d() hands out the
 * configuration whose m.i is the longest the splash screen waits for one.
 */
package com.bestgo.adsplugin.ads;

import android.content.Context;

public class a_2 {
    private static a_2 instance;
    private final b_2 config = new b_2();

    public static synchronized a_2 a(Context context) {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    /** Whether the ad in this slot is ready to show. */
    public boolean a(int slot) {
        return false;
    }

    /** Starts loading the splash ad. */
    public void o() {
    }

    /** The ads configuration. */
    public b_2 d() {
        return config;
    }
}
