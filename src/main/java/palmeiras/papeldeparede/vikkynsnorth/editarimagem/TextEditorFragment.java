/*
 * Builds the dialog in onCreateDialog from its arguments: an EditText with the starting text in
 * its colour, above the BrushFragment palette. Picking a colour updates both the field colorCode
 * and the text preview, and OK sends the text with that colour. The static factories store text
 * and colour in the arguments and show the dialog immediately under TAG, so callers set the
 * listener on the returned fragment after showing it, but before OK is pressed.
 */
package palmeiras.papeldeparede.vikkynsnorth.editarimagem;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import palmeiras.papeldeparede.vikkynsnorth.R;

/**
 * Dialog for a text and its colour; both are reported to the listener when the user is done.
 */
public class TextEditorFragment extends DialogFragment {
    public static final String TAG = TextEditorFragment.class.getSimpleName();
    private OnTextListener listener;
    /**
     * Overwritten from the arguments in onCreateDialog; after that, only the palette changes it.
     */
    private int colorCode = Color.WHITE;

    public interface OnTextListener {
        void onTextEntered(String inputText, int colorCode);
    }

    public static TextEditorFragment create(AppCompatActivity activity) {
        // A new text starts empty and in white.
        return createWithText(activity, "", Color.WHITE);
    }

    public static TextEditorFragment createWithText(AppCompatActivity activity, String inputText, int colorCode) {
        TextEditorFragment fragment = new TextEditorFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read back in onCreateDialog.
        args.putString("text", inputText);
        args.putInt("color", colorCode);
        fragment.setArguments(args);
        fragment.show(activity.getSupportFragmentManager(), TAG);
        return fragment;
    }

    public void setListener(OnTextListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments are read again whenever the dialog is recreated, so colorCode then
        // restarts from the colour given to the factory, not from the last colour picked.
        colorCode = requireArguments().getInt("color");
        final EditText input = new EditText(requireContext());
        input.setText(requireArguments().getString("text"));
        input.setTextColor(colorCode);
        input.setBackgroundColor(Color.DKGRAY);
        LinearLayout content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(input);
        content.addView(EmojiFragment.row(requireContext(), BrushFragment.COLORS.length, new EmojiFragment.Cell() {
            @Override
            public void fill(View cell, final int index) {
                cell.setBackgroundColor(BrushFragment.COLORS[index]);
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Changes only the field and the preview. Nothing is reported until OK.
                        colorCode = BrushFragment.COLORS[index];
                        input.setTextColor(colorCode);
                    }
                });
            }
        }));
        return new AlertDialog.Builder(requireContext())
                .setView(content)
                .setPositiveButton(R.string.msg_pergunta_definicao_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = input.getText().toString();
                        // Empty text is not reported, yet the dialog still closes, because
                        // AlertDialog buttons dismiss it.
                        if (!TextUtils.isEmpty(text) && listener != null) {
                            listener.onTextEntered(text, colorCode);
                        }
                    }
                })
                .create();
    }
}
