/*
 * Shows a full-screen Google Mobile Ads app open ad when the process comes to the foreground, and
 * also when a screen asks for one. onCreate starts the SDK and registers for activity and process
 * lifecycle events. onActivityStarted tracks the front activity, which the process ON_START
 * handler passes to the nested manager. The manager keeps a single loaded ad and shows it only if
 * it is under four hours old; otherwise it reports completion at once and loads an ad for next
 * time. After an ad is dismissed, it stores the current time as the entry time in
 * PreferencesManager.
 */
package palmeiras.papeldeparede.vikkynsnorth;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MAplication extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    private Activity currentActivity;
    private AppOpenAdManager adManager;
    private static MAplication instance;
    private static Context appContext;
    public static String status;
    public static boolean isAdLoading;
    public static boolean isAdLoaded;

    public static Context getAppContext() {
        return MAplication.appContext;
    }

   /**
    * Holds the application set in onCreate; it is null before onCreate runs.
    */
   public static MAplication getInstance(){
        return instance;
    }

    /**
     * adCompleteCallback runs once the ad is dismissed or fails to show, or at once when no fresh
     * ad is loaded.
     */
    public void showAd(Activity mainActivity, AdCompleteCallback adCompleteCallback) {
        adManager.showAdIfAvailable(mainActivity, adCompleteCallback);
    }

    /** Interface definition for a callback to be invoked when an ad is complete. */
    public interface AdCompleteCallback {
        void onComplete();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.registerActivityLifecycleCallbacks(this);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        adManager = new AppOpenAdManager();
        instance = this;
        status = "";
    }

    /** LifecycleObserver method that shows the app open ad when the app moves to foreground. */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
        // With no fresh ad, this starts a load instead of showing anything.
        adManager.showAd(currentActivity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // While an ad is showing, started activities do not replace currentActivity, so it keeps
        // the activity that was in front when the ad began.
        if (!adManager.isShowingAd) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    /** Inner class that loads and shows app open ads. */
    private static class AppOpenAdManager {

        /**
         * Static, so the loaded ad and its load time are shared by any manager instance, while
         * isShowingAd belongs to the instance that MAplication creates in onCreate.
         */
        private static AppOpenAd appOpenAd = null;
        private static long loadTime = 0;
        private boolean isShowingAd = false;

        public AppOpenAdManager() {}

        private void loadAd(Context context) {

            // Do not load ad if there is an unused ad or one is already loading.
            if (isAdLoading || isAdAvailable()) {
                return;
            }

            // Set before the request so that a second call while this one is pending returns at
            // the guard; both load callbacks clear it.
            isAdLoading = true;
            AdRequest request = new AdRequest.Builder().build();
            AppOpenAd.load(
                    context, MAplication.getInstance().getString(R.string.id_abertura), request,
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            appOpenAd = ad;
                            isAdLoading = false;
                            loadTime = (new Date()).getTime();

                            // Splash's countdown polls this flag to show the ad before its wait
                            // ends.
                            isAdLoaded = true;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Only the loading flag is cleared, so the next show attempt that
                            // finds no ad starts a fresh request.
                            isAdLoading = false;
                        }
                    });
        }

        private boolean isAdAvailable() {
            // Example: an ad loaded 3 h 59 min ago is available; at exactly 4 h, 14,400,000 ms is
            // not below the 14,400,000 ms limit, so it is not.
            return appOpenAd != null && wasLoadedWithinHours(4);
        }

        private void showAd(Activity activity) {
            showAdIfAvailable(
                    activity,
                    new AdCompleteCallback() {
                        @Override
                        public void onComplete() {
                            // Empty because the user will go back to the activity that shows the ad.
                        }
                    });
        }

        private void showAdIfAvailable(
                final Activity activity,
                final AdCompleteCallback adCompleteCallback) {

            // A call made while an ad is showing returns without running adCompleteCallback.
            if (isShowingAd) {
                return;
            }

            // The callback runs before the load starts, so a waiting caller such as Splash goes on
            // at once rather than waiting for the request.
            if (!isAdAvailable()) {
                adCompleteCallback.onComplete();
                loadAd(activity);
                return;
            }

            appOpenAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Clearing the ad first lets loadAd below pass its guard and fetch a
                            // replacement.
                            appOpenAd = null;
                            isShowingAd = false;
                            // Written in the same yyyy-MM-dd HH:mm:ss form that
                            // ElapsedTimeUtils.getMinutesSince parses.
                            SimpleDateFormat formatador = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date data = new Date();
                            String novaHora = formatador.format(data);
                            PreferencesManager.getInstance(activity).setEntryTime(novaHora);
                            adCompleteCallback.onComplete();
                            loadAd(activity);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // A failed show goes on like a dismissal, but the stored entry time
                            // stays unchanged.
                            appOpenAd = null;
                            isShowingAd = false;
                            adCompleteCallback.onComplete();
                            loadAd(activity);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                        }
                    });
            // Set before show, so onActivityStarted and repeated calls treat the ad as showing
            // from this point.
            isShowingAd = true;

            appOpenAd.show(activity);
        }

        /**
         * Utility method to check if the ad was loaded within n hours ago.
         *
         * @param numHours: A threshold ad expiration.
         * @return Returns true if the ad was loaded within n hours.
         */
        private static boolean wasLoadedWithinHours(long numHours) {
            // loadTime starts at 0, so before any load the difference spans the whole time since
            // 1970 and the check fails.
            long dateDifference = (new Date()).getTime() - MAplication.AppOpenAdManager.loadTime;
            long numMilliSecondsPerHour = 3600000;
            return (dateDifference < (numMilliSecondsPerHour * numHours));
        }
    }
}
