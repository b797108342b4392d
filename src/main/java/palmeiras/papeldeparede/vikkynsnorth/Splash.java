/*
 * Shows a splash screen that waits up to ten seconds for an app open ad, then shows the ad and
 * opens MenuPrincipal. A CountDownTimer ticks once a second. As soon as MAplication reports a
 * loaded ad, it stops the timer and asks the application to show the ad; when the timer ends, it
 * makes the same request anyway. Navigation happens in the ad's completion callback, which
 * MAplication runs after dismissal or failure, or at once when no ad is ready.
 */
package palmeiras.papeldeparede.vikkynsnorth;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import androidx.appcompat.app.AppCompatActivity;

public class Splash extends AppCompatActivity {

    //Countdown variables
    CountDownTimer countDownTimer;
    private long secondsRemaining;
    
    private void showAdAndNavigate() {
        // Cancelling first stops later ticks and onFinish, so the ad request is made only from
        // here.
        if (countDownTimer != null) countDownTimer.cancel();
        Application application = getApplication();

        if (application instanceof MAplication) {
            ((MAplication) application)
                    .showAd(
                            this,
                            new MAplication.AdCompleteCallback() {
                                @Override
                                public void onComplete() {
                                    navigateToMenu();
                                }
                            });
        } else {
            navigateToMenu();
        }
    }
    private void startCountdown(long seconds) {
        countDownTimer = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the partial second up: for example, 9,400 ms left gives 9 + 1 = 10.
                secondsRemaining = millisUntilFinished / 1000 + 1;
                // The first tick that finds an ad loaded ends the wait early.
                if (MAplication.isAdLoaded)
                {
                    showAdAndNavigate();
                }
            }

            @Override
            public void onFinish() {
                secondsRemaining = 0;
                Application application = getApplication();

                if (application instanceof MAplication) {
                    ((MAplication) application)
                            .showAd(
                                    Splash.this,
                                    new MAplication.AdCompleteCallback() {
                                        @Override
                                        public void onComplete() {
                                            navigateToMenu();
                                        }
                                    });
                } else {
                    navigateToMenu();
                }
            }
        };
        countDownTimer.start();
    }
    
    public void navigateToMenu()
    {
        // Splash finishes here, so back from the menu does not return to it.
        Intent itenMain = new Intent(Splash.this, MenuPrincipal.class);
        startActivity(itenMain);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        // Ten seconds is the longest wait before the ad request is made, even without a loaded ad.
        startCountdown(10);
    }

    /**
     * A splash left before the wait ends shows no ad and opens nothing later.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) countDownTimer.cancel();
    }
}
