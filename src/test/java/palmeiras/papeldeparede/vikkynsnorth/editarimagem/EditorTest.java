/*
 * Exercises the picture editor opened from a served picture's wallpaper screen. It covers each
 * tool's mark, undo and redo, the eraser, saving, camera and gallery pictures, sharing, setting
 * the wallpaper with and without permission, the rewarded-ad unlock and the unsaved-changes prompt
 * on back. open must run first, since it fills the editor and view fields the other helpers read.
 * tool picks a tool by its place in the tool list, pick and type answer the sheet or dialog it
 * shows, touch drives gestures, and pixel renders the view to check what is drawn.
 */
package palmeiras.papeldeparede.vikkynsnorth.editarimagem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.FullScreenAd;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;

import ja.burhanrashid52.photoeditor.PhotoEditorView;
import palmeiras.papeldeparede.vikkynsnorth.AppTestCase;
import palmeiras.papeldeparede.vikkynsnorth.MenuPrincipal;
import palmeiras.papeldeparede.vikkynsnorth.R;
import palmeiras.papeldeparede.vikkynsnorth.adapter.ItemListAdapter;
import palmeiras.papeldeparede.vikkynsnorth.f.ImageDatabaseHelper;
import palmeiras.papeldeparede.vikkynsnorth.fragment.SetWallpaperFragment;
import palmeiras.papeldeparede.vikkynsnorth.fragment.WallpaperFragment;

public class EditorTest extends AppTestCase {
    /**
     * Adapter positions of the tools in rvConstraintTools, passed to tool.
     */
    private static final int BRUSH = 0, TEXT = 1, ERASER = 2, EMOJI = 3, STICKER = 4;
    private EditImageActivity2 editor;
    private PhotoEditorView view;

    /** The editor, opened with the edit button of the wallpaper screen of the served picture. */
    private void open() throws Exception {
        file("Palmeiras/imagens/a.png", png(Color.GREEN));
        MenuPrincipal menu = launch();
        // getChildAt(0) is the first laid-out card, the single served picture.
        grid(menu, WallpaperFragment.class, 1).getChildAt(0).findViewById(R.id.imageview).performClick();
        Fragment[] screen = new Fragment[1];
        runUntil(() -> (screen[0] = menu.getSupportFragmentManager().findFragmentById(R.id.frameLayout)) instanceof SetWallpaperFragment, 3000);
        screen[0].getView().findViewById(R.id.botao_edit).performClick();
        editor = startNext(menu, 1000);
        view = editor.findViewById(R.id.photoEditorView);
        // The source drawable is awaited because pixel reads and saved sizes depend on the picture
        // being drawn.
        runUntil(() -> view.getSource().getDrawable() != null, 3000);
    }

    private void touch(View target, float x0, float y0, float x1, float y1) {
        // All three events share the down time t and step 10 ms apart, with one move at the
        // midpoint. For 20,140 to 300,140 the move lands at 160,140, the pixel the tests check;
        // equal start and end points make a tap.
        long t = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
        // Lets work posted by the gesture run before the caller checks.
        runFor(100);
    }

    private void tool(int position) {
        RecyclerView tools = editor.findViewById(R.id.rvConstraintTools);
        tools.findViewHolderForAdapterPosition(position).itemView.performClick();
        // A bit over a second lets what the tool opens, a sheet or the text dialog, show before
        // the next step uses it.
        runFor(1100);
    }

    /** The cell at index of the bottom sheet on show (colours, emoji or stickers). */
    private void pick(Class<? extends Fragment> sheet, int index) {
        // Only fragments attached to the editor's manager are searched; if none is of the given
        // class the method fails with the sheet's name.
        for (Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
            if (sheet.isInstance(fragment)) {
                ViewGroup root = (ViewGroup) fragment.getView();
                // Cells are taken from the root's last child when that is a ViewGroup, otherwise
                // from the root itself; index counts children of that group.
                ViewGroup row = (ViewGroup) (root.getChildAt(root.getChildCount() - 1) instanceof ViewGroup ? root.getChildAt(root.getChildCount() - 1) : root);
                row.getChildAt(index).performClick();
                runFor(300);
                return;
            }
        }
        throw new AssertionError(sheet.getSimpleName() + " not on show");
    }

    private void type(String text) {
        // Answers the newest dialog, the text dialog opened by the text tool or by tapping added
        // text, by setting its first EditText and pressing the positive button.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = find(dialog.getWindow().getDecorView(), EditText.class);
        input.setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(300);
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first in child order, with the root itself tested first; returns null when no view
        // of the type exists.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Views added over the picture and the drawing layer. */
    private View added(int index) {
        // Index 0 is child 2, so added(1) is child 3, the second view added.
        return view.getChildAt(2 + index);
    }

    private int pixel(int x, int y) {
        // Renders the whole view into a bitmap of its own size, so strokes and added views count
        // and not just the source image. A view not yet laid out would have zero size, and
        // createBitmap would throw.
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(shown));
        return shown.getPixel(x, y);
    }

    private File save() {
        // The storage permission is granted first so the save click goes straight to writing
        // instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        editor.findViewById(R.id.imgSave).performClick();
        runFor(1500);
        assertNotNull("not saved", editor.imageUri);
        // imageUri is read as a file path, so the saved copy can be decoded from disk.
        return new File(editor.imageUri.getPath());
    }

    /** A red brush stroke across the middle of the picture. */
    private void redStroke() {
        tool(BRUSH);
        // Colour cell 2 of the brush sheet is the one the tests expect to draw red.
        pick(BrushFragment.class, 2);
        touch(view, 20, 140, 300, 140);
    }

    private void unlock() {
        // Records the current picture's URL as unlocked, the same record imageExists checks, so
        // share and set skip the reward prompt.
        new ImageDatabaseHelper(app).insertImage(ItemListAdapter.selectedUrl);
    }

    @Test
    public void eachToolPutsItsMarkOnThePicture() throws Exception {
        open();
        redStroke();
        assertEquals(Color.RED, pixel(160, 140));

        // Each tool adds one view above the picture, in order: text at 0, emoji at 1, sticker at
        // 2.
        tool(TEXT);
        type("Verdão");
        assertEquals("Verdão", ((TextView) added(0)).getText().toString());

        tool(EMOJI);
        pick(EmojiFragment.class, 0);
        assertEquals(new String(Character.toChars(0x1F600)), ((TextView) added(1)).getText().toString());

        tool(STICKER);
        pick(StickerFragment.class, 1);
        assertNotNull(((ImageView) added(2)).getDrawable());
    }

    @Test
    public void tappedTextIsEditedInPlace() throws Exception {
        open();
        tool(TEXT);
        type("Campeão");
        TextView text = (TextView) added(0);
        // A tap on the added text reopens the dialog filled with its text; the same TextView is
        // changed in place and stays at index 0.
        touch(text, 5, 5, 5, 5);
        EditText input = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        assertEquals("Campeão", input.getText().toString());
        type("Bicampeão");
        assertEquals("Bicampeão", text.getText().toString());
        assertEquals(text, added(0));
    }

    @Test
    public void undoAndRedoTakeBackAndRestoreTheLastAddedFirst() throws Exception {
        open();
        tool(TEXT);
        type("um");
        tool(EMOJI);
        pick(EmojiFragment.class, 1);
        View text = added(0), emoji = added(1);
        // Undo takes back the emoji first, then the text; redo restores the text first, then the
        // emoji.
        editor.findViewById(R.id.imgUndo).performClick();
        assertEquals(-1, view.indexOfChild(emoji));
        assertTrue(view.indexOfChild(text) >= 0);
        editor.findViewById(R.id.imgUndo).performClick();
        assertEquals(-1, view.indexOfChild(text));
        editor.findViewById(R.id.imgRedo).performClick();
        assertTrue(view.indexOfChild(text) >= 0);
        assertEquals(-1, view.indexOfChild(emoji));
        editor.findViewById(R.id.imgRedo).performClick();
        assertTrue(view.indexOfChild(emoji) >= 0);
    }

    @Test
    public void eraserErasesStrokesAndItsUndoBringsThemBack() throws Exception {
        open();
        // The untouched pixel is kept so the erased pixel is compared with the picture, not with a
        // fixed colour.
        int picture = pixel(160, 140);
        redStroke();
        tool(ERASER);
        touch(view, 20, 140, 300, 140);
        assertEquals(picture, pixel(160, 140));
        editor.findViewById(R.id.imgUndo).performClick();
        assertEquals(Color.RED, pixel(160, 140));
    }

    @Test
    public void saveWritesATransparentPngHoldingTheEditAndClearsTheViews() throws Exception {
        open();
        redStroke();
        File saved = save();
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        // The saved PNG has the view's width, holds the stroke at 160,140 and keeps zero alpha in
        // the corner at 1,1.
        assertEquals(view.getWidth(), png.getWidth());
        assertEquals(Color.RED, png.getPixel(160, 140));
        assertEquals("transparency kept", 0, Color.alpha(png.getPixel(1, 1)));
        assertTrue("views cleared", editor.photoEditor.isCacheEmpty());
    }

    @Test
    public void cameraAndGalleryPicturesAreScaledAndAddedAndTheGalleryOnePansAndZooms() throws Exception {
        open();
        editor.findViewById(R.id.imgCamera).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(editor).getNextStartedActivityForResult().intent.getAction());
        // The camera reply is a 120 by 60 bitmap in the data extra. It is expected back at 300 by
        // 150, so the width is brought to 300 and the 2:1 ratio kept.
        shadowOf(editor).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888)));
        Bitmap camera = ((android.graphics.drawable.BitmapDrawable) ((ImageView) added(0)).getDrawable()).getBitmap();
        assertEquals(300, camera.getWidth());
        assertEquals(150, camera.getHeight());

        Uri picked = Uri.parse("content://gallery/1");
        // The gallery reply only carries a URI; the content resolver serves the bytes registered
        // for it.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png(Color.BLUE)));
        editor.findViewById(R.id.imgGallery).performClick();
        Intent chooser = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        Bitmap gallery = ((android.graphics.drawable.BitmapDrawable) ((ImageView) added(1)).getDrawable()).getBitmap();
        // The gallery picture is expected at 300 high and 200 wide.
        assertEquals(300, gallery.getHeight());
        assertEquals(200, gallery.getWidth());

        ImageView picture = (ImageView) added(1);
        touch(picture, 10, 10, 30, 50);
        float[] values = new float[9];
        picture.getImageMatrix().getValues(values);
        // The drag runs from 10,10 to 30,50 with its move at 20,30; the expected translation 10,20
        // is that move's offset from the down point.
        assertEquals(10f, values[Matrix.MTRANS_X], 0.01f);
        assertEquals(20f, values[Matrix.MTRANS_Y], 0.01f);
        // After the pan, a tap on the gallery button must still start a picker.
        touch(editor.findViewById(R.id.imgGallery), 5, 5, 5, 5);
        assertNotNull("gallery button no longer taps", shadowOf(editor).getNextStartedActivityForResult());
    }

    @Test
    public void savedUnlockedPictureIsSharedAndSetAsWallpaper() throws Exception {
        open();
        unlock();
        File saved = save();
        editor.findViewById(R.id.imgShare).performClick();
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The share stream comes from the editor's file provider and names the saved file.
        assertEquals("palmeiras.papeldeparede.vikkynsnorth.editarimagem.fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith(saved.getName()));

        editor.findViewById(R.id.imgSet).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.bt_telaBloqueio).performClick();
        // SET_WALLPAPER is held, so no permission is requested; the lock screen wallpaper is set
        // and the editor finishes.
        assertNull("asked for a permission it holds", shadowOf(editor).getLastRequestedPermission());
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_LOCK));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void withoutTheWallpaperPermissionTheWallpaperWaitsForTheAnswer() throws Exception {
        open();
        unlock();
        save();
        // Denying SET_WALLPAPER makes the set button request it and hold off.
        shadowOf(app).denyPermissions(Manifest.permission.SET_WALLPAPER);
        editor.findViewById(R.id.imgSet).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.bt_tela).performClick();
        assertNull("set before the answer", shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        ShadowActivity.PermissionsRequest asked = shadowOf(editor).getLastRequestedPermission();
        // A fresh int array is all zeros, which is PERMISSION_GRANTED, so every requested
        // permission is answered as granted and the wallpaper is then set.
        int[] granted = new int[asked.requestedPermissions.length];
        editor.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void lockedPictureAsksForTheRewardedAdBeforeShareAndSetWhichUnlocksIt() throws Exception {
        open();
        // No unlock call here, so the saved picture stays locked.
        save();
        ShadowDialog.reset();
        editor.findViewById(R.id.imgShare).performClick();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // No chooser has started while the prompt shows, and the negative button answers it.
        assertEquals(null, shadowOf(editor).getNextStartedActivity());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        ShadowDialog.reset();
        editor.findViewById(R.id.imgSet).performClick();
        View lock = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.bt_telaBloqueio);
        lock.performClick();
        prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(editor.isFinishing());
        // With no ad to show, as when none could be loaded, the editor stays open for another try.
        ReflectionHelpers.setField(editor, "rewardedAd", null);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(500);
        assertFalse("closed with no ad", editor.isFinishing());

        // The same popup button is tapped again, this time with the reward granted: the picture is
        // unlocked and only the lock screen gets the wallpaper.
        lock.performClick();
        FullScreenAd.grantReward = true;
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(500);
        assertTrue("not unlocked by the reward", new ImageDatabaseHelper(app).imageExists(ItemListAdapter.selectedUrl));
        assertNotNull("not on the chosen screen", shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_LOCK));
        assertNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void backWithUnsavedChangesOffersSaveCancelAndDiscard() throws Exception {
        open();
        tool(TEXT);
        type("três");
        // Back with added text opens a three-way choice: negative cancels and keeps the editor
        // open, positive saves, neutral discards and finishes.
        editor.onBackPressed();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        runFor(100);
        assertFalse(choice.isShowing());
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        // Granted before the save button is pressed so saving isn't held up by a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(1500);
        assertNotNull("not saved", editor.imageUri);

        // New text after the save makes the edit unsaved again, so back asks once more.
        tool(TEXT);
        type("quatro");
        editor.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        runFor(100);
        assertTrue(editor.isFinishing());
    }
}
