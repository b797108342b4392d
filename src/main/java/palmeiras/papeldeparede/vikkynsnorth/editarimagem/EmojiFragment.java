/*
 * Holds a list of Unicode code points and shows one tappable cell for each. The static row helper
 * and the Cell interface also build the palette rows of the brush and text dialogs and the sticker
 * row.
 */
package palmeiras.papeldeparede.vikkynsnorth.editarimagem;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet of emoji; the chosen one is reported and the sheet closes.
 */
public class EmojiFragment extends BottomSheetDialogFragment {
    /**
     * Code points rather than chars. Values above 0xFFFF need two chars, so each one is turned
     * into a String with Character.toChars.
     */
    static final int[] EMOJI = {0x1F600, 0x1F60D, 0x1F44D, 0x1F44F, 0x26BD, 0x1F3C6, 0x1F49A, 0x2B50};
    private OnEmojiListener listener;

    public interface OnEmojiListener {
        void onEmojiSelected(String emoji);
    }

    /**
     * Fills one cell at the given index. Every cell is a TextView, so callers may cast it.
     */
    interface Cell {
        void fill(View cell, int index);
    }

    public void setListener(OnEmojiListener listener) {
        this.listener = listener;
    }

    /** A row of count cells of 48 x 48 dp, each filled by the caller. */
    static LinearLayout row(Context context, int count, Cell cell) {
        LinearLayout row = new LinearLayout(context);
        // Converts 48 dp to pixels and truncates: a density of 2.0 gives 96 px, and 2.625 gives
        // 126 px.
        int side = (int) (48 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            TextView view = new TextView(context);
            // Each cell is filled before it is added to the row.
            cell.fill(view, i);
            row.addView(view, new LinearLayout.LayoutParams(side, side));
        }
        return row;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return row(getContext(), EMOJI.length, new Cell() {
            @Override
            public void fill(View cell, int index) {
                final String emoji = new String(Character.toChars(EMOJI[index]));
                ((TextView) cell).setText(emoji);
                ((TextView) cell).setTextSize(28);
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener must already be set. The sheet closes only after the
                        // listener returns.
                        listener.onEmojiSelected(emoji);
                        dismiss();
                    }
                });
            }
        });
    }
}
