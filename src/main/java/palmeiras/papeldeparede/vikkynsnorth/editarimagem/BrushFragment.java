/*
 * Builds its sheet in code: two seek bars, for size and then for opacity, above a row of colour
 * cells made by EmojiFragment.row. Every value goes straight to the listener. None of the
 * callbacks check for null, so the listener must be set before the sheet is shown.
 */
package palmeiras.papeldeparede.vikkynsnorth.editarimagem;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.function.IntConsumer;

/**
 * Bottom sheet that reports the brush size, its opacity (0 to 100) and its colour.
 */
public class BrushFragment extends BottomSheetDialogFragment {
    /**
     * Shared with TextEditorFragment, which offers the same palette.
     */
    static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
    private OnBrushListener listener;

    public interface OnBrushListener {
        void onBrushSizeSelected(int brushSizeSelected);

        void onBrushOpacitySelected(int opacity);

        void onBrushColorSelected(int colorCode);
    }

    public void setListener(OnBrushListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout sheet = new LinearLayout(getContext());
        sheet.setOrientation(LinearLayout.VERTICAL);
        // The size is reported unscaled, from 0 to 100, so a size of 0 can be sent.
        sheet.addView(seekBar(progress -> listener.onBrushSizeSelected(progress)));
        // Opacity is reported from 0 to 100, the range that PhotoEditor.setOpacity maps to alpha.
        sheet.addView(seekBar(progress -> listener.onBrushOpacitySelected(progress)));
        sheet.addView(EmojiFragment.row(getContext(), COLORS.length, new EmojiFragment.Cell() {
            @Override
            public void fill(View cell, final int index) {
                cell.setBackgroundColor(COLORS[index]);
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onBrushColorSelected(COLORS[index]);
                    }
                });
            }
        }));
        return sheet;
    }

    /** A bar from 0 to 100 that reports each value it is moved to. */
    private SeekBar seekBar(final IntConsumer report) {
        SeekBar bar = new SeekBar(getContext());
        // Progress starts at 0, and nothing is reported until the bar's value changes.
        bar.setMax(100);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so changes made in code are reported as well.
                report.accept(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return bar;
    }
}
