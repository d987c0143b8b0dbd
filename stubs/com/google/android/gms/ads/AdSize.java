// Stand-in for the ad SDK's banner sizes: ads are not served here.
package com.google.android.gms.ads;

public class AdSize {

    /** The standard banner. */
    public static final AdSize a = new AdSize();
}
