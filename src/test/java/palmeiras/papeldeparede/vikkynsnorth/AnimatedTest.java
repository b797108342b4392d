/*
 * Drives the animated-wallpaper flow through the running app. The server folder gets video and
 * thumbnail pairs, and the drawer opens the animated list. A card opens Escolhido_VD, whose
 * wallpaper button goes one of two ways: straight to the system's live wallpaper picker, or, for a
 * premium video not yet in ImageDatabaseHelper, through an ad that MenuPrincipal owes when the
 * user returns to it. Further tests check card order, badges and playback, looping on the video
 * screen, and the live wallpaper engine run directly against the chosen video.
 */
package palmeiras.papeldeparede.vikkynsnorth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.SurfaceView;
import android.view.View;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.allattentionhere.autoplayvideos.AAH_CustomViewHolder;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

import palmeiras.papeldeparede.vikkynsnorth.adapter.AutoPlayVideoAdapter;
import palmeiras.papeldeparede.vikkynsnorth.f.ImageDatabaseHelper;
import palmeiras.papeldeparede.vikkynsnorth.fragment.Img_Anim_Fragment;
import palmeiras.papeldeparede.vikkynsnorth.wallpaper.VideoWallpaperServiceURL;

public class AnimatedTest extends AppTestCase {
    /**
     * Set by grid(int) through launch(). choose, setAnimated's callers and the ad tests read it,
     * so grid(int) must run first in each test.
     */
    private MenuPrincipal menu;

    /**
     * Three videos, where only a and b_yn have thumbnails (a.jpg and b_yn.png). The tests expect
     * exactly two cards, a then b_yn, with the premium badge on b_yn.
     */
    private void videos() throws Exception {
        file("Palmeiras/videos/b_yn.mp4", new byte[]{1});
        file("Palmeiras/videos/b_yn.png", png(Color.WHITE));
        file("Palmeiras/videos/a.mp4", new byte[]{2});
        file("Palmeiras/videos/a.jpg", png(Color.GREEN));
        file("Palmeiras/videos/c.mp4", new byte[]{3});
    }

    /**
     * The full URL the app is expected to hold for a served file, built from the live server
     * address so comparisons are exact. For example, video("a.mp4") is that address followed by
     * /Palmeiras/videos/a.mp4.
     */
    private String video(String name) {
        return server.address() + "/Palmeiras/videos/" + name;
    }

    /** The animated list, chosen in the drawer of the main screen. */
    private RecyclerView grid(int cards) {
        menu = launch();
        NavigationView drawer = menu.findViewById(R.id.navigation_view);
        // Selects the drawer item as a tap would, which swaps the main screen's fragment to the
        // animated list.
        drawer.getMenu().performIdentifierAction(R.id.navigation_item_1_2, 0);
        // Fails unless the Img_Anim_Fragment grid reaches exactly this many laid-out cards and
        // adapter items.
        return grid(menu, Img_Anim_Fragment.class, cards);
    }

    private Escolhido_VD choose(RecyclerView grid, int position) {
        // The holder at this position must be laid out, since findViewHolderForAdapterPosition
        // returns null otherwise and this line would throw.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.vd_equipe).performClick();
        // Allows up to 16 seconds of clock for the click to start the video screen, which is then
        // created and returned.
        return startNext(menu, 16000);
    }

    /** "Set as animated wallpaper", then yes. */
    private void setAnimated(Escolhido_VD screen) {
        screen.findViewById(R.id.botao_papel).performClick();
        // Runs 2100 ms of clock so the dialog raised by the button is the latest one shown when
        // its yes button is pressed.
        runFor(2100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(500);
    }

    /**
     * Skips activities started for result until the one with request code 1001. If none has it,
     * started ends up null and reading its intent throws, which fails the test.
     */
    private void assertHandedToTheLiveWallpaper(android.app.Activity from) {
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(from).getNextStartedActivityForResult();
        } while (started != null && started.requestCode != 1001);
        Intent change = started.intent;
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, change.getAction());
        assertEquals(new ComponentName(app, VideoWallpaperServiceURL.class),
                change.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // Callers set Show to "1" beforehand, so an empty value shows the flow cleared it.
        assertEquals("wallpaper not cleared", "", PreferencesManager.getInstance(app).getShow());
    }

    @Test
    public void gridShowsThePairsInServerOrderWithTheBadgeOnPremiumOnly() throws Exception {
        videos();
        RecyclerView grid = grid(2);
        String[] names = {"a", "b_yn"};
        for (int i = 0; i < 2; i++) {
            AAH_CustomViewHolder card = (AAH_CustomViewHolder) grid.findViewHolderForAdapterPosition(i);
            assertEquals(video(names[i] + ".mp4"), card.getVideoUrl());
            // a is paired with its .jpg thumbnail and b_yn with its .png one.
            assertEquals(video(names[i] + (i == 0 ? ".jpg" : ".png")), card.getImageUrl());
            assertEquals(i == 1 ? View.VISIBLE : View.GONE, card.itemView.findViewById(R.id.img_premium).getVisibility());
            // Thumbnails load off the main thread, so this waits up to three seconds of clock plus
            // runUntil's real-time grace.
            runUntil(() -> card.getAAH_ImageView().getDrawable() != null, 3000);
            assertNotNull(card.getAAH_ImageView().getDrawable());
            assertTrue("video not playing", card.isPlaying());
        }
        // The fragment's static videoUrls array holds the same server order as the cards.
        assertEquals(video("a.mp4"), Img_Anim_Fragment.videoUrls[0]);

        // Binding a card again, as when scrolling back to it, leaves the other cards' badges be.
        grid.getAdapter().notifyItemChanged(0, "again");
        runFor(100);
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_premium).getVisibility());
    }

    @Test
    public void emptyReplyGivesAnEmptyGrid() {
        // The data folder holds only versao.txt here, so the grid must settle with an adapter and
        // zero items.
        grid(0);
    }

    @Test
    public void chosenVideoLoopsOnTheVideoScreen() throws Exception {
        videos();
        Escolhido_VD screen = choose(grid(2), 0);
        ShadowVideoView player = shadowOf((VideoView) screen.findViewById(R.id.vd_escolhido));
        assertEquals(video("a.mp4"), player.getVideoPath());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        // Firing completion by hand stands for the end of playback. START again afterwards means
        // the screen restarted the video.
        player.getOnCompletionListener().onCompletion(null);
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
    }

    @Test
    public void backFromTheVideoScreenReturnsToTheAnimatedList() throws Exception {
        videos();
        Escolhido_VD screen = choose(grid(2), 0);
        // onBackPressed must finish the screen, or back() throws.
        screen.onBackPressed();
        assertEquals(menu, back());
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof Img_Anim_Fragment);
    }

    @Test
    public void freeVideoClearsTheWallpaperAndHandsItToTheLiveWallpaper() throws Exception {
        videos();
        PreferencesManager.getInstance(app).setShow("1");
        Escolhido_VD screen = choose(grid(2), 0);
        setAnimated(screen);
        assertHandedToTheLiveWallpaper(screen);
        // After handing off, the video screen finishes itself.
        assertTrue(screen.isFinishing());
    }

    /** A premium video not yet recorded, set as animated wallpaper: the main screen owes its ad. */
    private void setLockedVideo() throws Exception {
        videos();
        PreferencesManager.getInstance(app).setShow("1");
        setAnimated(choose(grid(2), 1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(500);
        assertEquals("Escolhido_VD", MenuPrincipal.pendingAction);
    }

    @Test
    public void premiumVideoGoesThroughTheRewardedAdOnTheMainScreen() throws Exception {
        setLockedVideo();
        // The owed ad is handled once the main screen comes back, so the reward switch must be on
        // before back().
        FullScreenAd.grantReward = true;
        assertEquals(menu, back());
        runFor(500);
        // Once rewarded, the video's URL is recorded, so later sets skip the ad as in
        // recordedPremiumVideoSkipsTheAd.
        assertTrue(new ImageDatabaseHelper(app).imageExists(video("b_yn.mp4")));
        assertEquals("", MenuPrincipal.pendingAction);
        assertHandedToTheLiveWallpaper(menu);
    }

    @Test
    public void premiumVideoWithOnlyTheInterstitialLoadedShowsItOnce() throws Exception {
        setLockedVideo();
        // With no rewarded ad loaded, only the interstitial is left to serve the owed ad.
        MenuPrincipal.rewardedAd = null;
        FullScreenAd.grantReward = true;
        assertEquals(menu, back());
        runFor(500);
        assertTrue(new ImageDatabaseHelper(app).imageExists(video("b_yn.mp4")));
        // An empty pendingAction after one showing means the main screen will not show the ad
        // again on a later resume.
        assertEquals("shown ad owed again", "", MenuPrincipal.pendingAction);
    }

    @Test
    public void recordedPremiumVideoSkipsTheAd() throws Exception {
        videos();
        // Recording the URL beforehand makes the premium card behave as a free one.
        new ImageDatabaseHelper(app).insertImage(video("b_yn.mp4"));
        PreferencesManager.getInstance(app).setShow("1");
        Escolhido_VD screen = choose(grid(2), 1);
        setAnimated(screen);
        assertHandedToTheLiveWallpaper(screen);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void liveWallpaperPlaysTheSelectedVideoWhileVisible() throws Exception {
        videos();
        // Choosing video a is what the engine is expected to play.
        choose(grid(2), 0);
        // Registers media info with a 1000 ms duration for a's URL with ShadowMediaPlayer, so the
        // shadow player has media to prepare and play for it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video("a.mp4")), new ShadowMediaPlayer.MediaInfo(1000, 0));
        WallpaperServiceEngine live = new WallpaperServiceEngine();
        // The surface must exist before visibility changes, matching the order Android calls
        // these.
        live.engine.onSurfaceCreated(new SurfaceView(app).getHolder());
        live.engine.onVisibilityChanged(true);
        assertTrue(live.player().isPlaying());
        live.engine.onVisibilityChanged(false);
        assertFalse(live.player().isPlaying());
        live.engine.onDestroy();
    }

    /** The app's live wallpaper service, created as Android would, and its engine. */
    private static class WallpaperServiceEngine {
        final android.service.wallpaper.WallpaperService.Engine engine =
                Robolectric.buildService(VideoWallpaperServiceURL.class).create().get().onCreateEngine();

        MediaPlayer player() throws Exception {
            Field renderer = engine.getClass().getDeclaredField("renderer");
            renderer.setAccessible(true);
            Field player = palmeiras.papeldeparede.vikkynsnorth.wallpaper2.VideoWallpaperEngine.class.getDeclaredField("player");
            player.setAccessible(true);
            return (MediaPlayer) player.get(renderer.get(engine));
        }
    }
}
