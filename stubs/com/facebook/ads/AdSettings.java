// Stand-in for Facebook Audience Network (an ad service, not rebuilt here): test devices change
// nothing, since no ad is ever fetched.
package com.facebook.ads;

public class AdSettings {
    public static void addTestDevice(String deviceIdHash) {
    }
}
