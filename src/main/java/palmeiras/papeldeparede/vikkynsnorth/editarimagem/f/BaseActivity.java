/*
 * Shared base for editor screens that gives subclasses a blocking spinner dialog, a short
 * on-screen message, full-screen window setup and a runtime permission check. checkPermission
 * starts a request with code 52 when the permission is missing. The answer arrives later through
 * onRequestPermissionsResult, which passes the first result to onPermissionResult for subclasses
 * to override.
 */
package palmeiras.papeldeparede.vikkynsnorth.editarimagem.f;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.material.snackbar.Snackbar;

public class BaseActivity extends AppCompatActivity {

    /**
     * Holds only the dialog from the latest showProgress call, so an earlier dialog left open can
     * no longer be reached from here.
     */
    private ProgressDialog progressDialog;

    protected void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Empty hook that subclasses override to react once the user answers a request started by
     * checkPermission.
     */
    public void onPermissionResult(boolean isGranted, String permission) {

    }

    /**
     * Must run before any content view is set, because Android rejects requestWindowFeature after
     * that point.
     */
    public void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Returns the state at the moment of the call, so false means a request was just launched, not
     * that the user refused it.
     */
    public boolean checkPermission(String permission) {
        boolean isGranted = androidx.core.content.ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;

        Log.e(BaseActivity.class.getSimpleName(), "(33) isGranted. = " + isGranted);
        Log.e(BaseActivity.class.getSimpleName(), "(34) permission = " + permission);


        if (!isGranted) {
            Log.e(BaseActivity.class.getSimpleName(), "(38) Sem Permissão");
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{permission}, 52);
        } else {
            Log.e(BaseActivity.class.getSimpleName(), "(46) Permitido");
        }
        return isGranted;
    }

    protected void showProgress(String message) {
        // Each call makes a new non-cancelable dialog, so the caller must pair it with
        // dismissProgress or the screen stays blocked.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();

        Log.e(BaseActivity.class.getSimpleName(), "(66) AQUI");
    }

    protected void showMessage(String message) {
        // Falls back to a Toast when the activity has no content root to anchor a Snackbar.
        View contentView = findViewById(android.R.id.content);
        if (contentView != null) {
            Snackbar.make(contentView, message, Snackbar.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

            Log.e(BaseActivity.class.getSimpleName(), "(80) AQUI");

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // an interrupted request delivers empty arrays
        if (requestCode == 52 && grantResults.length > 0) {
            // Only the first permission is reported, which matches checkPermission asking for one
            // permission at a time.
            onPermissionResult(grantResults[0] == PackageManager.PERMISSION_GRANTED, permissions[0]);
        }
    }
}
