package palmeiras.papeldeparede.vikkynsnorth;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
  private int retryCount;
  private String TAG;

  public MyFirebaseMessagingService() {
    super();
    this.retryCount = 0;
    this.TAG = "MyFirebaseMessagingService";
  }

  @Override
  public void onMessageReceived(RemoteMessage message) {
    Log.e(TAG, "myFirebaseMessagingService - onMessageReceived - message: " + message);
    // Every received message opens MenuPrincipal and passes the message as the "msg" extra, and its
    // data's "title" and "body" under those names, which MenuPrincipal.onNewIntent reads.
    Intent telaPrincipal = new Intent(this,MenuPrincipal.class);
    // NEW_TASK is required because a service has no task to start an activity into.
    telaPrincipal.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    telaPrincipal.putExtra("msg",message);
    telaPrincipal.putExtra("title",message.getData().get("title"));
    telaPrincipal.putExtra("body",message.getData().get("body"));
    startActivity(telaPrincipal);
  }
}
