/*
 * Exercises the main screen's drawer and menus. It checks navigation and the highlighted title,
 * and the store and email intents along with their fallbacks when no app resolves them. It covers
 * the ad gate timed by the stored entry time, the more-apps list with its offline dialog, and the
 * double back press. It also checks the update prompt fed from versao.txt, the repeating alarm,
 * and push messages. Helpers read the menu field, which each test sets with launch() first. select
 * runs half a second of clock after the tap so fragment swaps and gated ads have happened before
 * checks.
 */
package palmeiras.papeldeparede.vikkynsnorth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.TextAppearanceSpan;
import android.text.style.URLSpan;
import android.view.Menu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.fakes.RoboMenuItem;

import java.text.SimpleDateFormat;
import java.util.Date;

import palmeiras.papeldeparede.vikkynsnorth.alarmes.AlarmReceiver;
import palmeiras.papeldeparede.vikkynsnorth.fragment.Img_Anim_Fragment;
import palmeiras.papeldeparede.vikkynsnorth.fragment.LicensesFragment;
import palmeiras.papeldeparede.vikkynsnorth.fragment.MoreAppsFragment;
import palmeiras.papeldeparede.vikkynsnorth.fragment.PrivacyPolicyFragment;
import palmeiras.papeldeparede.vikkynsnorth.fragment.WallpaperFragment;

public class MainScreenTest extends AppTestCase {
    private static final String MARKET = "market://details?id=palmeiras.papeldeparede.vikkynsnorth";
    private MenuPrincipal menu;

    private Menu drawer() {
        return ((NavigationView) menu.findViewById(R.id.navigation_view)).getMenu();
    }

    private void select(int item) {
        drawer().performIdentifierAction(item, 0);
        runFor(500);
    }

    private Fragment screen() {
        return menu.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    /** The last ad was five minutes ago, and a splash ad is loaded. */
    private void openGate() {
        // Stamps an entry time 300000 ms, or five minutes, before now in the same pattern, then
        // allows up to a second of clock for the splash ad to load.
        PreferencesManager.getInstance(app).setEntryTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 300000)));
        runUntil(() -> MenuPrincipal.splashAd != null, 1000);
    }

    /**
     * Consumes the next intent the main screen started, failing if there is none.
     */
    private Intent started() {
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }

    /** A browser, the one app on this device that opens web links. */
    private void browserOnly() {
        // From here, starting an intent that no registered activity resolves throws
        // ActivityNotFoundException. So only the web page intent has a handler, and the store
        // intent fails.
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "navegador";
        browser.activityInfo.name = "navegador.Abrir";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=palmeiras.papeldeparede.vikkynsnorth")), browser);
    }

    @Test
    public void drawerItemsReachTheirScreensAndMarkTheChosenTitle() {
        menu = launch();
        int[] items = {R.id.navigation_item_1_2, R.id.navigation_item_5, R.id.navigation_item_7, R.id.navigation_item_8, R.id.navigation_item_1_1};
        Class<?>[] screens = {Img_Anim_Fragment.class, MoreAppsFragment.class, PrivacyPolicyFragment.class, LicensesFragment.class, WallpaperFragment.class};
        int chosen = menu.getResources().getColor(R.color.colorPrimary);
        // For each selection, only the chosen item's title may carry colorPrimary, and the check
        // reads just the last TextAppearanceSpan of each title.
        for (int i = 0; i < items.length; i++) {
            select(items[i]);
            assertEquals(screens[i], screen().getClass());
            for (int item : items) {
                Spanned title = (Spanned) drawer().findItem(item).getTitle();
                TextAppearanceSpan[] styles = title.getSpans(0, title.length(), TextAppearanceSpan.class);
                TextAppearanceSpan style = styles[styles.length - 1];
                assertEquals(item == items[i], style.getTextColor().getDefaultColor() == chosen);
            }
        }
    }

    @Test
    public void rateOpensTheStorePageOrItsWebPage() {
        menu = launch();
        select(R.id.navigation_item_2_1);
        // Before browserOnly() any intent starts, so the store intent goes through.
        assertEquals(MARKET, started().getDataString());
        browserOnly();
        select(R.id.navigation_item_2_1);
        assertEquals("http://play.google.com/store/apps/details?id=palmeiras.papeldeparede.vikkynsnorth", started().getDataString());
    }

    @Test
    public void contactOpensTheEmailChooserOrTheErrorToast() {
        menu = launch();
        select(R.id.navigation_item_6);
        // The chooser carries the send intent in EXTRA_INTENT.
        Intent email = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals(menu.getString(R.string.email), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(menu.getString(R.string.subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(menu.getString(R.string.texto_email), email.getStringExtra(Intent.EXTRA_TEXT));

        // With resolution checked and no email handler registered, the same item ends in the error
        // toast.
        shadowOf(app).checkActivities(true);
        select(R.id.navigation_item_6);
        TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertEquals(menu.getString(R.string.app_send_email), message.getText().toString());
    }

    @Test
    public void privacyPolicyShowsTwoClickableLinks() {
        menu = launch();
        select(R.id.navigation_item_7);
        for (int id : new int[]{R.id.tvclick01, R.id.tvclick02}) {
            TextView link = screen().getView().findViewById(id);
            assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
            Spanned text = (Spanned) link.getText();
            assertTrue(text.getSpans(0, text.length(), URLSpan.class)[0].getURL().startsWith("https://"));
        }
    }

    @Test
    public void gateShowsTheAdBeforeTheScreenOnlyWhenOpen() {
        menu = launch();
        // launch() already stamped the entry time, so the gate starts closed.
        String stamped = PreferencesManager.getInstance(app).getEntryTime();
        select(R.id.navigation_item_8);
        assertTrue(screen() instanceof LicensesFragment);
        // An unchanged time means no ad was shown before the licenses screen.
        assertEquals("no ad while the gate is closed", stamped, PreferencesManager.getInstance(app).getEntryTime());

        openGate();
        String before = PreferencesManager.getInstance(app).getEntryTime();
        // Called without select so no clock runs: the old screen must still show until the ad is
        // dismissed.
        drawer().performIdentifierAction(R.id.navigation_item_1_2, 0);
        assertTrue("screen before the ad", screen() instanceof LicensesFragment);
        runFor(500);
        assertTrue(screen() instanceof Img_Anim_Fragment);
        assertNotEquals("ad not shown", before, PreferencesManager.getInstance(app).getEntryTime());
        // Zero minutes since the stamp means the ad was just shown.
        assertEquals(0, ElapsedTimeUtils.getMinutesSince(PreferencesManager.getInstance(app).getEntryTime()));

        // A stored time in another form counts as long ago, so the gate is open.
        PreferencesManager.getInstance(app).setEntryTime("23/06/2021 14:37");
        runUntil(() -> MenuPrincipal.splashAd != null, 1000);
        select(R.id.navigation_item_1_1);
        assertTrue(screen() instanceof WallpaperFragment);
        assertEquals(0, ElapsedTimeUtils.getMinutesSince(PreferencesManager.getInstance(app).getEntryTime()));
    }

    @Test
    public void shareTheAppBehindTheSameGate() {
        menu = launch();
        openGate();
        menu.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        // Nothing is shared until the ad is dismissed; the chooser arrives within the next 1500
        // ms.
        assertNull("shared before the ad", shadowOf(menu).getNextStartedActivity());
        runFor(1500);
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(menu.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(menu.getString(R.string.link_texto) + menu.getString(R.string.linkshared), share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(0, ElapsedTimeUtils.getMinutesSince(PreferencesManager.getInstance(app).getEntryTime()));

        // The entry time was just stamped, so the gate is closed and the chooser starts at once.
        menu.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());
    }

    @Test
    public void moreAppsShowsFifteenStoreCardsEachOpeningItsPage() {
        menu = launch();
        select(R.id.navigation_item_5);
        RecyclerView cards = screen().getView().findViewById(R.id.recycler_apps);
        assertEquals(15, cards.getAdapter().getItemCount());
        // Position 14 may lie below the screen, so the list is scrolled to lay it out before
        // reading it.
        RecyclerView.ViewHolder last = cards.findViewHolderForAdapterPosition(14);
        if (last == null) {
            cards.scrollToPosition(14);
            runFor(100);
            last = cards.findViewHolderForAdapterPosition(14);
        }
        assertEquals("Aplicativo 15", ((TextView) last.itemView.findViewById(R.id.app_name)).getText().toString());
        last.itemView.performClick();
        // The card labeled Aplicativo 15 is at index 14 and opens the store page named by
        // linkapp14.
        assertEquals("market://details?id=" + menu.getString(R.string.linkapp14), started().getDataString());
    }

    @Test
    public void moreAppsOfflineShowsTheDialogAndOkClosesTheScreen() {
        menu = launch();
        // With no active network, opening the list shows the offline dialog.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        select(R.id.navigation_item_5);
        androidx.appcompat.app.AlertDialog offline = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(offline.isShowing());
        offline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(100);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void secondBackWithinFourSecondsLeaves() {
        menu = launch();
        menu.onBackPressed();
        TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertEquals(menu.getString(R.string.confirmasaida), message.getText().toString());
        // The 4.5 seconds outlast the four-second window, so the next press counts as a first
        // press again.
        runFor(4500);
        menu.onBackPressed();
        // The shadow's isTaskMovedToBack field is read by reflection to see whether the activity
        // left.
        assertFalse("left on a lone press", ReflectionHelpers.getField(shadowOf(menu), "isTaskMovedToBack"));
        runFor(1000);
        // Within a second of the previous press, this second press moves the task to the back.
        menu.onBackPressed();
        assertTrue((Boolean) ReflectionHelpers.getField(shadowOf(menu), "isTaskMovedToBack"));
    }

    /**
     * Searches every dialog shown in this test for the framework AlertDialog whose message names a
     * new version, returning null if there is none.
     */
    private AlertDialog updateDialog() {
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).contains("Nova Versão")) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void updatePromptOnlyForAnotherVersion() throws Exception {
        menu = launch();
        assertNull(updateDialog());
        // Rewriting the served version to 2.0 makes it differ from 1.0, so the next launch raises
        // the prompt.
        file("versao.txt", "2.0".getBytes());
        menu = launch();
        AlertDialog update = updateDialog();
        assertTrue(shadowOf(update).getMessage().toString().contains("Nova Versão: 2.0"));
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(100);
        assertEquals(MARKET, started().getDataString());
        // With the version file gone, no prompt may appear.
        assertTrue(new java.io.File(data.getRoot(), "versao.txt").delete());
        // Shown dialogs accumulate across launches in one test, so the earlier prompt is cleared
        // before the last check.
        org.robolectric.shadows.ShadowDialog.reset();
        menu = launch();
        assertNull("a dialog with no answer", updateDialog());
    }

    @Test
    public void alarmRepeatsEveryMinuteAgainstItsReceiver() throws Exception {
        menu = launch();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The alarm repeats every 60000 ms, one minute, waking the device on wall-clock time.
        assertEquals(60000, alarm.interval);
        ComponentName receiver = shadowOf(alarm.operation).getSavedIntent().getComponent();
        assertEquals(AlarmReceiver.class.getName(), receiver.getClassName());
        // getReceiverInfo throws NameNotFoundException if the receiver is not declared in the
        // manifest.
        assertNotNull(app.getPackageManager().getReceiverInfo(receiver, 0));
    }

    /** The intent that the messaging service starts for a message with that data. */
    private Intent pushed(MyFirebaseMessagingService service, String title, String body) {
        // The title and body keys go into the bundle that the RemoteMessage is built from.
        Bundle message = new Bundle();
        message.putString("title", title);
        message.putString("body", body);
        service.onMessageReceived(new RemoteMessage(message));
        // The service starts the activity through the application, so the intent is read from its
        // shadow.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MenuPrincipal.class.getName(), opened.getComponent().getClassName());
        assertNotNull(opened.getParcelableExtra("msg"));
        return opened;
    }

    @Test
    public void pushMessageOpensTheMainScreenAndABodyShowsItsDialog() {
        menu = launch();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // Cleared so that a null latest dialog afterwards can only mean the empty body raised
        // none.
        ShadowAlertDialog.reset();
        newIntent(pushed(service, "Aviso", ""));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A non-empty body makes the main screen show a dialog with the pushed title and body.
        newIntent(pushed(service, "Aviso", "Jogo às 16h"));
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Aviso", dialog.getTitle().toString());
        assertEquals("Jogo às 16h", dialog.getMessage().toString());
    }
}
