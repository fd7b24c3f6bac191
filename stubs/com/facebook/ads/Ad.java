// Stand-in for Facebook Audience Network (an ad service, not rebuilt here): what its callbacks name.
package com.facebook.ads;

public interface Ad {
}
