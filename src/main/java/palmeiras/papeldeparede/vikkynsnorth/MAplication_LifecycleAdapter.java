/*
 * Implements the androidx lifecycle GeneratedAdapter interface and calls into the MAplication it
 * was built with.
 */
package palmeiras.papeldeparede.vikkynsnorth;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/**
 *
 * ENCAMINHA O EVENTO ON_START DO PROCESSO PARA MAplication.onMoveToForeground(),
 * QUE EXIBE UMA PROPAGANDA DE ABERTURA.
 *
 */

public class MAplication_LifecycleAdapter implements GeneratedAdapter {

  final MAplication mReceiver;

  MAplication_LifecycleAdapter(MAplication receiver) {
    this.mReceiver = receiver;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    // Calls marked onAny are ignored, because the receiver has no handler for every event.
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      // Without a logger the call always goes through; with one, approveCall decides whether this
      // handler, as call type 1, runs.
      if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
        mReceiver.onMoveToForeground();
      }
    }
  }
}
