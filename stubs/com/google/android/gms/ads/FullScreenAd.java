/* Stand-in for the Google Mobile Ads SDK (an ad service is not rebuilt here): only the members the app calls. */
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.rewarded.RewardItem;

/**
 * The stand-in's common part of its full-screen ads. A load answers later on the main thread,
 * always with a loaded ad. A show posts "showed", then "dismissed" after all that "showed" posted,
 * each to the callback set by the time it runs. No reward is granted unless a test's own call has
 * set grantReward.
 */
public abstract class FullScreenAd {

    /** Set only by a test's own call: the next rewarded show grants its reward, once. */
    public static boolean grantReward;

    private FullScreenContentCallback callback;

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    protected static <AdT> void answer(final AdT ad, final AdLoadCallback<AdT> callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onAdLoaded(ad);
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * Ignores the activity and presents on every call, never reporting a failure to show, while
     * the SDK shows each ad only once and reports later calls as failed to show.
     */
    protected void present(Activity activity, final OnUserEarnedRewardListener rewardListener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAdShowedFullScreenContent();
                }
                if (rewardListener != null && grantReward) {
                    grantReward = false;
                    rewardListener.onUserEarnedReward(new RewardItem() {
                    });
                }
                // The user closes the ad only after what the app did on "showed" has run.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onAdDismissedFullScreenContent();
                        }
                    }
                });
            }
        });
    }
}
