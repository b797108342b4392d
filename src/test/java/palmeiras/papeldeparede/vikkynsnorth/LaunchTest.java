/*
 * Checks the launch path. The splash shows the app-open ad and then opens the main screen on the
 * wallpaper list. Leaving the splash early starts nothing later. The count of launches decides
 * which list the main screen opens on. screen() runs a second of clock so the fragment transaction
 * has landed before the frame is read.
 */
package palmeiras.papeldeparede.vikkynsnorth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import palmeiras.papeldeparede.vikkynsnorth.fragment.Img_Anim_Fragment;
import palmeiras.papeldeparede.vikkynsnorth.fragment.WallpaperFragment;

public class LaunchTest extends AppTestCase {

    private Fragment screen(MenuPrincipal menu) {
        runFor(1000);
        return menu.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    @Test
    public void splashShowsTheAppOpenAdThenOpensTheMainScreen() throws Exception {
        file("Palmeiras/imagens/a.png", png(Color.GREEN));
        Splash splash = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        MenuPrincipal menu = startNext(splash, 11000);
        assertTrue("splash kept under the main screen", splash.isFinishing());

        // The ad's dismissal stamps the entry time; without an ad the main screen stamps 2021.
        assertNotEquals("2021-06-23 14:37:50", PreferencesManager.getInstance(app).getEntryTime());
        // The entry time must have been stamped within the last minute.
        assertTrue(ElapsedTimeUtils.getMinutesSince(PreferencesManager.getInstance(app).getEntryTime()) < 1);
        assertEquals(menu.getString(R.string.app_name), menu.getSupportActionBar().getTitle().toString());
        NavigationView drawer = menu.findViewById(R.id.navigation_view);
        assertEquals(7, drawer.getMenu().size());
        assertTrue(screen(menu) instanceof WallpaperFragment);
    }

    @Test
    public void splashLeftBeforeTheWaitEndsOpensNothingLater() {
        // Built directly rather than through start, so it stays off the base stack and its
        // teardown happens here.
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // Covers the same 11-second wait that launch allows the splash.
        runFor(11000);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void openCountPicksTwoWallpaperLaunchesThenThreeAnimated() {
        // Each launch() starts a fresh splash within the same test. The sixth launch returning to
        // WallpaperFragment shows the five-launch pattern repeats.
        Class<?>[] expected = {WallpaperFragment.class, WallpaperFragment.class, Img_Anim_Fragment.class,
                Img_Anim_Fragment.class, Img_Anim_Fragment.class, WallpaperFragment.class};
        for (Class<?> screen : expected) {
            assertEquals(screen, screen(launch()).getClass());
        }
    }
}
