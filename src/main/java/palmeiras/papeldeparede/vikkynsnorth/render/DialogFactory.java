/*
 * The dialog is returned without being shown; the caller shows it and must dismiss it, because
 * setCancelable(false) blocks back-press and outside-touch dismissal.
 */
package palmeiras.papeldeparede.vikkynsnorth.render;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * Builds the loading dialog that the screens show while they wait: a spinner the user cannot
 * dismiss.
 */
public class DialogFactory {

    public static Dialog createLoadingDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        return dialog;
    }
}
