/*
 * A broadcast receiver registered with Android. Its onReceive override returns at once, so a
 * delivered broadcast has no effect here.
 */
package palmeiras.papeldeparede.vikkynsnorth.alarmes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the repeating one-minute alarm that MenuPrincipal schedules.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
