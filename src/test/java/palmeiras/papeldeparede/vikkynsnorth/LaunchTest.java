package palmeiras.papeldeparede.vikkynsnorth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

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
        MenuPrincipal menu = launch();

        // The ad's dismissal stamps the entry time; without an ad the main screen stamps 2021.
        assertNotEquals("2021-06-23 14:37:50", PreferencesManager.getInstance(app).getEntryTime());
        assertTrue(ElapsedTimeUtils.getMinutesSince(PreferencesManager.getInstance(app).getEntryTime()) < 1);
        assertEquals(menu.getString(R.string.app_name), menu.getSupportActionBar().getTitle().toString());
        NavigationView drawer = menu.findViewById(R.id.navigation_view);
        assertEquals(7, drawer.getMenu().size());
        assertTrue(screen(menu) instanceof WallpaperFragment);
    }

    @Test
    public void openCountPicksTwoWallpaperLaunchesThenThreeAnimated() {
        Class<?>[] expected = {WallpaperFragment.class, WallpaperFragment.class, Img_Anim_Fragment.class,
                Img_Anim_Fragment.class, Img_Anim_Fragment.class, WallpaperFragment.class};
        for (Class<?> screen : expected) {
            assertEquals(screen, screen(launch()).getClass());
        }
    }
}
