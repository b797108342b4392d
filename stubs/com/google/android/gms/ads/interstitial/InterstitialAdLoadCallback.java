/* Stand-in for the Google Mobile Ads SDK (an ad service is not rebuilt here): only the members the app calls. */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
