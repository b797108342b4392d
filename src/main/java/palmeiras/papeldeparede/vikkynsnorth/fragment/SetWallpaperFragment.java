/*
 * Shows one picture from the list and lets the user set it as the home screen, lock screen or
 * both, share it, or open the editor. Pictures whose selected URL contains "_dp" must be unlocked
 * once by watching a rewarded interstitial, and the unlock is recorded through rewardManager.
 * Other pictures, and unlocked ones, are applied or shared after the interstitial kept in
 * MenuPrincipal.splashAd, or straight away when that slot is empty. Ad callbacks run after the
 * popup and the fragment are gone, so they depend on fields set earlier: wallpaperTarget ("1", "2"
 * or "3" from the popup), shareMode ("1" to share), wallpaperImage as the image source and
 * loadingDialog. onCreateView must run first, because it creates loadingDialog, rewardManager and
 * the activity reference that every later path uses.
 */
package palmeiras.papeldeparede.vikkynsnorth.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import palmeiras.papeldeparede.vikkynsnorth.MenuPrincipal;
import palmeiras.papeldeparede.vikkynsnorth.PreferencesManager;
import palmeiras.papeldeparede.vikkynsnorth.R;
import palmeiras.papeldeparede.vikkynsnorth.adapter.ItemListAdapter;
import palmeiras.papeldeparede.vikkynsnorth.f.ImageDatabaseHelper;
import palmeiras.papeldeparede.vikkynsnorth.render.DialogFactory;
import palmeiras.papeldeparede.vikkynsnorth.editarimagem.EditImageActivity2;

/**
 * The fragment is its own OnUserEarnedRewardListener, so passing this to the rewarded ad's show
 * routes the reward to onUserEarnedReward, which records the unlock.
 */
public class SetWallpaperFragment extends Fragment implements OnUserEarnedRewardListener {
    /**
     * onCreateView writes this tag into MenuPrincipal.currentFragmentTag.
     */
    static String TAG = "Img_Set_Wall_Est_Fragment";
    ArrayList<String> imageList;
    /**
     * Picasso loads the selected item into this view. Applying takes its drawing cache and sharing
     * takes its BitmapDrawable, so both use the image as it is held here rather than downloading
     * it again.
     */
    ImageView wallpaperImage;
    /**
     * Fetched again with WallpaperManager.getInstance each time a wallpaper is applied.
     */
    WallpaperManager wallpaperManager;
    /**
     * Captured from getActivity() in onCreateView and used as the Context for toasts, preferences,
     * ads and the content resolver, including in ad callbacks that run after the fragment is
     * removed.
     */
    Activity activity;
    /**
     * Static and public; onViewCreated sets it to "*".
     */
    public static String marker;
    /**
     * Delay in milliseconds before the stored image preference is cleared after a wallpaper
     * attempt.
     */
    private static int REFRESH_DELAY_MS = 10;

    private ImageButton setButton;
    private ImageButton editButton;
    private ImageButton shareButton;
    private Button screenButton;
    private Button lockButton;
    private Button screenAndLockButton;

    /**
     * A new popup is built on each tap of the set button. It stays null until the first tap, and
     * applyWallpaper dismisses whichever popup was built last.
     */
    PopupWindow popupWindow;

    private String adResult;
    /**
     * Created in onCreateView. Ad callbacks and onDestroyView dismiss it.
     */
    private Dialog loadingDialog;
    /**
     * Starts as the rewarded interstitial held by MenuPrincipal and is replaced whenever this
     * fragment's own load completes. It is the ad shown to unlock "_dp" pictures.
     */
    private RewardedInterstitialAd interstitialAd;

    /**
     * "1" makes the rewarded ad's dismissal share the picture. Any other value makes it set the
     * wallpaper. Callers set it just before showing the ad, and the share path resets it to ""
     * afterwards.
     */
    private String shareMode;
    /**
     * "1" means home screen, "2" lock screen, "3" both. Any other value, including the "" it is
     * reset to after each attempt, falls through to the plain setBitmap overload.
     */
    private String wallpaperTarget;

    /**
     * Static, and a new instance is made in every onCreateView. imageExists tells whether a "_dp"
     * URL has already been unlocked, and insertImage records an unlock.
     */
    public static ImageDatabaseHelper rewardManager;

    //Personalizar toast de Erro
    LinearLayout toastContainer;
    /**
     * Inflates the custom message layout with the error background and icon and shows it centred
     * vertically. A duration of 1 gives LENGTH_LONG and any other value gives LENGTH_SHORT. It
     * needs activity, so it can only run after onCreateView.
     */
    private void showErrorToast(String message, int duration){
        LayoutInflater li = getLayoutInflater();
        View layout = li.inflate(R.layout.messagem_custom, toastContainer);

        LinearLayout toastLayout = layout.findViewById(R.id.message_toast_container);
        TextView tv = layout.findViewById(R.id.text);
        ImageView image = layout.findViewById(R.id.image);
        // ContextCompat.getDrawable on a colour resource yields a plain colour drawable, which
        // becomes the toast background.
        toastLayout.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.color.cor_fundo_message_erro));
        image.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_erro));
        tv.setText(message);
        // A custom-view Toast has no text of its own; setView below supplies everything shown.
        Toast t = new Toast(activity);
        t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        if(duration == 1){
            t.setDuration(Toast.LENGTH_LONG);
        }
        else{
            t.setDuration(Toast.LENGTH_SHORT);
        }
        t.setView(layout);
        t.show();
    }

    //Personalizar toast de Sucesso
    private void showSuccessToast(String message, int duration){
        LayoutInflater li = getLayoutInflater();
        View layout = li.inflate(R.layout.messagem_custom, toastContainer);

        LinearLayout toastLayout = layout.findViewById(R.id.message_toast_container);
        TextView tv = layout.findViewById(R.id.text);
        ImageView image = layout.findViewById(R.id.image);
        toastLayout.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.color.cor_fundo_message_ok));
        image.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_ok));
        tv.setText(message);
        Toast t = new Toast(activity);
        t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        if(duration == 1){
            t.setDuration(Toast.LENGTH_LONG);
        }
        else{
            t.setDuration(Toast.LENGTH_SHORT);
        }
        t.setView(layout);
        t.show();
    }

    /**
     * Called from onDestroyView. It closes the loading dialog and removes FLAG_NOT_TOUCHABLE from
     * the host window so touches reach the activity again. Clearing a flag that is not set has no
     * effect.
     */
    private void hideLoadingAndClearFlag() {
        dismissLoading();
        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Dialog.dismiss does nothing when the dialog is not showing, so the many callers can call
     * this without checking first.
     */
    private void dismissLoading() {
        loadingDialog.dismiss();
    }

    private void loadInterstitialAd() {

        // Taking MenuPrincipal's ad first gives showAdThenApplyWallpaper something to show before
        // this fragment's own load finishes. That value may be null.
        interstitialAd = MenuPrincipal.interstitialAd;
        // This loads from the id_imgdownload ad unit. On failure the load is retried a minute
        // later, while this screen is still shown.
        RewardedInterstitialAd.load(requireContext(), requireContext().getString(R.string.id_imgdownload), new AdRequest.Builder().build(), new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // The retry runs only while the fragment is still attached, because requireContext
                // inside loadInterstitialAd would throw once it is detached.
                new Handler().postDelayed(() -> { if (isAdded()) loadInterstitialAd(); }, MenuPrincipal.AD_RETRY_DELAY_MS);
            }

            @Override
            public void onAdLoaded(@NonNull RewardedInterstitialAd mInterstitialAd) {
                // A rewarded ad can be shown only once, so each successful load replaces the
                // field. onViewCreated and the MobileAds init callback both start loads, and the
                // one that finishes last is kept.
                interstitialAd = mInterstitialAd;

                adResult = "";
                // This callback is attached at load time, so it is already in place when
                // showAdThenApplyWallpaper or showAdThenShareImage calls show. What happens on
                // dismissal depends only on shareMode and wallpaperTarget at that moment.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Clears the control flag that onAdShowedFullScreenContent elsewhere sets
                        // to "Sim", then stores the dismissal time as a year-month-day,
                        // 24-hour-clock string.
                        PreferencesManager.getInstance(activity).setControl("");
                        SimpleDateFormat formatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = new Date();
                        PreferencesManager.getInstance(activity).setEntryTime(formatTime.format(date));
                        // shareMode "1" is set by the share path. Otherwise the dismissal applies
                        // the wallpaper for wallpaperTarget.
                        if (shareMode.equals("1")) {
                            Bitmap bitmap = ((BitmapDrawable) wallpaperImage.getDrawable()).getBitmap();
                            // MediaStore.Images.Media.insertImage saves the bitmap to the shared
                            // image collection and returns its content URI as a string. That URI
                            // is what the share target receives through EXTRA_STREAM.
                            Uri bmpUri = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, getString(R.string.texto_adicional), null));
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            // NEW_TASK lets the chooser start even though the fragment may already
                            // have been removed from its activity.
                            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            shareIntent.setType("image/jpeg");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.texto_adicional) + ": " + getString(R.string.linkshared));
                            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                            startActivity(Intent.createChooser(shareIntent, getString(R.string.msg_share_image)));
                            // Resetting shareMode makes the next rewarded-ad dismissal set a
                            // wallpaper unless the share path sets it again.
                            shareMode = "";
                        } else {
                            // Builds the view's drawing cache so getDrawingCache returns the image
                            // as drawn at the view's current pixel size.
                            wallpaperImage.buildDrawingCache();
                            Bitmap bmp = wallpaperImage.getDrawingCache();
                            wallpaperManager = WallpaperManager.getInstance(activity);

                            try {
                                // The per-screen flags overload exists only from Android N. On
                                // older versions the target choice is ignored and the
                                // single-argument setBitmap is used.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    if (wallpaperTarget.equals("1")) {
                                        // A null crop hint uses the whole bitmap, and true allows
                                        // it to be backed up. FLAG_SYSTEM targets the home screen
                                        // only.
                                        wallpaperManager.setBitmap(bmp, null, true, WallpaperManager.FLAG_SYSTEM);
                                    } else if (wallpaperTarget.equals("2")) {
                                        wallpaperManager.setBitmap(bmp, null, true, WallpaperManager.FLAG_LOCK);
                                    } else if (wallpaperTarget.equals("3")) {
                                        // OR-ing both flags applies the same bitmap to home and
                                        // lock screens in one call.
                                        wallpaperManager.setBitmap(bmp, null, true, WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK);
                                    } else {
                                        wallpaperManager.setBitmap(bmp);
                                    }

                                } else {
                                    wallpaperManager.setBitmap(bmp);
                                }
                                // Success and failure both reset wallpaperTarget, so a later
                                // dismissal without a new popup choice takes the plain setBitmap
                                // path.
                                showSuccessToast(getString(R.string.wp_final), 1);
                                wallpaperTarget = "";
                            } catch (IOException e) {
                                showErrorToast(getString(R.string.wp_erro), 1);
                                wallpaperTarget = "";
                            }
                            // After REFRESH_DELAY_MS (10 ms) the stored image preference is set to
                            // "", once the wallpaper call has returned.
                            Handler handler = new Handler();
                            final Runnable r = new Runnable() {
                                public void run() {
                                    PreferencesManager.getInstance(getActivity()).setImage("");
                                }
                            };
                            handler.postDelayed(r, REFRESH_DELAY_MS);
                        }
                        // The ad just shown cannot be reused, so a new load starts for the next
                        // unlock.
                        loadInterstitialAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // The popup, if the wallpaper menu was opened, and the fragment are removed
                        // as soon as the ad covers the screen. onAdDismissedFullScreenContent still
                        // sets the wallpaper afterwards, using the wallpaperImage reference this
                        // object still holds.
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                        requireActivity().getSupportFragmentManager().beginTransaction().remove(SetWallpaperFragment.this).commit();
                    }
                });
            }
        });

    }

    /**
     * Asks for storage and wallpaper permissions with request code 1, which this fragment's
     * onRequestPermissionsResult matches and where the wallpaper is applied once granted. When
     * showRationale is true, nothing is requested and applyWallpaper is not called.
     */
    private void requestWallpaperPermissions() {
        // Only WRITE_EXTERNAL_STORAGE is checked for a rationale. When it reports true, the method
        // returns without requesting anything.
        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        );
        if (!showRationale) {
            // Fragment.requestPermissions delivers the result to this fragment's own
            // onRequestPermissionsResult rather than to the activity's.
            requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.SET_WALLPAPER},
                    1);
        }
    }

    /**
     * Chooses among three routes. A "_dp" URL that is not unlocked gets a confirmation dialog and
     * returns early. Otherwise, when MenuPrincipal.splashAd is empty the wallpaper is applied now.
     * When an ad is waiting, it is shown and the wallpaper is applied once the ad is dismissed or
     * fails to show. Except for the early return, every route then closes the popup and removes
     * the fragment.
     */
    @SuppressLint("UseRequireInsteadOfGet")
    private void applyWallpaper() {
        // The "_dp" check uses ItemListAdapter.selectedUrl, while the picture itself comes from
        // the adapter's item at selectedPosition.
        if(ItemListAdapter.selectedUrl.contains("_dp")){
            rewardManager.imageExists(ItemListAdapter.selectedUrl);
            // A false result means no reward has been recorded for this URL yet, so the user is
            // offered the rewarded ad before anything is applied.
            if (!rewardManager.imageExists(ItemListAdapter.selectedUrl)) {

                // Cancelable, so back or an outside tap closes it like "No", leaving the popup
                // open and the wallpaper unchanged.
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                builder.setMessage(getString(R.string.msg_inter_premio));
                builder.setCancelable(true);
                builder.setPositiveButton(getString(R.string.msg_pergunta_definicao_sim),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // Clearing shareMode makes the rewarded ad's dismissal callback
                                // set the wallpaper rather than share.
                                shareMode = "";
                                showAdThenApplyWallpaper();

                            }
                        }).setNegativeButton(getString(R.string.msg_pergunta_definicao_nao),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
                // getButton returns the buttons only after show() has created the dialog, which is
                // why the colours are applied after alert.show().
                Button negative = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                Button positive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                if (negative != null) {
                    negative.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                }
                if (positive != null){
                    positive.setTextColor(getResources().getColor(R.color.colorPrimary));
                }

                // Returning here skips the popup dismissal and fragment removal at the end, so the
                // user stays on this screen while the dialog or the ad is up.
                return;
            } else {
                // With no interstitial waiting, the wallpaper is applied immediately. loadSplashAd
                // then refills the shared slot for the next action.
                if(MenuPrincipal.splashAd == null){
                    PreferencesManager.getInstance(activity).setControl("");
                    dismissLoading();
                    wallpaperImage.buildDrawingCache();
                    Bitmap bmp = wallpaperImage.getDrawingCache();
                    wallpaperManager = WallpaperManager.getInstance(activity);

                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            if (wallpaperTarget.equals("1")) {
                                wallpaperManager.setBitmap(bmp, null, true, WallpaperManager.FLAG_SYSTEM);
                            } else if (wallpaperTarget.equals("2")) {
                                wallpaperManager.setBitmap(bmp, null, true, WallpaperManager.FLAG_LOCK);
                            } else if (wallpaperTarget.equals("3")) {
                                wallpaperManager.setBitmap(bmp, null, true, WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK);
                            } else {
                                wallpaperManager.setBitmap(bmp);
                            }

                        } else {
                            wallpaperManager.setBitmap(bmp);
                        }
                        showSuccessToast(getString(R.string.wp_final), 1);
                        wallpaperTarget = "";
                    } catch (IOException e) {
                        showErrorToast(getString(R.string.wp_erro), 1);
                        wallpaperTarget = "";
                    }
                    Handler handler = new Handler();
                    final Runnable r = new Runnable() {
                        public void run() {
                            PreferencesManager.getInstance(getActivity()).setImage("");
                        }
                    };
                    handler.postDelayed(r, REFRESH_DELAY_MS);
                    // Starts a new interstitial load, because MenuPrincipal.splashAd is null on
                    // this path.
                    loadSplashAd();
                }else {
                    // The ad is shown first, and applying the wallpaper waits for one of the
                    // callbacks below.
                    MenuPrincipal.splashAd.show(activity);
                    MenuPrincipal.splashAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Stores the time the ad closed, then applies the wallpaper with the
                            // same target branching as the rewarded-ad path.
                            PreferencesManager.getInstance(activity).setControl("");
                            SimpleDateFormat formatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date date = new Date();
                            PreferencesManager.getInstance(activity).setEntryTime(formatTime.format(date));
                            dismissLoading();

                            wallpaperImage.buildDrawingCache();
                            Bitmap bmp = wallpaperImage.getDrawingCache();
                            wallpaperManager = WallpaperManager.getInstance(activity);

                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    if (wallpaperTarget.equals("1")) {
                                        wallpaperManager.setBitmap(bmp, null, true, WallpaperManager.FLAG_SYSTEM);
                                    } else if (wallpaperTarget.equals("2")) {
                                        wallpaperManager.setBitmap(bmp, null, true, WallpaperManager.FLAG_LOCK);
                                    } else if (wallpaperTarget.equals("3")) {
                                        wallpaperManager.setBitmap(bmp, null, true, WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK);
                                    } else {
                                        wallpaperManager.setBitmap(bmp);
                                    }

                                } else {
                                    wallpaperManager.setBitmap(bmp);
                                }
                                showSuccessToast(getString(R.string.wp_final), 1);
                                wallpaperTarget = "";
                            } catch (IOException e) {
                                showErrorToast(getString(R.string.wp_erro), 1);
                                wallpaperTarget = "";
                            }
                            Handler handler = new Handler();
                            final Runnable r = new Runnable() {
                                public void run() {
                                    PreferencesManager.getInstance(getActivity()).setImage("");
                                }
                            };
                            handler.postDelayed(r, REFRESH_DELAY_MS);
                            loadSplashAd();
                        }

                        // A failed show still applies the wallpaper, so a broken ad does not block
                        // the action. The time is not recorded in this case.
                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            PreferencesManager.getInstance(activity).setControl("");
                            dismissLoading();

                            wallpaperImage.buildDrawingCache();
                            Bitmap bmp = wallpaperImage.getDrawingCache();
                            wallpaperManager = WallpaperManager.getInstance(activity);

                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    if (wallpaperTarget.equals("1")) {
                                        wallpaperManager.setBitmap(bmp, null, true, WallpaperManager.FLAG_SYSTEM);
                                    } else if (wallpaperTarget.equals("2")) {
                                        wallpaperManager.setBitmap(bmp, null, true, WallpaperManager.FLAG_LOCK);
                                    } else if (wallpaperTarget.equals("3")) {
                                        wallpaperManager.setBitmap(bmp, null, true, WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK);
                                    } else {
                                        wallpaperManager.setBitmap(bmp);
                                    }

                                } else {
                                    wallpaperManager.setBitmap(bmp);
                                }
                                showSuccessToast(getString(R.string.wp_final), 1);
                                wallpaperTarget = "";
                            } catch (IOException e) {
                                showErrorToast(getString(R.string.wp_erro), 1);
                                wallpaperTarget = "";
                            }
                            Handler handler = new Handler();
                            final Runnable r = new Runnable() {
                                public void run() {
                                    PreferencesManager.getInstance(getActivity()).setImage("");
                                }
                            };
                            handler.postDelayed(r, REFRESH_DELAY_MS);
                            loadSplashAd();
                        }

                        // Emptying the shared slot as soon as the ad is up stops another screen
                        // from showing the same one-shot ad. "Sim" marks that an ad is on screen,
                        // and the dismiss and fail callbacks reset it to "".
                        @Override
                        public void onAdShowedFullScreenContent() {
                            MenuPrincipal.splashAd = null;
                            PreferencesManager.getInstance(activity).setControl("Sim");

                        }
                    });
                }
            }

        }else {
            // Same three outcomes as the unlocked "_dp" branch, for URLs without "_dp": apply now
            // when no interstitial is waiting, otherwise apply after the ad is dismissed or fails
            // to show.
            if(MenuPrincipal.splashAd == null){
                PreferencesManager.getInstance(activity).setControl("");
                dismissLoading();
                wallpaperImage.buildDrawingCache();
                Bitmap bmp = wallpaperImage.getDrawingCache();
                wallpaperManager = WallpaperManager.getInstance(activity);

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        if (wallpaperTarget.equals("1")) {
                            wallpaperManager.setBitmap(bmp, null, true, WallpaperManager.FLAG_SYSTEM);
                        } else if (wallpaperTarget.equals("2")) {
                            wallpaperManager.setBitmap(bmp, null, true, WallpaperManager.FLAG_LOCK);
                        } else if (wallpaperTarget.equals("3")) {
                            wallpaperManager.setBitmap(bmp, null, true, WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK);
                        } else {
                            wallpaperManager.setBitmap(bmp);
                        }

                    } else {
                        wallpaperManager.setBitmap(bmp);
                    }
                    showSuccessToast(getString(R.string.wp_final), 1);
                    wallpaperTarget = "";
                } catch (IOException e) {
                    showErrorToast(getString(R.string.wp_erro), 1);
                    wallpaperTarget = "";
                }
                Handler handler = new Handler();
                final Runnable r = new Runnable() {
                    public void run() {
                        PreferencesManager.getInstance(getActivity()).setImage("");
                    }
                };
                handler.postDelayed(r, REFRESH_DELAY_MS);
                loadSplashAd();
            }else {
                // As in the branch above, the interstitial goes up first and applying waits for
                // its dismiss or fail callback.
                MenuPrincipal.splashAd.show(activity);
                MenuPrincipal.splashAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        PreferencesManager.getInstance(activity).setControl("");
                        SimpleDateFormat formatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = new Date();
                        PreferencesManager.getInstance(activity).setEntryTime(formatTime.format(date));

                        dismissLoading();
                        wallpaperImage.buildDrawingCache();
                        Bitmap bmp = wallpaperImage.getDrawingCache();
                        wallpaperManager = WallpaperManager.getInstance(activity);

                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                if (wallpaperTarget.equals("1")) {
                                    wallpaperManager.setBitmap(bmp, null, true, WallpaperManager.FLAG_SYSTEM);
                                } else if (wallpaperTarget.equals("2")) {
                                    wallpaperManager.setBitmap(bmp, null, true, WallpaperManager.FLAG_LOCK);
                                } else if (wallpaperTarget.equals("3")) {
                                    wallpaperManager.setBitmap(bmp, null, true, WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK);
                                } else {
                                    wallpaperManager.setBitmap(bmp);
                                }

                            } else {
                                wallpaperManager.setBitmap(bmp);
                            }
                            showSuccessToast(getString(R.string.wp_final), 1);
                            wallpaperTarget = "";
                        } catch (IOException e) {
                            showErrorToast(getString(R.string.wp_erro), 1);
                            wallpaperTarget = "";
                        }
                        Handler handler = new Handler();
                        final Runnable r = new Runnable() {
                            public void run() {
                                PreferencesManager.getInstance(getActivity()).setImage("");
                            }
                        };
                        handler.postDelayed(r, REFRESH_DELAY_MS);
                        loadSplashAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        // Applies the wallpaper even though the ad could not be shown, then starts
                        // loading a new interstitial.
                        PreferencesManager.getInstance(activity).setControl("");
                        dismissLoading();
                        wallpaperImage.buildDrawingCache();
                        Bitmap bmp = wallpaperImage.getDrawingCache();
                        wallpaperManager = WallpaperManager.getInstance(activity);

                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                if (wallpaperTarget.equals("1")) {
                                    wallpaperManager.setBitmap(bmp, null, true, WallpaperManager.FLAG_SYSTEM);
                                } else if (wallpaperTarget.equals("2")) {
                                    wallpaperManager.setBitmap(bmp, null, true, WallpaperManager.FLAG_LOCK);
                                } else if (wallpaperTarget.equals("3")) {
                                    wallpaperManager.setBitmap(bmp, null, true, WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK);
                                } else {
                                    wallpaperManager.setBitmap(bmp);
                                }

                            } else {
                                wallpaperManager.setBitmap(bmp);
                            }
                            showSuccessToast(getString(R.string.wp_final), 1);
                            wallpaperTarget = "";
                        } catch (IOException e) {
                            showErrorToast(getString(R.string.wp_erro), 1);
                            wallpaperTarget = "";
                        }
                        Handler handler = new Handler();
                        final Runnable r = new Runnable() {
                            public void run() {
                                PreferencesManager.getInstance(getActivity()).setImage("");
                            }
                        };
                        handler.postDelayed(r, REFRESH_DELAY_MS);
                        loadSplashAd();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Frees the shared slot and marks an ad as on screen until the dismiss
                        // callback resets the flag.
                        MenuPrincipal.splashAd = null;
                        PreferencesManager.getInstance(activity).setControl("Sim");

                    }
                });
            }
        }
        // Every route except the dialog's early return gets here, including those still waiting
        // for an ad. Pending callbacks keep working after removal because they hold wallpaperImage
        // and activity directly.
        popupWindow.dismiss();
        requireActivity().getSupportFragmentManager().beginTransaction().remove(SetWallpaperFragment.this).commit();
    }

    /**
     * With a rewarded ad loaded, it is shown with this fragment as reward listener. Its content
     * callback, attached in loadInterstitialAd, applies the wallpaper on dismissal. Without one, a
     * reload starts and MenuPrincipal.splashAd is shown instead if available. That fallback's
     * dismissal only records the time and closes the loading dialog: no wallpaper is set and no
     * unlock is recorded. With no ad at all, an error toast asks the user to try again.
     */
    private void showAdThenApplyWallpaper() {
                if (interstitialAd != null) {
                    shareMode = "";
                    // The second argument receives onUserEarnedReward, which stores the URL so the
                    // next attempt skips the dialog.
                    interstitialAd.show(requireActivity(), this);
                } else {
                    loadInterstitialAd();
                    if(MenuPrincipal.splashAd != null) {
                        MenuPrincipal.splashAd.show(activity);
                        // Popup and fragment go away as soon as the fallback ad is shown, while
                        // the ad's callbacks below still run later.
                        popupWindow.dismiss();
                        requireActivity().getSupportFragmentManager().beginTransaction().remove(SetWallpaperFragment.this).commit();
                        MenuPrincipal.splashAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                PreferencesManager.getInstance(activity).setControl("");
                                SimpleDateFormat formatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date date = new Date();
                                PreferencesManager.getInstance(activity).setEntryTime(formatTime.format(date));
                                shareMode = "";
                                dismissLoading();
                                loadSplashAd();
                            }
                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                PreferencesManager.getInstance(activity).setControl("");
                                dismissLoading();
                                showErrorToast("Algo deu errado.\nTente novamente!!!",1);
                                loadSplashAd();
                            }
                            @Override
                            public void onAdShowedFullScreenContent() {
                                MenuPrincipal.splashAd = null;
                                PreferencesManager.getInstance(activity).setControl("Sim");
                            }
                        });
                    }else{
                        // No rewarded or interstitial ad is available: control is cleared, the
                        // loading dialog is closed and a long error toast is shown. A new
                        // interstitial load is also started.
                        PreferencesManager.getInstance(activity).setControl("");
                        dismissLoading();
                        showErrorToast("Algo deu errado.\nTente novamente!!!",1);
                        loadSplashAd();
                    }
                }
    }

    /**
     * Mirrors showAdThenApplyWallpaper for sharing. shareMode "1" makes the rewarded ad's
     * dismissal build the share intent. The splashAd fallback shares after dismissal and shows an
     * error toast if it fails to show. With no ad at all, only the error toast appears.
     */
    private void showAdThenShareImage() {
                if (interstitialAd != null) {
                    shareMode = "1";
                    interstitialAd.show(requireActivity(), this);
                } else {
                    loadInterstitialAd();
                    if (MenuPrincipal.splashAd != null) {
                        MenuPrincipal.splashAd.show(activity);
                        MenuPrincipal.splashAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                PreferencesManager.getInstance(activity).setControl("");
                                SimpleDateFormat formatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date date = new Date();
                                PreferencesManager.getInstance(activity).setEntryTime(formatTime.format(date));
                                dismissLoading();
                                // Reads the bitmap from the view's drawable, which must already
                                // hold the loaded picture. The share button checks for a null
                                // drawable before reaching this path.
                                Bitmap bitmap = ((BitmapDrawable) wallpaperImage.getDrawable()).getBitmap();
                                Uri bmpUri = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, getString(R.string.texto_adicional), null));
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                shareIntent.setType("image/jpeg");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.texto_adicional) + ": " + getString(R.string.linkshared));
                                shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                                startActivity(Intent.createChooser(shareIntent, getString(R.string.msg_share_image)));
                                loadSplashAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                PreferencesManager.getInstance(activity).setControl("");
                                dismissLoading();
                                showErrorToast("Algo deu errado.\nTente novamente!!!",1);
                                loadSplashAd();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                MenuPrincipal.splashAd = null;
                                PreferencesManager.getInstance(activity).setControl("Sim");
                            }
                        });
                    } else {
                        PreferencesManager.getInstance(activity).setControl("");
                        dismissLoading();
                        showErrorToast("Algo deu errado.\nTente novamente!!!", 1);
                        loadSplashAd();
                    }
                }
    }

    /**
     * Called by the rewarded ad when the user earns the reward, before the dismissal callback
     * runs. The URL is inserted only when not already present, so repeated rewards for the same
     * picture add no second row.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
        rewardManager.imageExists(ItemListAdapter.selectedUrl);
        if(!rewardManager.imageExists(ItemListAdapter.selectedUrl)){
            rewardManager.insertImage(ItemListAdapter.selectedUrl);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Request code 1 is the one requestWallpaperPermissions uses. Only the first result,
     * WRITE_EXTERNAL_STORAGE, decides whether applyWallpaper runs. An interrupted request can
     * deliver empty arrays, which the length check turns into doing nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                applyWallpaper();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the loading dialog and restores touches on the host window whenever this
        // fragment's view is torn down, including after the ad paths remove the fragment.
        hideLoadingAndClearFlag();
    }

    /**
     * Starts both ad loads early so an ad is likely ready by the time a button is tapped, loads
     * the picture, then wires the set, share and edit buttons.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(@NonNull View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Starts from the wallpaper-setting mode until the share path asks for "1".
        shareMode = "";

        loadSplashAd();
        loadInterstitialAd();

        wallpaperImage = rootView.findViewById(R.id.imageview);
        // Picasso loads asynchronously at 200 by 339 pixels, so wallpaperImage has no drawable
        // until the download finishes. The share button checks for that case.
        Picasso.get().load(ItemListAdapter.items.get(ItemListAdapter.selectedPosition).getUrl()).resize(200, 339).into(wallpaperImage);
        marker = "*";

        setButton = rootView.findViewById(R.id.botao_definir);
        editButton = rootView.findViewById(R.id.botao_edit);
        shareButton = rootView.findViewById(R.id.botao_share);

        // Each tap inflates a fresh popup offering home, lock, or both. The choice is stored in
        // wallpaperTarget before applyWallpaper reads it.
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Clears any earlier choice so a target is set only by one of the popup buttons
                // below.
                wallpaperTarget = "";

                LayoutInflater inflater = (LayoutInflater) v.getContext().getSystemService(v.getContext().LAYOUT_INFLATER_SERVICE);
                View popupView = inflater.inflate(R.layout.popup_botoes_wallpaper, null);

                //Botão
                screenButton = popupView.findViewById(R.id.bt_tela);
                screenButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "1" selects FLAG_SYSTEM in applyWallpaper. Once SET_WALLPAPER is granted
                        // the wallpaper is applied at once. Otherwise the request result calls
                        // applyWallpaper later with this target still stored.
                        wallpaperTarget = "1";
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.SET_WALLPAPER) == PackageManager.PERMISSION_GRANTED) {
                            applyWallpaper();
                        } else {
                            requestWallpaperPermissions();
                        }
                    }
                });

                //Botão
                lockButton = popupView.findViewById(R.id.bt_telaBloqueio);
                lockButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "2" selects FLAG_LOCK.
                        wallpaperTarget = "2";
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.SET_WALLPAPER) == PackageManager.PERMISSION_GRANTED) {
                            applyWallpaper();
                        } else {
                            requestWallpaperPermissions();
                        }
                    }
                });

                //Botão
                screenAndLockButton = popupView.findViewById(R.id.bt_tela_e_bloqueio);
                screenAndLockButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "3" selects both flags.
                        wallpaperTarget = "3";
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.SET_WALLPAPER) == PackageManager.PERMISSION_GRANTED) {
                            applyWallpaper();
                        } else {
                            requestWallpaperPermissions();
                        }
                    }
                });

                // The popup is focusable, so it takes key input such as back while it is open.
                popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
                popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                popupWindow.setFocusable(true);

                // Touches on the popup's background, outside the three buttons, close it. The
                // buttons consume their own touches, so they never reach this listener.
                popupView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        popupWindow.dismiss();
                        return true;
                    }
                });
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share starts from "" so the ad callbacks below build the share intent
                // themselves. shareMode becomes "1" only when the rewarded ad is about to be
                // shown.
                shareMode = "";
                // Until the picture has loaded into the view there is nothing to share.
                if (wallpaperImage.getDrawable() == null) {
                    showErrorToast("Algo deu errado.\nTente novamente!!!", 1);
                    return;
                }
                // Follows the same unlock rule as applyWallpaper: a "_dp" URL not yet recorded
                // needs the rewarded ad first.
                if(ItemListAdapter.selectedUrl.contains("_dp")){
                    if (!rewardManager.imageExists(ItemListAdapter.selectedUrl)) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                        builder.setMessage(getString(R.string.msg_inter_premio));
                        builder.setCancelable(true);
                        builder.setPositiveButton(getString(R.string.msg_pergunta_definicao_sim),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        // The fragment is removed right after the ad starts, so
                                        // sharing happens from the rewarded ad's dismissal
                                        // callback, which still holds wallpaperImage.
                                        shareMode = "1";
                                        showAdThenShareImage();
                                        requireActivity().getSupportFragmentManager().beginTransaction().remove(SetWallpaperFragment.this).commit();

                                    }
                                }).setNegativeButton(getString(R.string.msg_pergunta_definicao_nao),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });

                        AlertDialog alert = builder.create();
                        alert.show();
                        Button negative = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                        Button positive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                        if (negative != null) {
                            negative.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                        }
                        if (positive != null) {
                            positive.setTextColor(getResources().getColor(R.color.colorPrimary));
                        }

                        // Leaves the fragment in place while the dialog is open. Choosing "No"
                        // just closes the dialog.
                        return;
                    } else {
                        // An unlocked picture is shared after the shared interstitial when one is
                        // waiting, or straight away otherwise.
                        if (MenuPrincipal.splashAd != null) {
                            MenuPrincipal.splashAd.show(activity);
                            // Removed as soon as the ad is shown. The share intent is started
                            // later from the ad callbacks.
                            requireActivity().getSupportFragmentManager().beginTransaction().remove(SetWallpaperFragment.this).commit();
                            MenuPrincipal.splashAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    PreferencesManager.getInstance(activity).setControl("");
                                    SimpleDateFormat formatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    Date date = new Date();
                                    PreferencesManager.getInstance(activity).setEntryTime(formatTime.format(date));
                                    dismissLoading();
                                    Bitmap bitmap = ((BitmapDrawable) wallpaperImage.getDrawable()).getBitmap();
                                    Uri bmpUri = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, getString(R.string.texto_adicional), null));
                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    shareIntent.setType("image/jpeg");
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.texto_adicional) + ": " + getString(R.string.linkshared));
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                                    startActivity(Intent.createChooser(shareIntent, getString(R.string.msg_share_image)));
                                    loadSplashAd();
                                }

                                // A failed show still shares the picture, so the ad never blocks
                                // sharing.
                                @Override
                                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                    PreferencesManager.getInstance(activity).setControl("");
                                    dismissLoading();
                                    Bitmap bitmap = ((BitmapDrawable) wallpaperImage.getDrawable()).getBitmap();
                                    Uri bmpUri = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, getString(R.string.texto_adicional), null));
                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    shareIntent.setType("image/jpeg");
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.texto_adicional) + ": " + getString(R.string.linkshared));
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                                    startActivity(Intent.createChooser(shareIntent, getString(R.string.msg_share_image)));
                                    loadSplashAd();
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    MenuPrincipal.splashAd = null;
                                    PreferencesManager.getInstance(activity).setControl("Sim");
                                }
                            });
                        } else {
                            // With no ad waiting, the share chooser opens at once and a new
                            // interstitial load starts.
                            PreferencesManager.getInstance(activity).setControl("");
                            dismissLoading();
                            Bitmap bitmap = ((BitmapDrawable) wallpaperImage.getDrawable()).getBitmap();
                            Uri bmpUri = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, getString(R.string.texto_adicional), null));
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            shareIntent.setType("image/jpeg");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.texto_adicional) + ": " + getString(R.string.linkshared));
                            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                            startActivity(Intent.createChooser(shareIntent, getString(R.string.msg_share_image)));
                            loadSplashAd();
                        }
                    }

                }else{
                    // For URLs without "_dp" the flow matches the unlocked case, except that this
                    // branch does not remove the fragment, so the screen stays behind the ad and
                    // the chooser.
                    if (MenuPrincipal.splashAd != null) {
                        MenuPrincipal.splashAd.show(activity);
                        MenuPrincipal.splashAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                PreferencesManager.getInstance(activity).setControl("");
                                SimpleDateFormat formatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date date = new Date();
                                PreferencesManager.getInstance(activity).setEntryTime(formatTime.format(date));
                                dismissLoading();
                                Bitmap bitmap = ((BitmapDrawable) wallpaperImage.getDrawable()).getBitmap();
                                Uri bmpUri = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, getString(R.string.texto_adicional), null));
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                shareIntent.setType("image/jpeg");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.texto_adicional) + ": " + getString(R.string.linkshared));
                                shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                                startActivity(Intent.createChooser(shareIntent, getString(R.string.msg_share_image)));
                                loadSplashAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                PreferencesManager.getInstance(activity).setControl("");
                                dismissLoading();
                                Bitmap bitmap = ((BitmapDrawable) wallpaperImage.getDrawable()).getBitmap();
                                Uri bmpUri = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, getString(R.string.texto_adicional), null));
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                shareIntent.setType("image/jpeg");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.texto_adicional) + ": " + getString(R.string.linkshared));
                                shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                                startActivity(Intent.createChooser(shareIntent, getString(R.string.msg_share_image)));
                                loadSplashAd();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                MenuPrincipal.splashAd = null;
                                PreferencesManager.getInstance(activity).setControl("Sim");
                            }
                        });
                    } else {
                        PreferencesManager.getInstance(activity).setControl("");
                        dismissLoading();
                        // Bitmap, MediaStore entry and share intent are built just as in the ad
                        // callbacks, only without waiting for an ad.
                        Bitmap bitmap = ((BitmapDrawable) wallpaperImage.getDrawable()).getBitmap();
                        Uri bmpUri = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, getString(R.string.texto_adicional), null));
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        shareIntent.setType("image/jpeg");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.texto_adicional) + ": " + getString(R.string.linkshared));
                        shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                        startActivity(Intent.createChooser(shareIntent, getString(R.string.msg_share_image)));
                        loadSplashAd();
                    }
                }
            }
        });

        // Opens EditImageActivity2 with an intent that carries no extras.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), EditImageActivity2.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Loads a plain interstitial into the static MenuPrincipal.splashAd slot, which the apply and
     * share paths read and empty when they show it. Each path that used or skipped the slot calls
     * this again to refill it.
     */
    public void loadSplashAd() {

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(
                requireContext(),
                getString(R.string.id_splash),
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // On failure the slot is emptied and a new load starts a minute later,
                        // while this screen is still shown.
                        MenuPrincipal.splashAd = null;
                        new Handler().postDelayed(() -> { if (isAdded()) loadSplashAd(); }, MenuPrincipal.AD_RETRY_DELAY_MS);
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        super.onAdLoaded(ad);
                        // Publishing the ad in MenuPrincipal makes it available to any screen that
                        // reads the slot, not just this fragment.
                        MenuPrincipal.splashAd = ad;
                    }
                });
    }

    /**
     * Sets up, before onViewCreated and the button handlers run, the state they depend on:
     * loadingDialog, the activity reference, an empty wallpaperTarget and a new rewardManager. It
     * also records this fragment's tag in MenuPrincipal.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadingDialog = DialogFactory.createLoadingDialog(requireContext());
        activity = getActivity();
        wallpaperTarget = "";
        MenuPrincipal.currentFragmentTag = SetWallpaperFragment.TAG;

        // When MobileAds finishes initialising, a rewarded ad load starts. It can overlap the load
        // from onViewCreated, and whichever finishes last ends up in interstitialAd.
        MobileAds.initialize(requireContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                loadInterstitialAd();
            }
        });

        inflater.inflate(R.layout.img_set_wall_est_fragment, container, false);

        // Assigned to a static field, so the helper from the most recent onCreateView is the one
        // every instance uses.
        rewardManager = new ImageDatabaseHelper(requireContext());
        imageList = new ArrayList<>();

        // Returns a newly inflated, unattached layout. The fragment manager attaches it to
        // container itself.
        return inflater.inflate(R.layout.img_set_wall_est_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
