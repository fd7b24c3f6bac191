// Stand-in for Facebook Audience Network (an ad service, not rebuilt here): the banner size.
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}
