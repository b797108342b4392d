/*
 * Plays the video the user picked in a loop, shows a banner ad below it and lets the user confirm
 * it as wallpaper. The selection comes from static fields of AutoPlayVideoAdapter, and
 * interstitial ads are loaded into and taken from MenuPrincipal.splashAd. The wallpaper button
 * shows a loading dialog for two seconds, then asks for confirmation. Items whose URL contains
 * "_yn" go ahead only if their URL is in the image store, and otherwise get a second dialog. Other
 * items go through an interstitial when one is loaded. The paths that go ahead clear the wallpaper
 * and request permission code 1001.
 */
package palmeiras.papeldeparede.vikkynsnorth;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import palmeiras.papeldeparede.vikkynsnorth.adapter.AutoPlayVideoAdapter;
import palmeiras.papeldeparede.vikkynsnorth.f.ImageDatabaseHelper;
import palmeiras.papeldeparede.vikkynsnorth.fragment.Img_Anim_Fragment;
import palmeiras.papeldeparede.vikkynsnorth.render.DialogFactory;
import palmeiras.papeldeparede.vikkynsnorth.render.PermissionHelper;

public class Escolhido_VD extends AppCompatActivity implements OnUserEarnedRewardListener {

    private VideoView videoView;
    /**
     * Static, so every instance shares it and each onCreate replaces it; onUserEarnedReward writes
     * to it and the button flow reads from it.
     */
    private static ImageDatabaseHelper wallpaperStore;
    public static String selectedName;

    /**
     * message is set when PermissionHelper reports the permission as granted; answer becomes "Sim"
     * on an earned reward and is cleared on each onResume.
     */
    private String message, answer;

    private ImageButton wallpaperButton;

    private AdView adView;
    private FrameLayout adContainer;

    /**
     * Built in onCreate by DialogFactory; it is shown during the delayed steps and dismissed when
     * a step finishes or the screen resumes.
     */
    private Dialog loadingDialog;
    private ProgressBar progressBar;

    @SuppressLint("MissingPermission")
    private void clearWindowFlagsAndDismiss() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        dismissLoading();
    }

    private void dismissLoading() {
        // Dialog.dismiss does nothing when the dialog is not showing, so callers do not check
        // first.
        loadingDialog.dismiss();
    }

    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad size must be set before loadAd, otherwise the load is refused.
        adView.setAdSize(AdSize.BANNER);

        adView.loadAd(adRequest);
    }

    private void showLoading() {
        loadingDialog.show();
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onUserEarnedReward(RewardItem rewardItem) {
        // Records the reward, then adds the selected item's path to the store only if it is
        // missing, so repeated rewards add no duplicates.
        answer = "Sim";

        if (!wallpaperStore.imageExists(AutoPlayVideoAdapter.selectedItems.get(AutoPlayVideoAdapter.selectedPosition).getPath())) {
            wallpaperStore.insertImage(AutoPlayVideoAdapter.selectedItems.get(AutoPlayVideoAdapter.selectedPosition).getPath());
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes at once in place of the default back handling.
        finish();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_vd);

        loadingDialog = DialogFactory.createLoadingDialog(this);

        // These fields are cleared on each creation; selectedName is static, so this also clears
        // it for any other class that reads it.
        message = "";
        selectedName = "";
        answer = "";

        wallpaperStore = new ImageDatabaseHelper(getApplicationContext());

        adContainer = findViewById(R.id.ad_view_container);

        adContainer = findViewById(R.id.ad_view_container);

        // The banner view is built here, given its unit id from resources and added to the
        // container; the load is posted so it runs after onCreate has returned.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.id_bandeira));
        adContainer.addView(adView);
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
            }
        });

        progressBar = findViewById(R.id.progressBar);

        videoView = findViewById(R.id.vd_escolhido);

        // The selected item is read by index from the adapter's static list; the completion
        // listener restarts playback so the video loops.
        videoView.setVideoPath(AutoPlayVideoAdapter.selectedItems.get(AutoPlayVideoAdapter.selectedPosition).getPath());
        videoView.start();
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                videoView.start();
            }
        });

        wallpaperButton = findViewById(R.id.botao_papel);

        wallpaperButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showLoading();
                // Handler() binds to the current thread's looper, so the runnable runs on the main
                // thread 2000 ms later while the loading dialog is showing.
                final Handler waitingHandler = new Handler();
                final Runnable waitingRunnable = new Runnable() {
                    public void run() {
                        dismissLoading();
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Escolhido_VD.this);

                        alertDialogBuilder.setMessage(getString(R.string.msg_pergunta_definicao_anime));

                        // The dialog is cancelable, so the back key closes it with no action
                        // taken.
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setPositiveButton(getString(R.string.msg_pergunta_definicao_sim),
                                new DialogInterface.OnClickListener() {
                                    @SuppressLint("MissingPermission")
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The confirmation closes before the chosen path runs.
                                        dialog.cancel();

                                        // 1 when the selected URL contains "_yn", else 0; this
                                        // chooses between the store-gated path and the
                                        // interstitial path.
                                        final int numPositivos = Img_Anim_Fragment.videoUrls[AutoPlayVideoAdapter.selectedPosition].contains("_yn") ? 1 : 0;
                                        if (numPositivos == 1) {
                                            // The URL must already be in the store, which
                                            // onUserEarnedReward adds to; otherwise a second
                                            // dialog is shown.
                                            if (wallpaperStore.imageExists(Img_Anim_Fragment.videoUrls[AutoPlayVideoAdapter.selectedPosition])) {
                                                // clear() resets the wallpaper to the system default
                                                // and can throw IOException; the exception is only
                                                // logged, so the flow continues to the permission
                                                // request.
                                                WallpaperManager cleaner = WallpaperManager.getInstance(getApplicationContext());
                                                try {
                                                    PreferencesManager.getInstance(getApplicationContext()).setShow("");
                                                    cleaner.clear();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }

                                                // The request uses code 1001, and message is set
                                                // only if PermissionHelper reports the grant right
                                                // after the request.
                                                PermissionHelper.request(getApplicationContext(), Escolhido_VD.this, 1001);

                                                if (PermissionHelper.isGranted(getApplicationContext())) {
                                                    message = getString(R.string.msg_01);
                                                }
                                                finish();
                                            } else {
                                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Escolhido_VD.this);

                                                alertDialogBuilder.setMessage(getString(R.string.msg_inter_premio_anime));

                                                alertDialogBuilder.setCancelable(true);
                                                alertDialogBuilder.setPositiveButton(getString(R.string.msg_pergunta_definicao_sim),
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                dialog.cancel();

                                                                // If either ad in MenuPrincipal is loaded, the
                                                                // screen stores "Escolhido_VD" as the pending action
                                                                // there and closes at once.
                                                                if (MenuPrincipal.rewardedAd != null || MenuPrincipal.interstitialAd != null) {
                                                                    MenuPrincipal.pendingAction = "Escolhido_VD";
                                                                    finish();
                                                                } else {
                                                                    // With no ad loaded, the loading dialog is shown and
                                                                    // the same step runs after a 10000 ms delay.
                                                                    showLoading();
                                                                    final Handler waitingHandler = new Handler();
                                                                    final Runnable waitingRunnable = new Runnable() {
                                                                        public void run() {
                                                                            dismissLoading();
                                                                            MenuPrincipal.pendingAction = "Escolhido_VD";
                                                                            finish();
                                                                        }
                                                                    };
                                                                    waitingHandler.postDelayed(waitingRunnable, 10000);
                                                                }
                                                            }
                                                        });
                                                alertDialogBuilder.setNegativeButton(getString(R.string.msg_pergunta_definicao_nao),
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                dialog.cancel();
                                                            }
                                                        });

                                                final AlertDialog alertDialog = alertDialogBuilder.create();
                                                alertDialog.show();

                                                // The buttons exist only after show(), so their
                                                // colors are set after it.
                                                Button naoButton = alertDialog.getButton(Dialog.BUTTON_NEGATIVE);
                                                Button simButton = alertDialog.getButton(Dialog.BUTTON_POSITIVE);

                                                if (naoButton != null) {
                                                    naoButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                                                }

                                                if (simButton != null) {
                                                    simButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                                                }
                                            }
                                        } else {
                                            // Interstitial path: a loaded ad is shown and its
                                            // callback carries out the remaining steps. With no
                                            // ad, the same steps run at once and the screen stays
                                            // open.
                                            if (MenuPrincipal.splashAd != null) {
                                                MenuPrincipal.splashAd.show(Escolhido_VD.this);
                                                MenuPrincipal.splashAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                                    @Override
                                                    public void onAdDismissedFullScreenContent() {
                                                        // After the ad closes, the control flag is cleared
                                                        // and the entry time is stored as "yyyy-MM-dd
                                                        // HH:mm:ss" from the current time. Then the
                                                        // wallpaper is cleared, permission is requested, a
                                                        // new ad is requested and the screen closes.
                                                        PreferencesManager.getInstance(getApplicationContext()).setControl("");
                                                        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                        Date date = new Date();
                                                        PreferencesManager.getInstance(Escolhido_VD.this).setEntryTime(fmt.format(date));

                                                        dismissLoading();
                                                        WallpaperManager cleaner = WallpaperManager.getInstance(getApplicationContext());
                                                        try {
                                                            PreferencesManager.getInstance(getApplicationContext()).setShow("");
                                                            cleaner.clear();
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        }

                                                        PermissionHelper.request(getApplicationContext(), Escolhido_VD.this, 1001);

                                                        if (PermissionHelper.isGranted(getApplicationContext())) {
                                                            message = getString(R.string.msg_01);
                                                        }

                                                        // A new ad is requested because onAdShowedFullScreenContent nulls splashAd
                                                        // once the shown ad is used.
                                                        loadInterstitialAd();
                                                        finish();
                                                    }

                                                    @Override
                                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                        // Same steps as the dismissed case, but with no
                                                        // entry time stored and the screen left open.
                                                        PreferencesManager.getInstance(getApplicationContext()).setControl("");
                                                        dismissLoading();
                                                        WallpaperManager cleaner = WallpaperManager.getInstance(getApplicationContext());
                                                        try {
                                                            PreferencesManager.getInstance(getApplicationContext()).setShow("");
                                                            cleaner.clear();
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        }

                                                        PermissionHelper.request(getApplicationContext(), Escolhido_VD.this, 1001);

                                                        if (PermissionHelper.isGranted(getApplicationContext())) {
                                                            message = getString(R.string.msg_01);
                                                        }

                                                        loadInterstitialAd();
                                                    }

                                                    @Override
                                                    public void onAdShowedFullScreenContent() {
                                                        // Nulled so the same ad is not shown twice; control
                                                        // becomes "Sim" until a dismiss or failure sets it
                                                        // back to "".
                                                        MenuPrincipal.splashAd = null;
                                                        PreferencesManager.getInstance(getApplicationContext()).setControl("Sim");
                                                    }
                                                });
                                            } else {
                                                // No ad loaded: the clearing steps run at once and a
                                                // new ad is requested, and the screen stays open.
                                                PreferencesManager.getInstance(getApplicationContext()).setControl("");
                                                dismissLoading();
                                                WallpaperManager cleaner = WallpaperManager.getInstance(getApplicationContext());
                                                try {
                                                    PreferencesManager.getInstance(getApplicationContext()).setShow("");
                                                    cleaner.clear();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }

                                                PermissionHelper.request(getApplicationContext(), Escolhido_VD.this, 1001);

                                                if (PermissionHelper.isGranted(getApplicationContext())) {
                                                    message = getString(R.string.msg_01);
                                                }

                                                loadInterstitialAd();
                                            }
                                        }
                                    }
                                });
                        alertDialogBuilder.setNegativeButton(getString(R.string.msg_pergunta_definicao_nao),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        final AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();

                        Button naoButton = alertDialog.getButton(Dialog.BUTTON_NEGATIVE);
                        Button simButton = alertDialog.getButton(Dialog.BUTTON_POSITIVE);

                        if (naoButton != null) {
                            naoButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                        }

                        if (simButton != null) {
                            simButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                        }
                    }
                };
                // The whole confirmation step is deferred by two seconds.
                waitingHandler.postDelayed(waitingRunnable, 2000);
            }
        });

        // An interstitial is requested at startup so that one may be ready when the button is
        // used.
        loadInterstitialAd();
    }

    @Override
    public void onDestroy() {
        // The banner is destroyed before super.onDestroy, then its container is hidden.
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
        adContainer.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        // The banner is paused and its container hidden while the screen is not in front; onResume
        // reverses both.
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
        adContainer.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }

        adContainer.setVisibility(View.VISIBLE);

        answer = "";

        // The view gets its path again and restarts, so playback resumes when the screen returns.
        videoView = findViewById(R.id.vd_escolhido);

        videoView.setVideoPath(AutoPlayVideoAdapter.selectedItems.get(AutoPlayVideoAdapter.selectedPosition).getPath());
        videoView.start();

        clearWindowFlagsAndDismiss();
    }

    public void loadInterstitialAd() {
        // Requests an interstitial with the id_splash unit id. The result arrives asynchronously
        // and is stored in MenuPrincipal.splashAd, or that field is nulled on failure. Until a
        // load succeeds, the button flow takes the no-ad branch.
        AdRequest adRequest = new AdRequest.Builder().build();

        com.google.android.gms.ads.interstitial.InterstitialAd.load(getApplicationContext(), getString(R.string.id_splash), adRequest,
                new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        MenuPrincipal.splashAd = null;
                    }

                    @Override
                    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd ad) {
                        super.onAdLoaded(ad);

                        MenuPrincipal.splashAd = ad;
                    }
                });
    }
}
