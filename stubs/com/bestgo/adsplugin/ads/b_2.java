/*
 * Stand-in for the ads SDK's configuration (com.bestgo.adsplugin), which is not served anywhere.
 * m.i is the splash screen's wait for an ad, in milliseconds.
 */
package com.bestgo.adsplugin.ads;

public class b_2 {
    public final Splash m = new Splash();

    public static class Splash {
        public long i = 3000;
    }
}
