// Stand-in for the ad service's SDK (com.adsdk.sdk), which is not rebuilt here: an ad it never serves.
package com.adsdk.sdk;

public interface Ad {
}
