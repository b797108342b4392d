/* Stand-in for the Google Mobile Ads SDK (an ad service is not rebuilt here): only the members the app calls. */
package com.google.android.gms.ads.initialization;

/**
 * Offers no adapter status map, unlike the SDK's.
 */
public interface InitializationStatus {
}
