/*
 * Runs the app's main screen: a navigation drawer whose picks swap fragments in R.id.frameLayout,
 * open the store page, send an email or share a link, plus banner, interstitial and rewarded ads
 * kept in static fields that other classes can read. Most drawer picks and the settings action go
 * through one gate: if ElapsedTimeUtils reports more than two minutes since the stored entry time
 * and splashAd is loaded, the ad is shown and the chosen action runs from its dismiss or fail
 * callback; otherwise the action runs at once. Each ad slot is filled by its load method and
 * emptied when its ad is shown, dismissed or fails to load. onCreate must call
 * setupDrawerAndUpdates before it touches navMenu, and onResume reads pendingAction to decide
 * whether to play a rewarded ad.
 */
package palmeiras.papeldeparede.vikkynsnorth;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.material.navigation.NavigationView;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import palmeiras.papeldeparede.vikkynsnorth.adapter.AutoPlayVideoAdapter;
import palmeiras.papeldeparede.vikkynsnorth.alarmes.AlarmReceiver;
import palmeiras.papeldeparede.vikkynsnorth.f.ImageDatabaseHelper;
import palmeiras.papeldeparede.vikkynsnorth.fragment.Img_Anim_Fragment;
import palmeiras.papeldeparede.vikkynsnorth.fragment.LicensesFragment;
import palmeiras.papeldeparede.vikkynsnorth.fragment.MoreAppsFragment;
import palmeiras.papeldeparede.vikkynsnorth.fragment.PrivacyPolicyFragment;
import palmeiras.papeldeparede.vikkynsnorth.fragment.WallpaperFragment;
import palmeiras.papeldeparede.vikkynsnorth.render.DialogFactory;
import palmeiras.papeldeparede.vikkynsnorth.render.PermissionHelper;

public class MenuPrincipal extends AppCompatActivity
        implements
        OnUserEarnedRewardListener,
        NavigationView.OnNavigationItemSelectedListener {

    private String TAG = "MenuPrincipal";
    /**
     * Set to false at the start of every drawer selection.
     */
    boolean isNavigating = false;
    DrawerLayout drawerLayout;
    androidx.appcompat.app.ActionBarDrawerToggle drawerToggle;
    NavigationView navigationView;
    /**
     * Cached menu items, looked up again with findItem each time the titles are restyled; in
     * onCreate's first-start block some of these fields briefly hold other items (navItem2_1 holds
     * item 5, navItem5 holds item 6, and so on).
     */
    MenuItem navItem1_1;
    MenuItem navItem1_2;
    MenuItem navItem2_1;
    MenuItem navItem5;
    MenuItem navItem6;
    MenuItem navItem7;
    MenuItem navItem8;
    /**
     * Menu of navigationView, assigned in setupDrawerAndUpdates; it stays null until that runs, so
     * every findItem in onCreate comes after that call.
     */
    Menu navMenu;
    /**
     * Scratch span reused for each title in turn; after a restyle it holds the last item's title.
     */
    SpannableString titleSpan;
    /**
     * Holds only the latest transaction; every screen change begins a fresh one from
     * getSupportFragmentManager before using it.
     */
    FragmentTransaction fragmentTransaction;
    /**
     * Tag that onBackPressed compares against fixed names to pick its behaviour; static, so it
     * survives activity recreation, and this class only reads it.
     */
    public static String currentFragmentTag = "";

    /**
     * "Sim" once a reward is earned or a rewarded ad is dismissed; onCreate resets it to the empty
     * string.
     */
    public static String rewardGranted;
    private AdView adView;
    /**
     * Rewarded ad shared across classes: loadRewardedAd fills it, onResume shows it when
     * pendingAction asks, and a failed load or a dismissal sets it back to null.
     */
    public static com.google.android.gms.ads.rewarded.RewardedAd rewardedAd;

    /**
     * Holds a rewarded interstitial, loaded by loadInterstitialAd and shown by showInterstitialAd;
     * its dismissal sets the field to null so a new one can be loaded.
     */
    public static com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd interstitialAd;
    /**
     * Parent of the banner AdView; hidden in onPause and onDestroy and made visible again in
     * onResume.
     */
    private FrameLayout adContainer;
    /**
     * Passed as the parent to each toast inflate; nothing in this class assigns it, so it is null
     * there and inflate returns the new layout root unattached.
     */
    LinearLayout toastContainer;
    /**
     * Created in onCreate by DialogFactory; the show and dismiss helpers below assume it already
     * exists.
     */
    private Dialog loadingDialog;

    /**
     * Full-screen interstitial used as the gate before drawer actions and sharing; it is set to
     * null as soon as it is shown, so a loaded ad is shown once, and loadSplashAd refills it.
     */
    public static com.google.android.gms.ads.interstitial.InterstitialAd splashAd;
    /**
     * How long every screen waits after a failed ad load before it asks again.
     */
    public static final long AD_RETRY_DELAY_MS = 60000;

    /**
     * Fetched in setupDrawerAndUpdates before scheduleAlarm runs; scheduleAlarm dereferences it,
     * so it must be set before that call.
     */
    AlarmManager alarmManager;
    private PendingIntent alarmIntent;

    /**
     * Static store of image paths, replaced on each onCreate; the reward callbacks add the
     * selected item's path to it when it is not already there.
     */
    private static ImageDatabaseHelper imageStore;

    /**
     * Message text shared with other screens: cleared in onCreate and whenever an interstitial
     * finishes loading, set to msg_01 after a rewarded ad closes and the permission check passes.
     */
    public static String pendingMessage;
    /**
     * When it equals "Escolhido_VD", onResume plays a rewarded ad; the interstitial's showed
     * callback and the rewarded ad's showed and failed callbacks set it back to empty.
     */
    public static String pendingAction;

    /**
     * Double-press-to-exit flag: the first press sets it and posts a reset after 4000 ms; a second
     * press while it is still true leaves the screen.
     */
    public boolean backPressedOnce = false;
    private boolean isLoaded = false;

    /**
     * versionName comes from PackageManager and latestVersion from VersionChecker;
     * setupDrawerAndUpdates compares them as plain strings.
     */
    private String versionName;
    private String latestVersion;

    SubMenu subMenu = null;

    private AlarmManager scheduledAlarmManager = null;

    //Apresenta Custom Dialog para usuario
    private void showLoadingDialog() {
        // Only the settings action shows this dialog, for the one second before its ad;
        // loadingDialog must have been created in onCreate.
        loadingDialog.show();
    }

    //Apresenta AlertDialog para usuario
    private void showAlertDialog(String title, String message) {
        // onNewIntent uses this to show a pushed title and body; the OK button only cancels, and
        // the dialog can also be closed with the back button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    //Método para calcular intervalo de tempo desde um ponto fixo até a presente data
    private String minutesSince(String after) {
        // Parses a "yyyy-MM-dd HH:mm:ss" stamp in the device's default time zone and returns the
        // whole minutes from then until now, as text; onCreate is its only caller.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date resultDate = null;
        try {
            resultDate = sdf.parse(after);
        } catch (ParseException e) {
            e.printStackTrace();
            // A time in another form counts as long ago.
            resultDate = new Date(0);
        }
        Date date1 = new Date();
        Date date2 = resultDate;
        // With the Date(0) fallback this gap is the whole time since the epoch, so an unreadable
        // stamp gives a very large minute count rather than an error.
        long diffInMs = date1.getTime() - date2.getTime();
        long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diffInMs);
        // Each TimeUnit step truncates toward zero: a gap of 119999 ms becomes 119 s and then 1
        // minute; the hour and day values are worked out but not returned.
        long diffInMin = TimeUnit.SECONDS.toMinutes(diffInSec);
        long diffInHours = TimeUnit.MINUTES.toHours(diffInMin);
        long diffInDay = TimeUnit.HOURS.toDays(diffInHours);

        // A stamp later than now gives a negative gap, and either branch returns that same minute
        // count, so the result is negative in that case.
        if (!date2.before(date1)) {
            return String.valueOf(diffInMin);
        }
        return String.valueOf(diffInMin);
    }

    //Custom Toasty message (ERROR)
    private void showErrorToast(String message) {
        // Inflates a fresh messagem_custom view on each call, paints it with the error colour and
        // icon and shows it as a short, vertically centred custom Toast; the email actions use it
        // when no activity can take the send intent.
        View layout = getLayoutInflater().inflate(R.layout.messagem_custom, toastContainer);
        LinearLayout toast_container = layout.findViewById(R.id.message_toast_container);
        TextView text = layout.findViewById(R.id.text);
        ImageView image = layout.findViewById(R.id.image);

        // ContextCompat.getDrawable on a colour resource yields a plain ColorDrawable, which
        // becomes the flat background.
        toast_container.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.color.cor_fundo_message_erro));
        image.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_erro));
        text.setText(message);

        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    //Custom Toasty message (ERROR)
    private void showErrorToastTimed(String message, int durationMessage) {
        // Same error toast as above with a chosen length: only the value 1 gives LENGTH_LONG, and
        // any other number, negatives included, gives LENGTH_SHORT; used when no interstitial is
        // available.
        View layout = getLayoutInflater().inflate(R.layout.messagem_custom, toastContainer);
        LinearLayout toast_container = layout.findViewById(R.id.message_toast_container);
        TextView text = layout.findViewById(R.id.text);
        ImageView image = layout.findViewById(R.id.image);

        toast_container.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.color.cor_fundo_message_erro));
        image.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_erro));
        text.setText(message);

        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

        // 0 = Short / 1 = Long
        if (durationMessage == 1) {
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.setView(layout);
        toast.show();
    }

    //Custom Toasty message (SUCCESS)
    private void showSuccessToast(String message, int durationMessage) {
        // Success-styled toast with the ok colour and icon; onBackPressed uses it with the long
        // length to ask for the second press that leaves the app.
        View layout = getLayoutInflater().inflate(R.layout.messagem_custom, toastContainer);
        LinearLayout toast_container = layout.findViewById(R.id.message_toast_container);
        TextView text = layout.findViewById(R.id.text);
        ImageView image = layout.findViewById(R.id.image);

        toast_container.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.color.cor_fundo_message_ok));
        image.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_ok));
        text.setText(message);

        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

        // 0 = Short / 1 = Long
        if (durationMessage == 1) {
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.setView(layout);
        toast.show();
    }

    // Move aplicação para o background
    private void sendToBackground() {
        // moveTaskToBack(true) moves the whole task behind other tasks even when this activity is
        // not its root, without finishing it; onBackPressed calls it right after the default back
        // handling.
        moveTaskToBack(true);
    }

    // Traz nome da versão da aplicação
    private String readVersionName() {
        // Asks PackageManager for this package's info with no extra flags and returns its
        // versionName, also storing it in the field; setupDrawerAndUpdates assigns the result to
        // the same field again.
        PackageManager manager = getPackageManager();
        PackageInfo info = null;

        try {
            info = manager.getPackageInfo(
                    this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionName = info.versionName;
        return versionName;
    }

    //Esconde Custom Dialog para usuario
    private void dismissLoadingDialog() {
        loadingDialog.dismiss();
    }

    /**
     * Called once from onCreate after setContentView: styles the action bar, schedules the
     * repeating alarm, compares the installed version with the one VersionChecker reports, then
     * binds the drawer, toggle and menu and installs the selection listener.
     */
    private void setupDrawerAndUpdates() {

        // getSupportActionBar is null when the theme supplies no action bar, so these calls need a
        // theme that has one.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The title is wrapped in an HTML font tag so Html.fromHtml renders it white on the action
        // bar.
        getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.app_name) + "</font>"));
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
        // Broadcast PendingIntent for AlarmReceiver with request code 0 and no flags;
        // scheduleAlarm builds a matching one of its own rather than reading this field.
        alarmIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
        // A PendingIntent for the same receiver and request code matches the one already
        // registered, so each launch replaces the earlier alarm instead of adding a second.
        scheduleAlarm();
        latestVersion = "";
        versionName = readVersionName();

        // Verifica se há versão mais recente
        try {
            // execute().get() blocks this thread until VersionChecker returns; on
            // InterruptedException or ExecutionException latestVersion keeps the empty string set
            // just above.
            latestVersion = new VersionChecker().execute().get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }

        // A null result skips the prompt; otherwise any text that is not exactly equal to
        // versionName, compared as strings, opens the update dialog.
        if (latestVersion != null) {
            if (!versionName.equals(latestVersion)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle(getString(R.string.app_name));
                // The message is the update text followed by the installed and reported versions
                // on separate lines.
                builder.setMessage(getString(R.string.msg_update) + "\n\n" + "Versão Atual: " + versionName + "\n" + "Nova Versão: " + latestVersion);

                builder.setPositiveButton(getString(R.string.botao_update), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The market: scheme opens the store app; if no activity handles it,
                        // ActivityNotFoundException switches to the web store page for the same
                        // package id.
                        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        // NO_HISTORY keeps the store screen off the history, and NEW_DOCUMENT with
                        // MULTIPLE_TASK opens it in a task of its own, separate from this app.
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                        }
                        dialog.dismiss();
                    }
                });
                // The negative handler does nothing; AlertDialog buttons close the dialog
                // themselves, so Cancel just dismisses it.
                builder.setNegativeButton(getString(R.string.botao_cancela), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                AlertDialog alert = builder.create();
                // Not cancelable: back presses and outside taps are ignored, leaving the two
                // buttons as the only way out.
                alert.setCancelable(false);
                alert.show();
                // getButton returns the buttons only after show() has built them, so the
                // recolouring has to come after show; the null checks cover a missing button.
                Button btnNegative = alert.getButton(Dialog.BUTTON_NEGATIVE);
                Button btnPositive = alert.getButton(Dialog.BUTTON_POSITIVE);
                if (btnNegative != null) {
                    btnNegative.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                }
                if (btnPositive != null) {
                    btnPositive.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            }
        }

        // Inicializa componentes e listeners
        drawerLayout = findViewById(R.id.drawerLayout);
        // Both accessibility strings of the toggle are app_name; setDrawerListener replaces any
        // listener set before, so the toggle is the drawer's only listener.
        drawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name);
        drawerLayout.setDrawerListener(drawerToggle);
        navigationView = findViewById(R.id.navigation_view);
        // Items come from layout_nav_menu_items; navMenu is cached so the listener and onCreate
        // can look items up by id.
        navigationView.inflateMenu(R.menu.layout_nav_menu_items);
        navMenu = navigationView.getMenu();

        // Aqui iremos fazer mudar a aparência dos itens de destaque, considerando que
        //  cada item da Navigation Drawer carrega uma funcionalidade do aplicativo,
        //  possui um tema para configurar a sua estiolização.
        //  Assim, quando for selecionado, e estiver sendo apresentado, deverá mudar
        //   a sua aparência e, consequentemente, do outro da mesma configuração como
        //   estiver apresentado na parte visível da tela
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            // Each case marks only its own item with Navigation_Clicado among the seven items 1_1,
            // 1_2, 2_1, 5, 6, 7 and 8, then runs that item's action; the code after the switch
            // closes the drawer.
            @Override
            @SuppressLint("NonConstantResourceId")
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.navigation_item_1_1:
                        // Verifica configuração para exibição da propaganda

                        isNavigating = false;
                        // Item 1_1 takes the Navigation_Clicado style and the other six take
                        // Navigation_Nao_Clicado; every item is fetched with findItem again, so
                        // the cached fields match the current menu.
                        navItem1_1 = navMenu.findItem(R.id.navigation_item_1_1);
                        titleSpan = new SpannableString(navItem1_1.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Clicado), 0, titleSpan.length(), 0);
                        navItem1_1.setTitle(titleSpan);
                        navItem1_2 = navMenu.findItem(R.id.navigation_item_1_2);
                        titleSpan = new SpannableString(navItem1_2.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
                        navItem1_2.setTitle(titleSpan);
                        navItem2_1 = navMenu.findItem(R.id.navigation_item_2_1);
                        titleSpan = new SpannableString(navItem2_1.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
                        navItem2_1.setTitle(titleSpan);
                        navItem5 = navMenu.findItem(R.id.navigation_item_5);
                        titleSpan = new SpannableString(navItem5.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
                        navItem5.setTitle(titleSpan);
                        navItem6 = navMenu.findItem(R.id.navigation_item_6);
                        titleSpan = new SpannableString(navItem6.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
                        navItem6.setTitle(titleSpan);
                        navItem7 = navMenu.findItem(R.id.navigation_item_7);
                        titleSpan = new SpannableString(navItem7.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
                        navItem7.setTitle(titleSpan);
                        navItem8 = navMenu.findItem(R.id.navigation_item_8);
                        titleSpan = new SpannableString(navItem8.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
                        navItem8.setTitle(titleSpan);

                        // ElapsedTimeUtils turns the stored entry time into minutes; the ad is
                        // tried only when the result exceeds 2, so a value of 2 or less opens
                        // WallpaperFragment at once.
                        long tempoDeEspera = ElapsedTimeUtils.getMinutesSince(PreferencesManager.getInstance(getApplicationContext()).getEntryTime());

                        if (tempoDeEspera > 2) {

                            if (splashAd != null) {

                                // The callback is attached right after show; the fragment opens
                                // from the dismiss or fail branch, so nothing changes behind the
                                // ad until it ends.
                                splashAd.show(MenuPrincipal.this);

                                splashAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Control is "Sim" only between the showed callback and
                                        // the dismiss or fail callback.
                                        PreferencesManager.getInstance(getApplicationContext()).setControl("");

                                        SimpleDateFormat sdf_one = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date date_one = new Date();
                                        // Only a dismissed ad restamps the entry time, restarting
                                        // the wait; a failed show leaves the old stamp, so the
                                        // next pick tries the ad again.
                                        PreferencesManager.getInstance(getApplicationContext()).setEntryTime(sdf_one.format(date_one));
                                        dismissLoadingDialog();

                                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                        Fragment fragmentOne = new WallpaperFragment();
                                        fragmentTransaction.replace(R.id.frameLayout, fragmentOne);
                                        fragmentTransaction.addToBackStack(null);
                                        // The dismiss callback can arrive after the activity has
                                        // saved its state, so commitAllowingStateLoss avoids the
                                        // IllegalStateException a plain commit would throw there,
                                        // at the cost of losing the change if the activity is
                                        // recreated.
                                        fragmentTransaction.commitAllowingStateLoss();

                                        // Starts loading the next ad, since the showed callback
                                        // has already set splashAd to null.
                                        loadSplashAd();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                        PreferencesManager.getInstance(getApplicationContext()).setControl("");
                                        dismissLoadingDialog();
                                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                        Fragment fragmentOne = new WallpaperFragment();
                                        fragmentTransaction.replace(R.id.frameLayout, fragmentOne);
                                        fragmentTransaction.addToBackStack(null);
                                        fragmentTransaction.commit();
                                        loadSplashAd();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Cleared as soon as the ad appears so the same object is
                                        // never shown twice; a new one comes from loadSplashAd in
                                        // the dismiss or fail branch.
                                        splashAd = null;
                                        PreferencesManager.getInstance(getApplicationContext()).setControl("Sim");
                                    }
                                });
                            } else {

                                // No ad loaded yet: the screen opens now and a load starts for the
                                // next pick.
                                PreferencesManager.getInstance(getApplicationContext()).setControl("");
                                dismissLoadingDialog();
                                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                Fragment fragmentOne = new WallpaperFragment();
                                fragmentTransaction.replace(R.id.frameLayout, fragmentOne);
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commit();
                                loadSplashAd();

                            }
                        } else {

                            // Still inside the waiting window: the screen opens directly, and
                            // loadSplashAd starts another load even if an ad is already held,
                            // replacing it on success.
                            PreferencesManager.getInstance(getApplicationContext()).setControl("");
                            dismissLoadingDialog();
                            fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            Fragment fragmentOne = new WallpaperFragment();
                            fragmentTransaction.replace(R.id.frameLayout, fragmentOne);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                            loadSplashAd();
                        }
                        break;
                    // Same gate as the case above, with item 1_2 marked and Img_Anim_Fragment
                    // opened on every path.
                    case R.id.navigation_item_1_2:
                        // Verifica configuração para exibição da propaganda

                        isNavigating = false;
                        navItem1_1 = navMenu.findItem(R.id.navigation_item_1_1);
                        titleSpan = new SpannableString(navItem1_1.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
                        navItem1_1.setTitle(titleSpan);
                        navItem1_2 = navMenu.findItem(R.id.navigation_item_1_2);
                        titleSpan = new SpannableString(navItem1_2.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Clicado), 0, titleSpan.length(), 0);
                        navItem1_2.setTitle(titleSpan);
                        navItem2_1 = navMenu.findItem(R.id.navigation_item_2_1);
                        titleSpan = new SpannableString(navItem2_1.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
                        navItem2_1.setTitle(titleSpan);
                        navItem5 = navMenu.findItem(R.id.navigation_item_5);
                        titleSpan = new SpannableString(navItem5.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
                        navItem5.setTitle(titleSpan);
                        navItem6 = navMenu.findItem(R.id.navigation_item_6);
                        titleSpan = new SpannableString(navItem6.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
                        navItem6.setTitle(titleSpan);
                        navItem7 = navMenu.findItem(R.id.navigation_item_7);
                        titleSpan = new SpannableString(navItem7.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
                        navItem7.setTitle(titleSpan);
                        navItem8 = navMenu.findItem(R.id.navigation_item_8);
                        titleSpan = new SpannableString(navItem8.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
                        navItem8.setTitle(titleSpan);

                        // The elapsed time is read fresh on each selection, so a dismissal in any
                        // case restarts the wait for all of them.
                        long tempoDeEsperaOne = ElapsedTimeUtils.getMinutesSince(PreferencesManager.getInstance(getApplicationContext()).getEntryTime());

                        if (tempoDeEsperaOne > 2) {

                            if (splashAd != null) {

                                splashAd.show(MenuPrincipal.this);

                                splashAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        PreferencesManager.getInstance(getApplicationContext()).setControl("");

                                        SimpleDateFormat sdf_one = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date date_one = new Date();
                                        PreferencesManager.getInstance(getApplicationContext()).setEntryTime(sdf_one.format(date_one));
                                        dismissLoadingDialog();

                                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                        Fragment fragmentOne = new Img_Anim_Fragment();
                                        fragmentTransaction.replace(R.id.frameLayout, fragmentOne);
                                        fragmentTransaction.addToBackStack(null);
                                        fragmentTransaction.commitAllowingStateLoss();

                                        loadSplashAd();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                        PreferencesManager.getInstance(getApplicationContext()).setControl("");
                                        dismissLoadingDialog();
                                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                        Fragment fragmentOne = new Img_Anim_Fragment();
                                        fragmentTransaction.replace(R.id.frameLayout, fragmentOne);
                                        fragmentTransaction.addToBackStack(null);
                                        fragmentTransaction.commit();
                                        loadSplashAd();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        splashAd = null;
                                        PreferencesManager.getInstance(getApplicationContext()).setControl("Sim");
                                    }
                                });
                            } else {

                                PreferencesManager.getInstance(getApplicationContext()).setControl("");
                                dismissLoadingDialog();
                                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                Fragment fragmentOne = new Img_Anim_Fragment();
                                fragmentTransaction.replace(R.id.frameLayout, fragmentOne);
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commit();
                                loadSplashAd();

                            }
                        } else {

                            PreferencesManager.getInstance(getApplicationContext()).setControl("");
                            dismissLoadingDialog();
                            fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            Fragment fragmentOne = new Img_Anim_Fragment();
                            fragmentTransaction.replace(R.id.frameLayout, fragmentOne);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                            loadSplashAd();

                        }
                        break;
                    // Item 2_1 opens this app's store page instead of a fragment, behind the same
                    // ad gate; the page opens in a separate task, so the current fragment stays as
                    // it is.
                    case R.id.navigation_item_2_1:
                        // Verifica configuração para exibição da propaganda

                        isNavigating = false;
                        navItem1_1 = navMenu.findItem(R.id.navigation_item_1_1);
                        titleSpan = new SpannableString(navItem1_1.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
                        navItem1_1.setTitle(titleSpan);
                        navItem1_2 = navMenu.findItem(R.id.navigation_item_1_2);
                        titleSpan = new SpannableString(navItem1_2.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
                        navItem1_2.setTitle(titleSpan);
                        navItem2_1 = navMenu.findItem(R.id.navigation_item_2_1);
                        titleSpan = new SpannableString(navItem2_1.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Clicado), 0, titleSpan.length(), 0);
                        navItem2_1.setTitle(titleSpan);
                        navItem5 = navMenu.findItem(R.id.navigation_item_5);
                        titleSpan = new SpannableString(navItem5.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
                        navItem5.setTitle(titleSpan);
                        navItem6 = navMenu.findItem(R.id.navigation_item_6);
                        titleSpan = new SpannableString(navItem6.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
                        navItem6.setTitle(titleSpan);
                        navItem7 = navMenu.findItem(R.id.navigation_item_7);
                        titleSpan = new SpannableString(navItem7.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
                        navItem7.setTitle(titleSpan);
                        navItem8 = navMenu.findItem(R.id.navigation_item_8);
                        titleSpan = new SpannableString(navItem8.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
                        navItem8.setTitle(titleSpan);

                        long tempoDeEsperaTwo = ElapsedTimeUtils.getMinutesSince(PreferencesManager.getInstance(getApplicationContext()).getEntryTime());

                        if (tempoDeEsperaTwo > 2) {

                            if (splashAd != null) {

                                splashAd.show(MenuPrincipal.this);

                                splashAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        PreferencesManager.getInstance(getApplicationContext()).setControl("");

                                        SimpleDateFormat sdf_one = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date date_one = new Date();
                                        PreferencesManager.getInstance(getApplicationContext()).setEntryTime(sdf_one.format(date_one));
                                        dismissLoadingDialog();

                                        // After the ad closes, the store page opens with the
                                        // market: scheme, falling back to the web page when no app
                                        // handles it.
                                        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                        try {
                                            startActivity(goToMarket);
                                        } catch (ActivityNotFoundException e) {
                                            startActivity(new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                                        }
                                        // The next ad is requested right after the store activity
                                        // is launched, so the load runs while the user is in the
                                        // store.
                                        loadSplashAd();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                        PreferencesManager.getInstance(getApplicationContext()).setControl("");
                                        dismissLoadingDialog();
                                        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                        try {
                                            startActivity(goToMarket);
                                        } catch (ActivityNotFoundException e) {
                                            startActivity(new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                                        }
                                        loadSplashAd();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        splashAd = null;
                                        PreferencesManager.getInstance(getApplicationContext()).setControl("Sim");
                                    }
                                });
                            } else {

                                PreferencesManager.getInstance(getApplicationContext()).setControl("");
                                dismissLoadingDialog();
                                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                try {
                                    startActivity(goToMarket);
                                } catch (ActivityNotFoundException e) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                                }
                                loadSplashAd();

                            }
                        } else {

                            PreferencesManager.getInstance(getApplicationContext()).setControl("");
                            dismissLoadingDialog();
                            Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                            }
                            loadSplashAd();

                        }
                        break;
                    // Item 5 follows the same gate and opens MoreAppsFragment on every path.
                    case R.id.navigation_item_5:
                        // Verifica configuração para exibição da propaganda

                        isNavigating = false;
                        navItem1_1 = navMenu.findItem(R.id.navigation_item_1_1);
                        titleSpan = new SpannableString(navItem1_1.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
                        navItem1_1.setTitle(titleSpan);
                        navItem1_2 = navMenu.findItem(R.id.navigation_item_1_2);
                        titleSpan = new SpannableString(navItem1_2.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
                        navItem1_2.setTitle(titleSpan);
                        navItem2_1 = navMenu.findItem(R.id.navigation_item_2_1);
                        titleSpan = new SpannableString(navItem2_1.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
                        navItem2_1.setTitle(titleSpan);
                        navItem5 = navMenu.findItem(R.id.navigation_item_5);
                        titleSpan = new SpannableString(navItem5.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Clicado), 0, titleSpan.length(), 0);
                        navItem5.setTitle(titleSpan);
                        navItem6 = navMenu.findItem(R.id.navigation_item_6);
                        titleSpan = new SpannableString(navItem6.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
                        navItem6.setTitle(titleSpan);
                        navItem7 = navMenu.findItem(R.id.navigation_item_7);
                        titleSpan = new SpannableString(navItem7.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
                        navItem7.setTitle(titleSpan);
                        navItem8 = navMenu.findItem(R.id.navigation_item_8);
                        titleSpan = new SpannableString(navItem8.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
                        navItem8.setTitle(titleSpan);

                        long tempoDeEsperaThree = ElapsedTimeUtils.getMinutesSince(PreferencesManager.getInstance(getApplicationContext()).getEntryTime());

                        if (tempoDeEsperaThree > 2) {

                            if (splashAd != null) {

                                splashAd.show(MenuPrincipal.this);

                                splashAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        PreferencesManager.getInstance(getApplicationContext()).setControl("");

                                        SimpleDateFormat sdf_one = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date date_one = new Date();
                                        PreferencesManager.getInstance(getApplicationContext()).setEntryTime(sdf_one.format(date_one));
                                        dismissLoadingDialog();

                                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                        Fragment fragmentOne = new MoreAppsFragment();
                                        fragmentTransaction.replace(R.id.frameLayout, fragmentOne);
                                        fragmentTransaction.addToBackStack(null);
                                        fragmentTransaction.commitAllowingStateLoss();

                                        loadSplashAd();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                        PreferencesManager.getInstance(getApplicationContext()).setControl("");
                                        dismissLoadingDialog();
                                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                        Fragment fragmentOne = new MoreAppsFragment();
                                        fragmentTransaction.replace(R.id.frameLayout, fragmentOne);
                                        fragmentTransaction.addToBackStack(null);
                                        fragmentTransaction.commit();
                                        loadSplashAd();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        splashAd = null;
                                        PreferencesManager.getInstance(getApplicationContext()).setControl("Sim");
                                    }
                                });
                            } else {

                                PreferencesManager.getInstance(getApplicationContext()).setControl("");
                                dismissLoadingDialog();
                                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                Fragment fragmentOne = new MoreAppsFragment();
                                fragmentTransaction.replace(R.id.frameLayout, fragmentOne);
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commit();
                                loadSplashAd();

                            }
                        } else {

                            PreferencesManager.getInstance(getApplicationContext()).setControl("");
                            dismissLoadingDialog();
                            fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            Fragment fragmentOne = new MoreAppsFragment();
                            fragmentTransaction.replace(R.id.frameLayout, fragmentOne);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                            loadSplashAd();
                        }
                        break;
                    // Item 6 composes an email to the address in R.string.email with a fixed
                    // subject and body, behind the same ad gate.
                    case R.id.navigation_item_6:
                        // Verifica configuração para exibição da propaganda

                        isNavigating = false;
                        navItem1_1 = navMenu.findItem(R.id.navigation_item_1_1);
                        titleSpan = new SpannableString(navItem1_1.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
                        navItem1_1.setTitle(titleSpan);
                        navItem1_2 = navMenu.findItem(R.id.navigation_item_1_2);
                        titleSpan = new SpannableString(navItem1_2.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
                        navItem1_2.setTitle(titleSpan);
                        navItem2_1 = navMenu.findItem(R.id.navigation_item_2_1);
                        titleSpan = new SpannableString(navItem2_1.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
                        navItem2_1.setTitle(titleSpan);
                        navItem5 = navMenu.findItem(R.id.navigation_item_5);
                        titleSpan = new SpannableString(navItem5.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
                        navItem5.setTitle(titleSpan);
                        navItem6 = navMenu.findItem(R.id.navigation_item_6);
                        titleSpan = new SpannableString(navItem6.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Clicado), 0, titleSpan.length(), 0);
                        navItem6.setTitle(titleSpan);
                        navItem7 = navMenu.findItem(R.id.navigation_item_7);
                        titleSpan = new SpannableString(navItem7.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
                        navItem7.setTitle(titleSpan);
                        navItem8 = navMenu.findItem(R.id.navigation_item_8);
                        titleSpan = new SpannableString(navItem8.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
                        navItem8.setTitle(titleSpan);

                        long tempoDeEsperaFour = ElapsedTimeUtils.getMinutesSince(PreferencesManager.getInstance(getApplicationContext()).getEntryTime());

                        if (tempoDeEsperaFour > 2) {

                            if (splashAd != null) {

                                splashAd.show(MenuPrincipal.this);

                                splashAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        PreferencesManager.getInstance(getApplicationContext()).setControl("");

                                        SimpleDateFormat sdf_one = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date date_one = new Date();
                                        PreferencesManager.getInstance(getApplicationContext()).setEntryTime(sdf_one.format(date_one));
                                        dismissLoadingDialog();
                                        Intent email = new Intent(Intent.ACTION_SEND);
                                        // The message/rfc822 type asks the chooser for email apps;
                                        // EXTRA_EMAIL takes a String array, even for a single
                                        // address.
                                        email.setType("message/rfc822");
                                        email.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email)});
                                        email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subject));
                                        email.putExtra(Intent.EXTRA_TEXT, getString(R.string.texto_email));
                                        try {
                                            // createChooser wraps the intent with the
                                            // send_email_com title; if no activity can be started,
                                            // the error toast reports it instead.
                                            startActivity(Intent.createChooser(email, getText(R.string.send_email_com)));
                                        } catch (ActivityNotFoundException ex) {
                                            showErrorToast(getString(R.string.app_send_email));
                                        }
                                        loadSplashAd();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                        PreferencesManager.getInstance(getApplicationContext()).setControl("");
                                        dismissLoadingDialog();
                                        Intent email = new Intent(Intent.ACTION_SEND);
                                        email.setType("message/rfc822");
                                        email.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email)});
                                        email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subject));
                                        email.putExtra(Intent.EXTRA_TEXT, getString(R.string.texto_email));
                                        try {
                                            startActivity(Intent.createChooser(email, getText(R.string.send_email_com)));
                                        } catch (ActivityNotFoundException ex) {
                                            showErrorToast(getString(R.string.app_send_email));
                                        }
                                        loadSplashAd();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        splashAd = null;
                                        PreferencesManager.getInstance(getApplicationContext()).setControl("Sim");
                                    }
                                });
                            } else {

                                PreferencesManager.getInstance(getApplicationContext()).setControl("");
                                dismissLoadingDialog();
                                Intent email = new Intent(Intent.ACTION_SEND);
                                email.setType("message/rfc822");
                                email.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email)});
                                email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subject));
                                email.putExtra(Intent.EXTRA_TEXT, getString(R.string.texto_email));
                                try {
                                    startActivity(Intent.createChooser(email, getText(R.string.send_email_com)));
                                } catch (ActivityNotFoundException ex) {
                                    showErrorToast(getString(R.string.app_send_email));
                                }
                                loadSplashAd();
                            }
                        } else {

                            PreferencesManager.getInstance(getApplicationContext()).setControl("");
                            dismissLoadingDialog();
                            Intent email = new Intent(Intent.ACTION_SEND);
                            email.setType("message/rfc822");
                            email.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email)});
                            email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subject));
                            email.putExtra(Intent.EXTRA_TEXT, getString(R.string.texto_email));
                            try {
                                startActivity(Intent.createChooser(email, getText(R.string.send_email_com)));
                            } catch (ActivityNotFoundException ex) {
                                showErrorToast(getString(R.string.app_send_email));
                            }
                            loadSplashAd();

                        }
                        break;
                    // Item 7 has no ad gate: it marks its own item and opens PrivacyPolicyFragment
                    // at once, then still calls loadSplashAd.
                    case R.id.navigation_item_7:

                        isNavigating = false;
                        navItem1_1 = navMenu.findItem(R.id.navigation_item_1_1);
                        titleSpan = new SpannableString(navItem1_1.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
                        navItem1_1.setTitle(titleSpan);
                        navItem1_2 = navMenu.findItem(R.id.navigation_item_1_2);
                        titleSpan = new SpannableString(navItem1_2.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
                        navItem1_2.setTitle(titleSpan);
                        navItem2_1 = navMenu.findItem(R.id.navigation_item_2_1);
                        titleSpan = new SpannableString(navItem2_1.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
                        navItem2_1.setTitle(titleSpan);
                        navItem5 = navMenu.findItem(R.id.navigation_item_5);
                        titleSpan = new SpannableString(navItem5.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
                        navItem5.setTitle(titleSpan);
                        navItem6 = navMenu.findItem(R.id.navigation_item_6);
                        titleSpan = new SpannableString(navItem6.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
                        navItem6.setTitle(titleSpan);
                        navItem7 = navMenu.findItem(R.id.navigation_item_7);
                        titleSpan = new SpannableString(navItem7.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Clicado), 0, titleSpan.length(), 0);
                        navItem7.setTitle(titleSpan);
                        navItem8 = navMenu.findItem(R.id.navigation_item_8);
                        titleSpan = new SpannableString(navItem8.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
                        navItem8.setTitle(titleSpan);
                        // Dismissing a dialog that is not showing has no effect, so this call does
                        // nothing on the drawer path.
                        dismissLoadingDialog();
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        Fragment fragmentOne = new PrivacyPolicyFragment();
                        fragmentTransaction.replace(R.id.frameLayout, fragmentOne);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        // The load runs even though no ad was shown; a successful load replaces
                        // whatever splashAd held.
                        loadSplashAd();
                        break;
                    // Item 8 mirrors item 7 with LicensesFragment and no ad gate.
                    case R.id.navigation_item_8:

                        isNavigating = false;
                        navItem1_1 = navMenu.findItem(R.id.navigation_item_1_1);
                        titleSpan = new SpannableString(navItem1_1.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
                        navItem1_1.setTitle(titleSpan);
                        navItem1_2 = navMenu.findItem(R.id.navigation_item_1_2);
                        titleSpan = new SpannableString(navItem1_2.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
                        navItem1_2.setTitle(titleSpan);
                        navItem2_1 = navMenu.findItem(R.id.navigation_item_2_1);
                        titleSpan = new SpannableString(navItem2_1.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
                        navItem2_1.setTitle(titleSpan);
                        navItem5 = navMenu.findItem(R.id.navigation_item_5);
                        titleSpan = new SpannableString(navItem5.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
                        navItem5.setTitle(titleSpan);
                        navItem6 = navMenu.findItem(R.id.navigation_item_6);
                        titleSpan = new SpannableString(navItem6.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
                        navItem6.setTitle(titleSpan);
                        navItem7 = navMenu.findItem(R.id.navigation_item_7);
                        titleSpan = new SpannableString(navItem7.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
                        navItem7.setTitle(titleSpan);
                        navItem8 = navMenu.findItem(R.id.navigation_item_8);
                        titleSpan = new SpannableString(navItem8.getTitle());
                        titleSpan.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Clicado), 0, titleSpan.length(), 0);
                        navItem8.setTitle(titleSpan);
                        dismissLoadingDialog();
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        Fragment fragmentTwo = new LicensesFragment();
                        fragmentTransaction.replace(R.id.frameLayout, fragmentTwo);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        loadSplashAd();
                        break;
                }
                // Runs after every case; returning true marks the item as selected in the
                // NavigationView.
                drawerLayout.closeDrawer(Gravity.START);
                return true;
            }
        });
    }

    /**
     * Sets the size just before loading; an AdView accepts its ad size only once, so this runs
     * only from the post in onCreate, after the unit id has been set.
     */
    private void loadBannerAd() {

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdSize(AdSize.BANNER);
        adView.loadAd(adRequest);

    }

    /**
     * Shows the rewarded interstitial with this activity as the reward listener, so
     * onUserEarnedReward below records the item; with no ad loaded it shows a long error toast and
     * starts a new load.
     */
    private void showInterstitialAd() {

        if (interstitialAd != null) {
            interstitialAd.show(this, this);
        } else {

            showErrorToastTimed("Algo deu errado.\nTente novamente!!!", 1);
            loadInterstitialAd();
        }
    }

    /**
     * Registers an RTC_WAKEUP repeating alarm for AlarmReceiver, first due now and then about
     * every 60000 ms (1000*60); being inexact, the system may shift or batch deliveries.
     * alarmManager must be set before this call.
     */
    public void scheduleAlarm() {

        Intent intent = new Intent(this, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

        alarmManager.setInexactRepeating( AlarmManager.RTC_WAKEUP, GregorianCalendar.getInstance().getTimeInMillis(), 1000*60, pendingIntent);
    }

    /**
     * Reward from the interstitial: marks rewardGranted and stores the path of the item at
     * AutoPlayVideoAdapter.selectedPosition in selectedItems unless imageStore already has it, so
     * earning twice for one item adds one entry; selectedPosition must be a valid index into that
     * list.
     */
    @Override
    public void onUserEarnedReward(com.google.android.gms.ads.rewarded.RewardItem rewardItem) {

        rewardGranted = "Sim";
        if (!imageStore.imageExists(AutoPlayVideoAdapter.selectedItems.get(AutoPlayVideoAdapter.selectedPosition).getPath())) {
            imageStore.insertImage(AutoPlayVideoAdapter.selectedItems.get(AutoPlayVideoAdapter.selectedPosition).getPath());
        }
    }

    /**
     * With entries on the back stack the action depends on currentFragmentTag; with none, the
     * double-press rule at the bottom applies. Tags other than the four checked here do nothing,
     * so back is swallowed on those screens.
     */
    @Override
    public void onBackPressed() {

        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {

            // On these two screens a first press shows the confirm toast and a second within 4000
            // ms pops one entry and moves the task back. Example: presses at 0 s and 3 s leave;
            // presses at 0 s and 5 s show the toast twice, because the flag was reset at 4 s.
            if (currentFragmentTag.equals("Img_Est_Fragment")) {

                if (backPressedOnce) {
                    super.onBackPressed();
                    sendToBackground();
                    return;
                }
                this.backPressedOnce = true;
                showSuccessToast(getString(R.string.confirmasaida), 1);

                // Handler() binds to this thread's looper, here the main one, so the reset runs on
                // the UI thread 4000 ms later.
                new Handler().postDelayed( new Runnable() {
                    public void run() {
                        backPressedOnce=false;
                    }
                }, 4000 );
            }

            if (currentFragmentTag.equals("Img_Anim_Fragment")) {

                if (backPressedOnce) {
                    super.onBackPressed();
                    sendToBackground();
                    return;
                }
                this.backPressedOnce = true;
                showSuccessToast(getString(R.string.confirmasaida), 1);

                new Handler().postDelayed( new Runnable() {
                    public void run() {
                        backPressedOnce=false;
                    }
                }, 4000 );
            }

            // The detail screen goes back to WallpaperFragment through a replace that adds a new
            // back stack entry, so the stack grows by one on each such press instead of shrinking.
            if (currentFragmentTag.equals("Img_Set_Wall_Est_Fragment")) {

                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                Fragment fragmentOne = new WallpaperFragment();
                fragmentTransaction.replace(R.id.frameLayout, fragmentOne);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }

            // "Escolhido_VD" returns to Img_Anim_Fragment the same way, by replace plus
            // addToBackStack.
            if (currentFragmentTag.equals("Escolhido_VD")) {
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                Fragment fragmentOne = new Img_Anim_Fragment();
                fragmentTransaction.replace(R.id.frameLayout, fragmentOne);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        } else {

            // Empty back stack: the same double-press rule, after which the default back handling
            // runs and the task moves to the background.
            if (backPressedOnce) {
                super.onBackPressed();
                sendToBackground();
                return;
            }
            this.backPressedOnce = true;
            showSuccessToast(getString(R.string.confirmasaida), 1);

            new Handler().postDelayed( new Runnable() {
                public void run() {
                    backPressedOnce=false;
                }
            }, 4000 );

        }
    }

    /**
     * Forwards the change so the drawer toggle refreshes its indicator for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Startup order: layout, ads SDK, loading dialog and image store, banner, reset of shared
     * statics with a first splash load, seeding of the entry time, then setupDrawerAndUpdates,
     * which must come before every navMenu use below; last, an entry counter picks the starting
     * screen.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait; the SuppressLint annotation above silences the lint check
        // for this call.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.menuprincipal);
        // The completion listener is empty and nothing waits on it; the ad loads below start right
        // away.
        com.google.android.gms.ads.MobileAds.initialize(this, new com.google.android.gms.ads.initialization.OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus initializationStatus) {
            }
        });
        loadingDialog = DialogFactory.createLoadingDialog(this);
        // Static, so a new helper replaces the one from any earlier instance of this activity.
        imageStore = new ImageDatabaseHelper(this);
        adContainer = findViewById(R.id.ad_view_container);
        adContainer = findViewById(R.id.ad_view_container);
        // Cria view para propaganda
        adView = new AdView(this);
        // The unit id must be set before loadAd; the AdView is built in code and added to the
        // container rather than declared in the layout.
        adView.setAdUnitId(getString(R.string.id_bandeira));
        adContainer.addView(adView);

        // post defers the banner load until the container is attached and the current layout pass
        // is done.
        this.adContainer.post( new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
            }
        });

        // Statics outlive the activity within one process, so each creation clears the pending
        // values and the reward mark.
        pendingMessage = "";
        pendingAction = "";
        rewardGranted = "";
        loadSplashAd();

        // Fixed seed stamp, in the same format setEntryTime receives elsewhere, written as the
        // entry time when none is stored yet.
        String currentDateandTime = "2021-06-23 14:37:50";

        String tempo_decorrido = minutesSince(currentDateandTime);

        // A stored entry time is measured as it is; an empty one is replaced by the seed.
        if (!TextUtils.isEmpty(PreferencesManager.getInstance(getApplicationContext()).getEntryTime())) {

            String hour = PreferencesManager.getInstance(getApplicationContext()).getEntryTime();
            tempo_decorrido = minutesSince(hour);

        } else {

            PreferencesManager.getInstance(getApplicationContext()).setEntryTime(currentDateandTime);
            tempo_decorrido = minutesSince(currentDateandTime);
        }

        setupDrawerAndUpdates();

        // Only on a fresh start: marks item 1_1 and adds WallpaperFragment as the base screen.
        // These lines restyle items 1_1, 1_2, 5, 6, 7 and 8 through fields named for other items
        // and leave item 2_1 as it was; the counter block below restyles all seven right after.
        if (savedInstanceState == null) {
            navItem1_1 = navMenu.findItem(R.id.navigation_item_1_1);
            titleSpan = new SpannableString(navItem1_1.getTitle());
            titleSpan.setSpan(new TextAppearanceSpan(this, R.style.Navigation_Clicado), 0, titleSpan.length(), 0);
            navItem1_1.setTitle(titleSpan);
            navItem1_2 = navMenu.findItem(R.id.navigation_item_1_2);
            titleSpan = new SpannableString(navItem1_2.getTitle());
            titleSpan.setSpan(new TextAppearanceSpan(this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
            navItem1_2.setTitle(titleSpan);
            navItem2_1 = navMenu.findItem(R.id.navigation_item_5);
            titleSpan = new SpannableString(navItem2_1.getTitle());
            titleSpan.setSpan(new TextAppearanceSpan(this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
            navItem2_1.setTitle(titleSpan);
            navItem5 = navMenu.findItem(R.id.navigation_item_6);
            titleSpan = new SpannableString(navItem5.getTitle());
            titleSpan.setSpan(new TextAppearanceSpan(this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
            navItem5.setTitle(titleSpan);
            navItem6 = navMenu.findItem(R.id.navigation_item_7);
            titleSpan = new SpannableString(navItem6.getTitle());
            titleSpan.setSpan(new TextAppearanceSpan(this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
            navItem6.setTitle(titleSpan);
            navItem7 = navMenu.findItem(R.id.navigation_item_8);
            titleSpan = new SpannableString(navItem7.getTitle());
            titleSpan.setSpan(new TextAppearanceSpan(this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
            navItem7.setTitle(titleSpan);
            // add, not replace, and no back stack entry, so this is the screen a pop returns to.
            Fragment wallpaper= new WallpaperFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, wallpaper).commit();
        }

        // The entry counter grows by 10 on every creation, recreations included. Starting from 0:
        // 10 and 20 open WallpaperFragment, 30 and 40 open Img_Anim_Fragment, 50 opens
        // Img_Anim_Fragment and resets to 0, so the next creation stores 10 and the five-step
        // cycle repeats.
        int count = PreferencesManager.getInstance(getApplicationContext()).getEntryType() + 10;
        PreferencesManager.getInstance(getApplicationContext()).setEntryType(count);

        if (PreferencesManager.getInstance(getApplicationContext()).getEntryType() < 30) {

            navItem1_1 = navMenu.findItem(R.id.navigation_item_1_1);
            titleSpan = new SpannableString(navItem1_1.getTitle());
            titleSpan.setSpan(new TextAppearanceSpan(this, R.style.Navigation_Clicado), 0, titleSpan.length(), 0);
            navItem1_1.setTitle(titleSpan);
            navItem1_2 = navMenu.findItem(R.id.navigation_item_1_2);
            titleSpan = new SpannableString(navItem1_2.getTitle());
            titleSpan.setSpan(new TextAppearanceSpan(this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
            navItem1_2.setTitle(titleSpan);
            navItem2_1 = navMenu.findItem(R.id.navigation_item_2_1);
            titleSpan = new SpannableString(navItem2_1.getTitle());
            titleSpan.setSpan(new TextAppearanceSpan(this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
            navItem2_1.setTitle(titleSpan);
            navItem5 = navMenu.findItem(R.id.navigation_item_5);
            titleSpan = new SpannableString(navItem5.getTitle());
            titleSpan.setSpan(new TextAppearanceSpan(this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
            navItem5.setTitle(titleSpan);
            navItem6 = navMenu.findItem(R.id.navigation_item_6);
            titleSpan = new SpannableString(navItem6.getTitle());
            titleSpan.setSpan(new TextAppearanceSpan(this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
            navItem6.setTitle(titleSpan);
            navItem7 = navMenu.findItem(R.id.navigation_item_7);
            titleSpan = new SpannableString(navItem7.getTitle());
            titleSpan.setSpan(new TextAppearanceSpan(this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
            navItem7.setTitle(titleSpan);
            navItem8 = navMenu.findItem(R.id.navigation_item_8);
            titleSpan = new SpannableString(navItem8.getTitle());
            titleSpan.setSpan(new TextAppearanceSpan(this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
            navItem8.setTitle(titleSpan);

            // Replaces the base fragment and records a back stack entry, so onBackPressed sees a
            // non-empty stack and takes its tag-based branch.
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            Fragment fragmentOne = new WallpaperFragment();
            fragmentTransaction.replace(R.id.frameLayout, fragmentOne);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } else {

            navItem1_1 = navMenu.findItem(R.id.navigation_item_1_1);
            titleSpan = new SpannableString(navItem1_1.getTitle());
            titleSpan.setSpan(new TextAppearanceSpan(this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
            navItem1_1.setTitle(titleSpan);
            navItem1_2 = navMenu.findItem(R.id.navigation_item_1_2);
            titleSpan = new SpannableString(navItem1_2.getTitle());
            titleSpan.setSpan(new TextAppearanceSpan(this, R.style.Navigation_Clicado), 0, titleSpan.length(), 0);
            navItem1_2.setTitle(titleSpan);
            navItem2_1 = navMenu.findItem(R.id.navigation_item_2_1);
            titleSpan = new SpannableString(navItem2_1.getTitle());
            titleSpan.setSpan(new TextAppearanceSpan(this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
            navItem2_1.setTitle(titleSpan);
            navItem5 = navMenu.findItem(R.id.navigation_item_5);
            titleSpan = new SpannableString(navItem5.getTitle());
            titleSpan.setSpan(new TextAppearanceSpan(this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
            navItem5.setTitle(titleSpan);
            navItem6 = navMenu.findItem(R.id.navigation_item_6);
            titleSpan = new SpannableString(navItem6.getTitle());
            titleSpan.setSpan(new TextAppearanceSpan(this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
            navItem6.setTitle(titleSpan);
            navItem7 = navMenu.findItem(R.id.navigation_item_7);
            titleSpan = new SpannableString(navItem7.getTitle());
            titleSpan.setSpan(new TextAppearanceSpan(this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
            navItem7.setTitle(titleSpan);
            navItem8 = navMenu.findItem(R.id.navigation_item_8);
            titleSpan = new SpannableString(navItem8.getTitle());
            titleSpan.setSpan(new TextAppearanceSpan(this, R.style.Navigation_Nao_Clicado), 0, titleSpan.length(), 0);
            navItem8.setTitle(titleSpan);

            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            Fragment fragmentOne = new Img_Anim_Fragment();
            fragmentTransaction.replace(R.id.frameLayout, fragmentOne);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();


            // Only values above 40 reset, so 50 is the last step before the counter returns to 0.
            if (PreferencesManager.getInstance(getApplicationContext()).getEntryType() > 40) {

                PreferencesManager.getInstance(getApplicationContext()).setEntryType(0);
            }
        }
    }

    /**
     * Toolbar menu from layout_nav_cofigure; its action_settings item is handled in
     * onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.layout_nav_cofigure, menu);
        return true;
    }

    /**
     * The banner is destroyed before the framework teardown, then its container is hidden.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
        adContainer.setVisibility(View.GONE);
    }

    /**
     * Handles a new intent while this activity is running: if the extras carry a non-empty "body",
     * a dialog shows it under the "title" extra; a missing or empty body shows nothing.
     */
    @Override
    public void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        // getExtras returns null for an intent without extras, hence the check before any lookup.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
            }
            String title = extras.getString("title");
            String body = extras.getString("body");

            if (!TextUtils.isEmpty(body)) {

                // removeExtra acts on getIntent(), which is still the intent that started the
                // activity because setIntent is not called here.
                getIntent().removeExtra("body");

                showAlertDialog(title, body);
            }
        }
    }

    /**
     * The drawer toggle gets the first chance, so the home button opens or closes the drawer.
     * action_settings shares a link through a chooser behind the same two-minute ad gate as the
     * drawer; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        int id = item.getItemId();

        if (id == R.id.action_settings) {

            long tempoDePesquisa = ElapsedTimeUtils.getMinutesSince(PreferencesManager.getInstance(getApplicationContext()).getEntryTime());

            // Over two minutes since the entry time and an ad loaded: show the loading dialog,
            // wait 1000 ms, then show the ad and share from its callback.
            if (tempoDePesquisa > 2) {

                if (splashAd != null) {

                    showLoadingDialog();
                    // The runnable reads the static splashAd at run time, one second after the
                    // null check above.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {

                            // Apresenta propaganda da Google
                            dismissLoadingDialog();
                            splashAd.show(MenuPrincipal.this);
                            splashAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    PreferencesManager.getInstance(getApplicationContext()).setControl("");

                                    SimpleDateFormat sdf_one = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    Date date_one = new Date();
                                    PreferencesManager.getInstance(getApplicationContext()).setEntryTime(sdf_one.format(date_one));
                                    dismissLoadingDialog();
                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setType("text/plain");
                                    // The shared text is link_texto followed directly by
                                    // linkshared, with the app name as the subject.
                                    String link = getString(R.string.link_texto) + getString(R.string.linkshared);
                                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, link);
                                    startActivity(Intent.createChooser(shareIntent, getString(R.string.link_via)));
                                    loadSplashAd();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                    PreferencesManager.getInstance(getApplicationContext()).setControl("");
                                    dismissLoadingDialog();
                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setType("text/plain");
                                    String link = getString(R.string.link_texto) + getString(R.string.linkshared);
                                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, link);
                                    startActivity(Intent.createChooser(shareIntent, getString(R.string.link_via)));
                                    loadSplashAd();
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    splashAd = null;
                                    PreferencesManager.getInstance(getApplicationContext()).setControl("Sim");
                                }
                            });
                        }
                    }, 1000);
                    // Returns early, skipping the loadSplashAd below; the ad's dismiss or fail
                    // callback loads the next one.
                    return true;

                } else {

                    PreferencesManager.getInstance(getApplicationContext()).setControl("");
                    dismissLoadingDialog();
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    String link = getString(R.string.link_texto) + getString(R.string.linkshared);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, link);
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.link_via)));
                }
            } else {

                PreferencesManager.getInstance(getApplicationContext()).setControl("");
                dismissLoadingDialog();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String link = getString(R.string.link_texto) + getString(R.string.linkshared);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                shareIntent.putExtra(Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.link_via)));
            }
            // Reached on the no-ad and waiting paths, where no callback will load a new ad.
            loadSplashAd();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Pauses the banner and hides its container while the activity is not in front; onResume
     * reverses both.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
        adContainer.setVisibility(View.GONE);
    }

    /**
     * syncState runs after the restore so the toggle icon matches whether the drawer is open.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    /**
     * Resumes the banner and shows its container. With pendingAction "Escolhido_VD" an ad plays:
     * the rewarded ad if loaded, else the rewarded interstitial, else an error toast; otherwise
     * each empty ad slot is loaded. loadInterstitialAd also runs at the end on every resume, so
     * one resume can start two loads of that slot.
     */
    @Override
    public void onResume() {

        super.onResume();

        if (adView != null) {
            adView.resume();
        }

        adContainer.setVisibility(View.VISIBLE);

        // pendingAction is cleared only by the ad callbacks, so after the toast path it stays set
        // and the next resume tries again.
        if (pendingAction.equals("Escolhido_VD")) {
            if (MenuPrincipal.rewardedAd != null) {
                // This listener records the item path but does not set rewardGranted; the dismiss
                // callback attached in loadRewardedAd sets it.
                MenuPrincipal.rewardedAd.show(MenuPrincipal.this, new OnUserEarnedRewardListener() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onUserEarnedReward(com.google.android.gms.ads.rewarded.RewardItem rewardItem) {

                        if (!imageStore.imageExists(AutoPlayVideoAdapter.selectedItems.get(AutoPlayVideoAdapter.selectedPosition).getPath())) {
                            imageStore.insertImage(AutoPlayVideoAdapter.selectedItems.get(AutoPlayVideoAdapter.selectedPosition).getPath());
                        }
                    }
                });

            } else if (interstitialAd != null) {
                showInterstitialAd();
            }else{

                showErrorToastTimed("Algo deu errado.\nTente novamente!!!", 1);
            }
        } else {

            if (MenuPrincipal.rewardedAd == null) {
                loadRewardedAd();
            }
            if (interstitialAd == null) {
                loadInterstitialAd();
            }
        }
        loadInterstitialAd();

    }

    /**
     * Interface method; the drawer uses the anonymous listener set in setupDrawerAndUpdates, and
     * this one returns false.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        return false;
    }

    /**
     * Loads a rewarded interstitial with the id_imgdownload unit. A failure retries after
     * AD_RETRY_DELAY_MS while the activity is not finishing; a success stores the ad in the static
     * field, clears pendingMessage and attaches its callbacks. Overlapping calls are not merged,
     * so the last success wins.
     */
    public void loadInterstitialAd() {
        com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd.load(this,  getString(R.string.id_imgdownload), new
                        AdRequest.Builder().build(),
                new com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Asks again a minute later, while this screen is open.
                        new Handler().postDelayed(() -> { if (!isFinishing()) MenuPrincipal.this.loadInterstitialAd(); }, AD_RETRY_DELAY_MS);
                    }
                    @Override
                    public void onAdLoaded(com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd iad) {
                        // Each success overwrites the static field, even if an earlier ad was
                        // still waiting to be shown.
                        MenuPrincipal.interstitialAd= iad;
                        MenuPrincipal.pendingMessage = "";

                        MenuPrincipal.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                            // A failed show leaves the ad in the field and pendingAction
                            // unchanged, so the next onResume may try the same ad again.
                            @Override
                            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                            }

                            // A shown ad is used up: the field is cleared for a new load, and
                            // pendingAction is reset so the next onResume does not show it again.
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                pendingAction = "";
                            }
                        });

                    }
                });
    }

    /**
     * Loads the gate interstitial with the id_splash unit through the application context. Failure
     * clears splashAd and retries a minute later while the activity is not finishing; success
     * stores the ad, replacing any one already held.
     */
    public void loadSplashAd() {

        AdRequest adRequest = new AdRequest.Builder().build();

        com.google.android.gms.ads.interstitial.InterstitialAd.load(getApplicationContext(), getString(R.string.id_splash),
                adRequest, new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        splashAd = null;
                        // Asks again a minute later, while this screen is open.
                        new Handler().postDelayed(() -> { if (!isFinishing()) MenuPrincipal.this.loadSplashAd(); }, AD_RETRY_DELAY_MS);
                    }

                    @Override
                    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd irewardedAd) {
                        super.onAdLoaded(irewardedAd);
                        splashAd = irewardedAd;
                    }
                });
    }

    /**
     * Loads the rewarded ad with the id_recompensa unit. Failure only clears the field, with no
     * timed retry; the next onResume without a pending action loads again because the field is
     * null.
     */
    public void loadRewardedAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        com.google.android.gms.ads.rewarded.RewardedAd.load(this, getString(R.string.id_recompensa),
                adRequest, new com.google.android.gms.ads.rewarded.RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        rewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(com.google.android.gms.ads.rewarded.RewardedAd ad) {
                        rewardedAd = ad;
                        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @SuppressLint("MissingPermission")
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Dismissed: clear the slot, restamp the entry time so the drawer
                                // gate waits again, mark the reward, reset the stored show flag
                                // and the device wallpaper, then ask for a permission.
                                rewardedAd = null;

                                SimpleDateFormat sdf_one = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date date_one = new Date();
                                PreferencesManager.getInstance(getApplicationContext()).setEntryTime(sdf_one.format(date_one));
                                rewardGranted = "Sim";
                                WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                                try {
                                    PreferencesManager.getInstance(getApplicationContext()).setShow("");
                                    // WallpaperManager.clear resets the wallpaper to the system
                                    // default; an IOException is only logged, and setShow has
                                    // already run by then.
                                    myWallpaperManager.clear();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // Requests with code 1001 and checks isGranted at once, so
                                // pendingMessage gets msg_01 only when the permission reports
                                // granted right after the request call.
                                PermissionHelper.request(getApplicationContext(),MenuPrincipal.this, 1001);
                                if(PermissionHelper.isGranted(getApplicationContext())){
                                    MenuPrincipal.pendingMessage = MenuPrincipal.this.getString(R.string.msg_01);
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                // A failed show clears pendingAction as well, so onResume does not
                                // keep retrying; the field still holds the ad object.
                                pendingAction = "";
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                pendingAction = "";
                            }
                        });

                    }
                });
    }
}
