// Stand-in for the ad SDK's listener: ads are not served here.
package com.google.android.gms.ads;

public class AdListener {

    /** The ad was loaded. */
    public void a() {
    }

    /** The ad was closed. */
    public void c() {
    }
}
