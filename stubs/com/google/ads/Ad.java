// Stand-in for the AdMob SDK: an ad that the listener's callbacks are about.
package com.google.ads;

/**
 * This stub is empty, unlike AdMob's Ad interface, which declares isReady, loadAd, setAdListener
 * and stopLoading.
 */
public interface Ad {
}
