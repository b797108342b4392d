/*
 * Shows one row of drawable stickers built with EmojiFragment.row. The sticker that is tapped is
 * decoded and passed to the listener, which must be set before the sheet is shown.
 */
package palmeiras.papeldeparede.vikkynsnorth.editarimagem;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.graphics.Bitmap;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import palmeiras.papeldeparede.vikkynsnorth.R;

/**
 * Bottom sheet of stickers; the chosen one is reported as a Bitmap and the sheet closes.
 */
public class StickerFragment extends BottomSheetDialogFragment {
    static final int[] STICKERS = {R.drawable.sticker_1, R.drawable.sticker_2};
    private OnStickerListener listener;

    public interface OnStickerListener {
        void onBitmapSticker(Bitmap bitmap);
    }

    public void setListener(OnStickerListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return EmojiFragment.row(getContext(), STICKERS.length, new EmojiFragment.Cell() {
            @Override
            public void fill(View cell, final int index) {
                // The drawable is the cell background, so it is stretched to the square 48 dp
                // cell.
                cell.setBackgroundResource(STICKERS[index]);
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Decoding happens at click time, so a full bitmap is made only for the
                        // sticker that was chosen, scaled to the screen density by decodeResource.
                        listener.onBitmapSticker(BitmapFactory.decodeResource(getResources(), STICKERS[index]));
                        dismiss();
                    }
                });
            }
        });
    }
}
