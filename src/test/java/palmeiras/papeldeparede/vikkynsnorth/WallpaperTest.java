/*
 * Drives the wallpaper flow under Robolectric: pictures are served by path, the list screen loads
 * them and a tap opens the wallpaper screen, whose buttons set the wallpaper, share, edit or ask
 * for a rewarded ad. The menu field ties the helpers together, so calls go grid, then pick, then
 * setAs. grid launches on first use and presses back afterwards, pick opens one picture and waits
 * for it to load, and setAs works that screen's popup. Shadows of the wallpaper manager, content
 * resolver, dialogs and toasts record the outcome.
 */
package palmeiras.papeldeparede.vikkynsnorth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.FullScreenAd;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import palmeiras.papeldeparede.vikkynsnorth.adapter.ItemListAdapter;
import palmeiras.papeldeparede.vikkynsnorth.editarimagem.EditImageActivity2;
import palmeiras.papeldeparede.vikkynsnorth.f.ImageDatabaseHelper;
import palmeiras.papeldeparede.vikkynsnorth.fragment.SetWallpaperFragment;
import palmeiras.papeldeparede.vikkynsnorth.fragment.WallpaperFragment;

public class WallpaperTest extends AppTestCase {
    /**
     * Null until the first grid call; every helper and assertion reads the activity from here.
     */
    private MenuPrincipal menu;

    /** The wallpaper list: from the app's start, then back from the wallpaper screen. */
    private RecyclerView grid(int items) {
        // Only the first call launches; later calls assume the wallpaper screen is on top, so back
        // returns to the list instead of leaving the app.
        if (menu == null) {
            menu = launch();
        } else {
            menu.onBackPressed();
        }
        return grid(menu, WallpaperFragment.class, items);
    }

    private SetWallpaperFragment pick(RecyclerView grid, int position) {
        // findViewHolderForAdapterPosition returns null for a card that is not laid out, so
        // position must be on screen.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageview).performClick();
        // A one-cell array lets the lambda hand out the fragment it found, since a lambda can only
        // capture effectively final locals.
        Fragment[] screen = new Fragment[1];
        // Waits up to 16 seconds for both the wallpaper screen and its loaded picture; acting
        // before the picture is in takes the failure path shown in the share test below.
        runUntil(() -> (screen[0] = menu.getSupportFragmentManager().findFragmentById(R.id.frameLayout)) instanceof SetWallpaperFragment
                && ((ImageView) screen[0].getView().findViewById(R.id.imageview)).getDrawable() != null, 16000);
        assertTrue(screen[0] instanceof SetWallpaperFragment);
        return (SetWallpaperFragment) screen[0];
    }

    private void setAs(SetWallpaperFragment screen, int button) {
        screen.getView().findViewById(R.id.botao_definir).performClick();
        // The set button opens a popup of target screens; button is bt_tela or bt_telaBloqueio, as
        // the tests pass it.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(button).performClick();
        // Half a second lets the chosen action finish, or the reward prompt appear, before the
        // caller checks.
        runFor(500);
    }

    @Test
    public void gridShowsTheTeamsPicturesInServerOrderWithTheBadgeOnPremiumOnly() throws Exception {
        // Files are registered in b, a, c order and one sits in another folder, yet the list
        // expects a, b_dp, c from Palmeiras only; the _dp name is the one card whose premium badge
        // shows.
        file("Palmeiras/imagens/b_dp.png", png(Color.WHITE));
        file("Palmeiras/imagens/a.png", png(Color.GREEN));
        file("Palmeiras/imagens/c.png", png(Color.BLACK));
        file("Outro/imagens/z.png", png(Color.RED));
        RecyclerView grid = grid(3);
        String[] names = {"a.png", "b_dp.png", "c.png"};
        for (int i = 0; i < 3; i++) {
            assertEquals(server.address() + "/Palmeiras/imagens/" + names[i], ItemListAdapter.items.get(i).getUrl());
            View card = grid.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(i == 1 ? View.VISIBLE : View.GONE, card.findViewById(R.id.img_premium).getVisibility());
            // Each card's picture loads on its own, so each is awaited up to three seconds.
            runUntil(() -> ((ImageView) card.findViewById(R.id.imageview)).getDrawable() != null, 3000);
            assertNotNull(((ImageView) card.findViewById(R.id.imageview)).getDrawable());
        }
    }

    @Test
    public void emptyReplyGivesAnEmptyGrid() {
        // With nothing served the grid is expected to hold zero items.
        grid(0);
    }

    @Test
    public void setAsWallpaperLandsOnTheChosenScreens() throws Exception {
        file("Palmeiras/imagens/a.png", png(Color.GREEN));
        WallpaperManager wallpapers = WallpaperManager.getInstance(app);
        ShadowWallpaperManager shadow = shadowOf(wallpapers);
        setAs(pick(grid(1), 0), R.id.bt_tela);
        // bt_tela sets only the system wallpaper, leaving the lock screen's bitmap null.
        assertNotNull(shadow.getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertNull(shadow.getBitmap(WallpaperManager.FLAG_LOCK));
        // grid presses back to the list, then the same picture is opened again for the lock screen
        // button.
        setAs(pick(grid(1), 0), R.id.bt_telaBloqueio);
        assertNotNull(shadow.getBitmap(WallpaperManager.FLAG_LOCK));
    }

    @Test
    public void shareSendsTheImage() throws Exception {
        file("Palmeiras/imagens/a.png", png(Color.GREEN));
        // The device's media store takes the shared picture.
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        // The shared picture is written to this media URI, so both the chooser's stream extra and
        // the byte count can be checked.
        shadowOf(app.getContentResolver()).registerOutputStream(Uri.parse("content://media/external/images/media/1"), stored);
        SetWallpaperFragment screen = pick(grid(1), 0);
        screen.getView().findViewById(R.id.botao_share).performClick();
        runFor(500);
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse("content://media/external/images/media/1"), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(stored.size() > 0);
    }

    @Test
    public void shareBeforeThePictureHasLoadedSaysSoAndSharesNothing() throws Exception {
        // Bytes that are no image keep the picture from ever loading, so pick, which waits for it,
        // can't be used here.
        file("Palmeiras/imagens/a.png", "não é uma imagem".getBytes());
        grid(1).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageview).performClick();
        runFor(500);
        Fragment screen = menu.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        screen.getView().findViewById(R.id.botao_share).performClick();
        runFor(500);
        // No chooser starts; a toast with the app's error text is shown instead.
        assertNull(shadowOf(menu).getNextStartedActivity());
        TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertEquals("Algo deu errado.\nTente novamente!!!", message.getText().toString());
    }

    @Test
    public void editOpensTheEditor() throws Exception {
        file("Palmeiras/imagens/a.png", png(Color.GREEN));
        pick(grid(1), 0).getView().findViewById(R.id.botao_edit).performClick();
        assertEquals(EditImageActivity2.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void premiumPictureIsUnlockedOnlyByARewardedAd() throws Exception {
        file("Palmeiras/imagens/a_dp.png", png(Color.WHITE));
        String url = server.address() + "/Palmeiras/imagens/a_dp.png";
        ImageDatabaseHelper unlocked = new ImageDatabaseHelper(app);

        // First round: grantReward has not been set here, so accepting the prompt must not record
        // the picture as unlocked.
        setAs(pick(grid(1), 0), R.id.bt_tela);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(500);
        assertFalse("unlocked without a reward", unlocked.imageExists(url));

        // Second round: with the reward granted, accepting the prompt stores the URL in the
        // unlocked pictures database.
        FullScreenAd.grantReward = true;
        setAs(pick(grid(1), 0), R.id.bt_tela);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(500);
        assertTrue(unlocked.imageExists(url));

        SetWallpaperFragment screen = pick(grid(1), 0);
        // Reset after pick so a dialog from the earlier rounds can't be taken for a new prompt.
        ShadowDialog.reset();
        setAs(screen, R.id.bt_tela);
        // Once unlocked, no AlertDialog is shown and the wallpaper is set straight away.
        assertFalse("asked again once unlocked", ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void lockedPictureSharedThroughTheRewardPromptIsUnlockedAndShared() throws Exception {
        file("Palmeiras/imagens/a_dp.png", png(Color.WHITE));
        shadowOf(app.getContentResolver()).registerOutputStream(Uri.parse("content://media/external/images/media/1"), new ByteArrayOutputStream());
        SetWallpaperFragment screen = pick(grid(1), 0);
        FullScreenAd.grantReward = true;
        // Share on a premium picture goes through the same prompt; the reward both unlocks the
        // picture and carries on to the chooser.
        screen.getView().findViewById(R.id.botao_share).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(500);
        assertTrue(new ImageDatabaseHelper(app).imageExists(server.address() + "/Palmeiras/imagens/a_dp.png"));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(menu).getNextStartedActivity().getAction());
    }

    @Test
    public void premiumWaitOpensOneScreenAfterTwoTapsAndWhileTheAppIsAway() throws Exception {
        file("Palmeiras/imagens/a_dp.png", png(Color.WHITE));
        View picture = grid(1).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageview);
        int entries = menu.getSupportFragmentManager().getBackStackEntryCount();
        // With no interstitial ad ready, taps on a premium picture wait; two taps during the wait
        // must still open only one screen.
        MenuPrincipal.interstitialAd = null;
        picture.performClick();
        picture.performClick();
        runFor(1000);
        // The ad is loaded while the activity is away, and after it comes back exactly one back
        // stack entry must have been added.
        leave();
        menu.loadInterstitialAd();
        runFor(3000);
        comeBack();
        runFor(500);
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof SetWallpaperFragment);
        assertEquals(entries + 1, menu.getSupportFragmentManager().getBackStackEntryCount());
    }
}
