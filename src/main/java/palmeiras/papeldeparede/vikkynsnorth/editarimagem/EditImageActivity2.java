/*
 * Runs a full-screen image editor for the wallpaper picked in the list, then lets the user save,
 * share or set the result as wallpaper behind a rewarded-ad gate. onCreate binds the views, starts
 * banner, interstitial and rewarded ad loads, loads the selected item's URL into the editor's
 * source view with Picasso, and builds the PhotoEditor that all tool and sheet callbacks drive.
 * Saving writes a PNG and sets imageUri, which sharing and the wallpaper menu need first. If
 * rewardManager has no record of the selected URL, both actions offer a rewarded ad. The ad's
 * dismissal callback then does the action chosen by opcao, using the screen choice kept in acao.
 */
package palmeiras.papeldeparede.vikkynsnorth.editarimagem;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.squareup.picasso.Picasso;

import ja.burhanrashid52.photoeditor.OnPhotoEditorListener;
import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.SaveSettings;
import ja.burhanrashid52.photoeditor.TextViewStyler;
import ja.burhanrashid52.photoeditor.ViewType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import palmeiras.papeldeparede.vikkynsnorth.MenuPrincipal;
import palmeiras.papeldeparede.vikkynsnorth.PreferencesManager;
import palmeiras.papeldeparede.vikkynsnorth.R;
import palmeiras.papeldeparede.vikkynsnorth.adapter.ItemListAdapter;
import palmeiras.papeldeparede.vikkynsnorth.editarimagem.g.Tool;
import palmeiras.papeldeparede.vikkynsnorth.editarimagem.g.ToolsAdapter;
import palmeiras.papeldeparede.vikkynsnorth.editarimagem.f.BaseActivity;
import palmeiras.papeldeparede.vikkynsnorth.fragment.SetWallpaperFragment;

/**
 * Receives every callback the editor screen needs: clicks on the toolbar icons, PhotoEditor view
 * events, brush, emoji and sticker sheet choices, tool picks from the horizontal list, touches on
 * a picked gallery image, and the reward earned from a rewarded ad.
 */
public class EditImageActivity2 extends BaseActivity implements View.OnTouchListener, OnPhotoEditorListener, View.OnClickListener, BrushFragment.OnBrushListener, EmojiFragment.OnEmojiListener, StickerFragment.OnStickerListener, ToolsAdapter.OnToolSelectedListener,OnUserEarnedRewardListener {

    private static final String TAG = EditImageActivity2.class.getSimpleName();
    private PhotoEditorView photoEditorView;

    private BrushFragment brushFragment;

    private EmojiFragment emojiFragment;

    private StickerFragment stickerFragment;

    /**
     * Static, so other classes can read it once onCreate has filled it from a string resource.
     */
    public static String eraserLabel;

    PhotoEditor photoEditor;
    private Typeface customFont;
    private TextView currentToolLabel;
    private RecyclerView toolsRecyclerView;
    private ConstraintLayout rootLayout;
    private boolean inToolMode;
    /**
     * Built when the activity object is created, with this activity as its selection listener, and
     * attached to the list in onCreate.
     */
    private ToolsAdapter toolsAdapter = new ToolsAdapter(this);
    private androidx.constraintlayout.widget.ConstraintSet constraintSet = new androidx.constraintlayout.widget.ConstraintSet();
    private ImageView galleryButton;
    Uri imageUri;
    public Bitmap pickedBitmap;
    /**
     * Created in showWallpaperMenu, so it is null until the wallpaper menu has been opened once.
     */
    PopupWindow wallpaperPopup;
    /**
     * imageMatrix is the live transform applied by onTouch; savedMatrix is the snapshot taken when
     * a drag or pinch begins, so each move recomputes from the start instead of compounding.
     */
    Matrix imageMatrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    /**
     * One of NONE, DRAG or ZOOM; ACTION_MOVE in onTouch only changes the matrix in DRAG or ZOOM.
     */
    int touchMode = NONE;
    PointF dragStart = new PointF();
    PointF pinchMidpoint = new PointF();
    /**
     * Finger spacing at the moment the second finger went down; a later spacing divided by it
     * gives the zoom factor.
     */
    float initialPinchDistance = 1f;
    static final  int NONE = 0;
    static final int  DRAG = 1;
    static final int  ZOOM = 2;
    private Button screenButton;
    private Button lockButton;
    private Button screenAndLockButton;
    /**
     * The tapped wallpaper icon, stored in onClick and used as the anchor window for the popup.
     */
    View botaoApareceWallpaper;
    LinearLayout toast_container;
    private ProgressBar progressBar;
    private String mostrarMensagem;
    /**
     * Screen choice from the wallpaper popup: "1" home screen, "2" lock screen, "3" both, "" none
     * chosen yet.
     */
    private String acao;
    private String statusText;


    private FrameLayout bancoAnuncios;
    private AdView bandeiraAnuncios;

    /**
     * Action to run when the rewarded ad closes: "1" set wallpaper, "2" share; cleared to "" once
     * handled.
     */
    private String opcao;
    /**
     * One-shot rewarded interstitial; replaced by each successful load in loadRewardedAd.
     */
    private com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd rewardedAd;



    private Uri getShareUri(Uri resource) {
        return FileProvider.getUriForFile(this, "palmeiras.papeldeparede.vikkynsnorth.editarimagem.fileprovider", new File(resource.getPath()));

    }

    /**
     * Only an intent whose MIME type starts with "image/" and which carries a data URI changes the
     * view; in any other case the view is left as it is. The Picasso load started right after in
     * onCreate targets the same view.
     */
    private void loadImageFromIntent(ImageView imageView) {
        Intent intent = getIntent();
        if (intent != null) {
            final String intentAction = intent.getType();

            if (intentAction != null && intentAction.startsWith("image/")) {
                final Uri data = intent.getData();
                if (data != null) {
                    imageView.setImageURI(data);
                }
            }


        }
    }

    /**
     * INVISIBLE rather than GONE, so the bar keeps its place in the layout.
     */
    private void hideProgressBar() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Must run after setContentView. Every icon found here routes its clicks to onClick, which
     * switches on the view id.
     */
    private void bindViews() {
        photoEditorView = findViewById(R.id.photoEditorView);

        currentToolLabel = findViewById(R.id.txtCurrentTool);
        toolsRecyclerView = findViewById(R.id.rvConstraintTools);
        rootLayout = findViewById(R.id.rootViewConstraintLayout);

        ImageView imgUndo;
        imgUndo = findViewById(R.id.imgUndo);
        imgUndo.setOnClickListener(this);

        ImageView imgRedo;
        imgRedo = findViewById(R.id.imgRedo);
        imgRedo.setOnClickListener(this);

        ImageView imgCamera;
        imgCamera = findViewById(R.id.imgCamera);
        imgCamera.setOnClickListener(this);

        galleryButton = findViewById(R.id.imgGallery);
        galleryButton.setOnClickListener(this);

        ImageView imgSave;
        imgSave = findViewById(R.id.imgSave);
        imgSave.setOnClickListener(this);

        ImageView imgClose;
        imgClose = findViewById(R.id.imgClose);
        imgClose.setOnClickListener(this);

        ImageView shareButton;
        shareButton = findViewById(R.id.imgShare);
        shareButton.setOnClickListener(this);

        ImageView imageViewSet;
        imageViewSet = findViewById(R.id.imgSet);
        imageViewSet.setOnClickListener(this);
    }





    /**
     * Called from a Runnable posted to the banner container in onCreate, so the load starts after
     * the AdView has been added and the container is attached.
     */
    private void loadBannerAd() {
        final AdRequest adRequest = new AdRequest.Builder().build();

        bandeiraAnuncios.setAdSize( AdSize.BANNER);
        bandeiraAnuncios.loadAd(adRequest);




    }

    /**
     * Stores the midpoint between the first two fingers in the given point
     */
    private void midPoint(PointF point, MotionEvent event) {
        // Sums both pointers' coordinates and halves them, e.g. fingers at (100,200) and (300,400)
        // give (200,300), the pivot for pinch scaling.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Uses request code 1, which onRequestPermissionsResult matches. The wallpaper is set there,
     * once the user has answered.
     */
    private void requestStoragePermissions() {

        String[] requirePermissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.SET_WALLPAPER};
        // When the system says a rationale should be shown for storage, this method requests
        // nothing, so the tap ends here with no wallpaper set.
        boolean acceptStorage = ActivityCompat.shouldShowRequestPermissionRationale(EditImageActivity2.this, requirePermissions[0]);
        if (!acceptStorage) {

            ActivityCompat.requestPermissions(EditImageActivity2.this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.SET_WALLPAPER}, 1);

        }
    }

    /**
     * Shows the progress bar and waits one second before doing the save on the main thread.
     * checkPermission comes from BaseActivity; when it returns false nothing is written here, and
     * onPermissionResult calls this method again once it reports success.
     */
    @SuppressLint("MissingPermission")
    private void saveImage() {
        mostrarMensagem = "";
        showProgressBar();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgressBar();
                if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    showProgress(getString(R.string.saving));
                    // Writes to the root of external storage, named with the current time in
                    // milliseconds plus ".png", so two saves never share a name unless made in the
                    // same millisecond.
                    File file = new File(Environment.getExternalStorageDirectory()
                            + File.separator + System.currentTimeMillis() + ".png");

                    try {
                        file.createNewFile();
                        // Clearing views removes the added overlays from the editor after saving,
                        // and transparency keeps transparent pixels in the PNG.
                        SaveSettings saveSettings = new SaveSettings.Builder()
                                .setClearViewsEnabled(true)
                                .setTransparencyEnabled(true)
                                .build();


                        photoEditor.saveAsFile(file.getAbsolutePath(), saveSettings, new PhotoEditor.OnSaveListener() {
                            @Override
                            public void onFailure(Exception exception) {

                                dismissProgress();
                                showMessage(getString(R.string.imagefailed));

                            }

                            @Override
                            public void onSuccess(String imagePath) {
                                dismissProgress();
                                showMessage(getString(R.string.imagesaved));
                                // imageUri now points at the saved file, which unlocks sharing and
                                // the wallpaper menu. Loading it into the source view shows the
                                // merged image in place of the cleared overlays.
                                imageUri = Uri.fromFile(new File(imagePath));
                                photoEditorView.getSource().setImageURI(imageUri);
                            }
                        });

                    } catch (IOException e) {
                        e.printStackTrace();
                        dismissProgress();
                        showMessage(e.getMessage());
                    }
                }



                // Runs whether or not the save was attempted or succeeded, refilling the shared
                // interstitial slot.
                loadInterstitialAd();


            }
        }, 1000);
    }

    /**
     * Sets the saved image as wallpaper straight away if rewardManager already records the
     * selected URL. Otherwise it asks whether to watch a rewarded ad, and on yes it calls
     * showAdForWallpaper. The screen choice comes from acao, set by the popup buttons.
     */
    private void setAsWallpaper() {
        if(SetWallpaperFragment.rewardManager.imageExists(ItemListAdapter.selectedUrl)) {
            Bitmap b = null;

                try {
                    // If decoding fails, the stack trace is printed and b stays null.
                    b = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), imageUri);

                } catch (IOException e) {
                    e.printStackTrace();
                }

            WallpaperManager myWallpaperManager
                    = WallpaperManager.getInstance(getApplicationContext());
            try {


                // The flag-taking setBitmap exists from API 24. Its null crop hint uses the whole
                // image, and true allows backup. Below API 24, or for an acao other than "1" to
                // "3", the single-argument form is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){

                    if (acao.equals("1")) {
                        myWallpaperManager.setBitmap(b, null, true, WallpaperManager.FLAG_SYSTEM);
                    } else {if (acao.equals("2")) {
                        myWallpaperManager.setBitmap(b, null, true, WallpaperManager.FLAG_LOCK);
                    } else {if (acao.equals("3")) {
                        myWallpaperManager.setBitmap(b, null, true, WallpaperManager.FLAG_LOCK|WallpaperManager.FLAG_SYSTEM);
                    }else {

                        myWallpaperManager.setBitmap(b);
                    }}}}else {
                    myWallpaperManager.setBitmap(b);
                }


                showSuccessToast(getString(R.string.wp_final), Toast.LENGTH_LONG);
                // acao is cleared on success and on failure, so the next popup choice starts from
                // nothing.
                acao = "";
            } catch (IOException e) {
                showErrorToast(getString(R.string.wp_erro), Toast.LENGTH_LONG);
                acao = "";

            }

            // Clears the stored image preference 10 ms later on the main thread.
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            PreferencesManager.getInstance(getApplicationContext())
                                    .setImage("");

                        }
                    },10
            );


            // This path is reached only from the popup buttons, directly or through
            // onRequestPermissionsResult, so wallpaperPopup has been created. The activity then
            // closes.
            wallpaperPopup.dismiss();
            finish();



        } else {

            final AlertDialog.Builder builder =
                    new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.msg_inter_premio));

            builder.setCancelable(true);


            builder
                    .setPositiveButton(
                            getString(R.string.msg_pergunta_definicao_sim),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    showAdForWallpaper();


                                }
                            }
                    )
                    .setNegativeButton(
                            getString(R.string.msg_pergunta_definicao_nao),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();


                                }
                            }
                    );


            final AlertDialog alertDialog = builder.create();
            alertDialog.show();
            // getButton only returns buttons after show(), so the colours are applied here; the
            // null checks cover a dialog built without that button.
            final Button buttonNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            final Button buttonPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

            if (buttonNegative != null ){
                buttonNegative.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
            if (buttonPositive != null ){
                buttonPositive.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            }

        }
    }





    /**
     * Requires a saved image first. Each of the three popup buttons stores its screen code in acao
     * before checking SET_WALLPAPER. With the permission it calls setAsWallpaper; without it, it
     * requests permissions, and onRequestPermissionsResult finishes the job.
     */
    private void showWallpaperMenu() {
        if (imageUri==null){
            showMessage(getString(R.string.msg_save_image_to_set));


        }else{

            //Limpa a tela selecionada
            acao = "";

            //Cria o popup window
            LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            View popupView = inflater.inflate(R.layout.popup_botoes_wallpaper, null);

            //Configura o botão da tela

            screenButton = popupView.findViewById(R.id.bt_tela);
            screenButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    acao = "1";
                    if ( ContextCompat.checkSelfPermission(EditImageActivity2.this, android.Manifest.permission.SET_WALLPAPER ) == PackageManager.PERMISSION_GRANTED )
                        setAsWallpaper();
                    else requestStoragePermissions();
                }
            });

            //Configura o botão de bloqueio
            lockButton = popupView.findViewById(R.id.bt_telaBloqueio);
            lockButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    acao = "2";
                    if ( ContextCompat.checkSelfPermission(EditImageActivity2.this, android.Manifest.permission.SET_WALLPAPER ) == PackageManager.PERMISSION_GRANTED )
                        setAsWallpaper();
                    else requestStoragePermissions();
                }
            });

            //Configura o botão de ambos
            screenAndLockButton = popupView.findViewById(R.id.bt_tela_e_bloqueio);
            screenAndLockButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    acao = "3";
                    if ( ContextCompat.checkSelfPermission(EditImageActivity2.this, android.Manifest.permission.SET_WALLPAPER ) == PackageManager.PERMISSION_GRANTED )
                        setAsWallpaper();
                    else requestStoragePermissions();
                }
            });

            //Fixa no centro da tela
            wallpaperPopup = new PopupWindow( popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true );
            wallpaperPopup.showAtLocation( botaoApareceWallpaper, Gravity.CENTER, 0, 0 );
            wallpaperPopup.setFocusable( true );

            // A touch that reaches the popup's root view, not one of its buttons, closes the
            // popup.
            popupView.setOnTouchListener( new View.OnTouchListener() {
                @Override
                public boolean onTouch ( View v, MotionEvent event){
                    wallpaperPopup.dismiss();
                    return true;
                }
            } );


        }
    }
    /**
     * Needs a saved image. If the selected URL is already unlocked in rewardManager, the image
     * goes straight to the system chooser as a content URI. Otherwise the same ad prompt as
     * setAsWallpaper leads to showAdForShare.
     */
    private void shareImage() {
        if (imageUri==null){
            showMessage(getString(R.string.msg_save_image_to_share));
        }else{
            if(SetWallpaperFragment.rewardManager.imageExists(ItemListAdapter.selectedUrl)) {

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM,getShareUri(imageUri));
                startActivity(Intent.createChooser(share, getString(R.string.msg_share_image)));
                // The chooser is started before finish, so it opens even though the editor closes
                // at once.
                finish();

            } else {

                final AlertDialog.Builder builder =
                        new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.msg_inter_premio));

                builder.setCancelable(true);


                builder
                        .setPositiveButton(
                                getString(R.string.msg_pergunta_definicao_sim),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, int id) {
                                        dialog.cancel();


                                        showAdForShare();


                                    }
                                }
                        )
                        .setNegativeButton(
                                getString(R.string.msg_pergunta_definicao_nao),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();


                                    }
                                }
                        );


                final AlertDialog alertDialog = builder.create();
                alertDialog.show();
                final Button buttonNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                final Button buttonPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

                if (buttonNegative != null ){
                    buttonNegative.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
                if (buttonPositive != null ){
                    buttonPositive.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                }

            }

        }
    }

    /**
     * opcao must be set before the ad is shown, because the close callback reads it. With no ad
     * loaded, the user gets a retry message and a new load starts, and the editor stays open.
     */
    private void showAdForWallpaper(){

        opcao = "1";
        if (rewardedAd != null) {
            rewardedAd.show(EditImageActivity2.this, this);

        } else {

            //Houve falha do anúncio de recompensa
            showErrorToast("Tente Novamente", Toast.LENGTH_LONG);
            loadRewardedAd();
            return;


        }

        // Reached only after the ad has been started; the popup closes and the editor finishes
        // while the ad is on screen.
        wallpaperPopup.dismiss();
        finish();



    }



    /**
     * Same flow as showAdForWallpaper with opcao "2", so the dismissal callback opens the share
     * chooser instead.
     */
    private void showAdForShare(){

        opcao = "2";
        if (rewardedAd != null) {
            rewardedAd.show(EditImageActivity2.this, this);

        } else {


            //Houve falha do anúncio de recompensa
            showErrorToast("Tente Novamente", Toast.LENGTH_LONG);
            loadRewardedAd();
            return;

        }

        // The wallpaper popup only exists if the wallpaper menu was opened
        if (wallpaperPopup != null) {
            wallpaperPopup.dismiss();
        }
        finish();



    }



    /**
     * Skips a null fragment or one already attached, so a second tap while a sheet is open does
     * not show the same instance again.
     */
    private void showSheet(BottomSheetDialogFragment bottomSheetFragment) {
        if (bottomSheetFragment != null && !bottomSheetFragment.isAdded()) {

                bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());


        }
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);

    }

    /**
     * Save runs saveImage and keeps the editor open, cancel only closes the dialog, and discard
     * finishes without saving.
     */
    private void confirmExit() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(EditImageActivity2.this);
        alertDialog.setMessage(getString(R.string.msg_save_image));
        alertDialog.setPositiveButton(getString(R.string.save), (dialog, which) -> {

            saveImage();

        });
        alertDialog.setNegativeButton(getString(R.string.cancela), (dialog, which) -> {

            dialog.dismiss();

        });
        alertDialog.setNeutralButton(getString(R.string.msg_discard), (dialog, which) -> {

            finish();


        });
        alertDialog.create().show();
    }

    /**
     * Euclidean distance between the first two pointers, e.g. (0,0) and (30,40) give 50.
     */
    private float fingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt( x * x + y * y );
    }
    private void showErrorToast(String message, int duration){
        // Inflate the custom layout
        View layout = getLayoutInflater().inflate(R.layout.messagem_custom, toast_container);


        LinearLayout linearLayout = layout.findViewById(R.id.message_toast_container);

        // Set the text of the TextView
        TextView text = layout.findViewById(R.id.text);

        // Set the image of the ImageView
        ImageView image = layout.findViewById(R.id.image);

        linearLayout.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.cor_fundo_message_erro));
        image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_erro));

        text.setText(message);

        // Create a new toast
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        // Any duration other than LENGTH_LONG, including a raw millisecond count, becomes
        // LENGTH_SHORT.
        if (duration == Toast.LENGTH_LONG)
            toast.setDuration(Toast.LENGTH_LONG);
        else
            toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Same construction as showErrorToast, with the success background and icon.
     */
    private void showSuccessToast(String message, int duration){
        // Inflate the custom layout
        View layout = getLayoutInflater().inflate(R.layout.messagem_custom, toast_container);


        LinearLayout linearLayout = layout.findViewById(R.id.message_toast_container);
        linearLayout.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.cor_fundo_message_ok));

        // Set the text of the TextView
        TextView text = layout.findViewById(R.id.text);

        // Set the image of the ImageView
        ImageView image = layout.findViewById(R.id.image);
        image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_ok));

        text.setText(message);


        // Create a new toast
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        if (duration == Toast.LENGTH_LONG)
            toast.setDuration(Toast.LENGTH_LONG);
        else
            toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Order matters here. setContentView must come before any findViewById. bindViews must come
     * before the image loads, because they use photoEditorView. The PhotoEditor is built last,
     * over the already bound view.
     */
    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_edit_image2);


        acao = "";

        bancoAnuncios = findViewById(R.id.ad_view_container);


        // The banner AdView is created in code with its unit id and added to the container before
        // loadBannerAd runs.
        bancoAnuncios = findViewById(R.id.ad_view_container);
        bandeiraAnuncios = new AdView(this);
        bandeiraAnuncios.setAdUnitId(getString(R.string.id_bandeira));
        bancoAnuncios.addView(bandeiraAnuncios);


        bancoAnuncios.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
            }
        });




        loadInterstitialAd();
        loadRewardedAd();





        progressBar = findViewById(R.id.progressBar);


        bindViews();

        loadImageFromIntent(photoEditorView.getSource());


        // Loads the list item at ItemListAdapter.selectedPosition into the editor's source image,
        // scaled to 200 by 339 pixels.
        Picasso.get()
                .load(ItemListAdapter.items.get(ItemListAdapter.selectedPosition).getUrl())
                .resize(200, 339)
                .into(photoEditorView.getSource());


        customFont = Typeface.createFromAsset(getAssets(), "beyond_wonderland.ttf");

        brushFragment = new BrushFragment();
        emojiFragment = new EmojiFragment();
        stickerFragment = new StickerFragment();
        stickerFragment.setListener(this);
        emojiFragment.setListener(this);
        brushFragment.setListener(this);

        // Lays the tools out as a single horizontal row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager( this,
                LinearLayoutManager.HORIZONTAL, false );
        toolsRecyclerView.setLayoutManager(linearLayoutManager);
        eraserLabel = getString(R.string.label_eraser);

        toolsRecyclerView.setAdapter(toolsAdapter);

        // Pinch-scalable text lets added text views be resized with two fingers.
        photoEditor = new PhotoEditor.Builder(this, photoEditorView)
                .setPinchTextScalable(true)
                .build();
        photoEditor.setOnPhotoEditorListener(this);

    }


    @Override
    public void onAddViewListener(ViewType viewElement, int numberOfAddedViews) {

    }



    /**
     * Scales so the longer side equals maxWidth and keeps the aspect ratio. For example, 600x400
     * has ratio 1.5 and becomes 300x200. 400x800 has ratio 0.5 and becomes 150x300. A square has
     * ratio 1, takes the else branch and becomes 300x300.
     */
    public Bitmap scaleBitmap(Bitmap bm, int maxWidth) {

        int width;
        int height;

        height = bm.getHeight();
        width = bm.getWidth();
        float ratio = (float) width / (float) height;

        if (ratio > 1) {

            width = maxWidth;
            height = (int) ((float) maxWidth / ratio);

        } else {

            height = maxWidth;
            width = (int) ((float) maxWidth * ratio);
        }
        bm = Bitmap.createScaledBitmap(bm, width, height, true);

        return bm;
    }


    /**
     * Called by BaseActivity with a permission result; success retries saveImage, and failure does
     * nothing.
     */
    @Override
    public void onPermissionResult(boolean success, String permission) {
        if (success) {

            saveImage();
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 53 is the gallery chooser from onClick. The picked image is decoded from its
        // content stream and shrunk so its longer side is 300 px, then added as an overlay.
        if (requestCode == 53 && resultCode ==RESULT_OK) {

                try {
                    final Uri imageUri = data.getData();
                    final InputStream imageStream = getContentResolver().openInputStream(imageUri);
                    pickedBitmap = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();
                    pickedBitmap = scaleBitmap(pickedBitmap, 300);
                    photoEditor.addImage(pickedBitmap);
                    // From here on, touches on the picked image, the view added last, go to
                    // onTouch, which pans and zooms it as an ImageView.
                    photoEditorView.getChildAt(photoEditorView.getChildCount() - 1).setOnTouchListener(EditImageActivity2.this);



                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        // Code 52 is the camera. Without an output URI, ACTION_IMAGE_CAPTURE returns a small
        // thumbnail in the "data" extra. The camera image does not get this class as touch
        // listener, unlike a gallery pick.
        if (requestCode == 52 && resultCode == RESULT_OK) {
                Bitmap cameraBitmap = (Bitmap) data.getExtras().get("data");

            Bitmap camBitmap = scaleBitmap(cameraBitmap, 300);
            photoEditor.addImage(camBitmap);

        }

    }


    /**
     * With inToolMode true only the label is reset. Otherwise back leaves at once when the editor
     * has no added views, and asks to save, cancel or discard when it has some.
     */
    @Override
    public void onBackPressed() {
        if (inToolMode) {

            currentToolLabel.setText(R.string.app_name);

        } else {
            if (photoEditor.isCacheEmpty()) {
                super.onBackPressed();
            } else {
                confirmExit();

            }
        }
    }

    /**
     * Request codes 52 and 53 started here must match the checks in onActivityResult.
     */
    @SuppressLint("IntentReset")
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {

            case R.id.imgUndo:
                photoEditor.undo();
                break;

            case R.id.imgRedo:
                photoEditor.redo();
                break;

            case R.id.imgCamera:
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent,52);
                break;

            case R.id.imgGallery:
                intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, getString(R.string.selectimage)), 53);
                break;

            case R.id.imgSave:
                saveImage();
                break;

            case R.id.imgClose:
                onBackPressed();
                break;

            case R.id.imgShare:
                shareImage();
                break;

            case R.id.imgSet:
                // Stored so showWallpaperMenu can anchor the popup to this icon.
                botaoApareceWallpaper = view;

                showWallpaperMenu();

                break;

        }
    }


    /**
     * Brush and emoji show the progress bar for one second before opening their sheet and
     * reloading the interstitial. Text opens the editor dialog and adds the entered text in the
     * chosen colour. Eraser switches the brush to erasing. Sticker opens its sheet at once.
     */
    @Override
    public void onToolSelected(Tool toolType) {
        switch (toolType) {
            case BRUSH:
                mostrarMensagem = "";
                showProgressBar();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressBar();
                        // Brush drawing mode must be on before the sheet's size, opacity and
                        // colour choices have a visible effect.
                        photoEditor.setBrushDrawingMode(true);
                        currentToolLabel.setText(R.string.label_brush);
                        showSheet(brushFragment);
                        loadInterstitialAd();
                    }
                }, 1000);


                break;
            case TEXT:
                TextEditorFragment textEditorDialogFragment = TextEditorFragment.create(EditImageActivity2.this);
                textEditorDialogFragment.setListener(new TextEditorFragment.OnTextListener() {
                    @Override
                    public void onTextEntered(String inputText, int colorCode) {
                        TextViewStyler styler = new TextViewStyler();
                        styler.setColor(colorCode);
                        photoEditor.addText(inputText, styler);
                        currentToolLabel.setText(R.string.label_text);
                    }
                });
                break;
            case ERASER:
                photoEditor.brushEraser();
                currentToolLabel.setText(R.string.label_eraser_mode);


                break;


            case STICKER:
                showSheet(stickerFragment);
                break;
            case EMOJI:
                mostrarMensagem = "";
                showProgressBar();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressBar();
                        showSheet(emojiFragment);
                        loadInterstitialAd();
                    }
                }, 1000);
                break;

        }
    }





    /**
     * Each brush sheet callback applies its value to the PhotoEditor and resets the label to the
     * brush label.
     */
    @Override
    public void onBrushSizeSelected(int brushSizeSelected) {
        photoEditor.setBrushSize(brushSizeSelected);

        currentToolLabel.setText(R.string.label_brush);
    }

    @Override
    public void onBrushOpacitySelected(int opacity) {
        photoEditor.setOpacity(opacity);
        currentToolLabel.setText(R.string.label_brush);
    }

    @Override
    public void onBrushColorSelected(int colorCode) {
        photoEditor.setBrushColor(colorCode);
        currentToolLabel.setText(R.string.label_brush);
    }

    @Override
    public void onEmojiSelected(String emoji) {
        // Emoji and sticker picks are added as new movable views on the editor.
        photoEditor.addEmoji(emoji);
        currentToolLabel.setText(R.string.label_emoji);
    }

    @Override
    public void onBitmapSticker(Bitmap sticker) {
        photoEditor.addImage(sticker);
        currentToolLabel.setText(R.string.label_sticker);
    }

    /**
     * Pans and pinch-zooms the touched ImageView through its image matrix. imageMatrix is one
     * field for the whole activity, so every image given this listener starts from the transform
     * the last gesture left.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        // The image matrix only takes effect with scale type MATRIX, so it is set on each event.
        view.setScaleType(ImageView.ScaleType.MATRIX);
        float scale;
        // ACTION_MASK strips the pointer index bits, so a second finger's down and up events match
        // ACTION_POINTER_DOWN and ACTION_POINTER_UP.
        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:   // first finger down only
                savedMatrix.set(imageMatrix);
                dragStart.set(event.getX(), event.getY());
                Log.d(TAG, "mode=DRAG" ); // write to LogCat
                touchMode = DRAG;
                break;
            case MotionEvent.ACTION_UP: // first finger lifted
            case MotionEvent.ACTION_POINTER_UP: // second finger lifted
                touchMode = NONE;
                Log.d(TAG, "mode=NONE" );
                break;
            case MotionEvent.ACTION_POINTER_DOWN: // first and second finger down
                initialPinchDistance = fingerSpacing(event);
                Log.d(TAG, "oldDist=" + initialPinchDistance);
                // Zoom starts only when the fingers are more than 5 px apart, which keeps the
                // later division away from near-zero spacing.
                if (initialPinchDistance > 5f) {
                    savedMatrix.set(imageMatrix);
                    midPoint(pinchMidpoint, event);
                    touchMode = ZOOM;
                    Log.d(TAG, "mode=ZOOM" );
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == DRAG) { // movement of first finger
                    // Recomputes from the snapshot each move, so the translation is the total
                    // offset from the down point, not a per-event delta.
                    imageMatrix.set(savedMatrix);
                    imageMatrix.postTranslate(event.getX() - dragStart.x,
                            event.getY() - dragStart.y);
                }
                else if (touchMode == ZOOM) { // pinch zooming
                    float newDist = fingerSpacing(event);
                    Log.d(TAG, "newDist=" + newDist);
                    if (newDist > 5f) {
                        imageMatrix.set(savedMatrix);
                        // For example, fingers 100 px apart at the start and 150 px now give scale
                        // 1.5 around the stored midpoint.
                        scale = newDist / initialPinchDistance;
                        imageMatrix.postScale(scale, scale, pinchMidpoint.x, pinchMidpoint.y);
                    }
                }
                break;
        }
        view.setImageMatrix(imageMatrix);
        // Returning true consumes the event, so the rest of the gesture keeps arriving here.
        return true; // indicate event was handled
    }

    /**
     * Loads an interstitial with the splash unit id into the static MenuPrincipal.splashAd. A
     * failed load sets that slot to null.
     */
    private void loadInterstitialAd(){
        // Preloads the ad for the splash slot
        final AdRequest adRequest = new AdRequest.Builder().build();
        com.google.android.gms.ads.interstitial.InterstitialAd.load(getApplicationContext(), getString(R.string.id_splash), adRequest, new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                MenuPrincipal.splashAd = null;
            }

            @Override
            public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd loadedAd) {
                super.onAdLoaded(loadedAd);
                MenuPrincipal.splashAd = loadedAd;

            }



        });


    }

    /**
     * First adopts the ad already held in MenuPrincipal.interstitialAd, so one can be shown before
     * this load finishes, then starts a fresh load that replaces it. The dismissal callback below
     * is attached only in onAdLoaded, to ads this method loads itself.
     */
    public void loadRewardedAd() {

        rewardedAd = MenuPrincipal.interstitialAd;

        final AdRequest adRequest = new AdRequest.Builder().build();
        com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd.load(this,
                getString(R.string.id_imgdownload), adRequest, new com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Retries the load a minute after each failure, while the editor is open.
                        new Handler().postDelayed(() -> { if (!isFinishing()) loadRewardedAd(); }, MenuPrincipal.AD_RETRY_DELAY_MS);
                    }

                    @Override
                    public void onAdLoaded(com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd ad) {
                        rewardedAd = ad;
                        statusText = "";

                        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {


                            @Override
                            public void onAdDismissedFullScreenContent() {

                                // On close, the control preference is cleared and the entry time
                                // is stored as "yyyy-MM-dd HH:mm:ss".
                                PreferencesManager.getInstance(getApplicationContext())
                                        .setControl("");
                                SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date date = new Date();
                                PreferencesManager.getInstance(getApplicationContext()).setEntryTime(formater.format(date));

                                // opcao "1" sets the wallpaper from the saved image, using the
                                // same acao mapping as setAsWallpaper. If the bitmap could not be
                                // decoded, b stays null.
                                if (opcao.equals("1")) {

                                    Bitmap b = null;
                                    try {
                                        b = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), imageUri);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    WallpaperManager myWallpaperManager
                                            = WallpaperManager.getInstance(getApplicationContext());


                                    try {
                                        // acao "1" home, "2" lock, "3" both, as in setAsWallpaper;
                                        // with no choice or before API 24, the single-argument form.
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || acao.isEmpty()) {
                                            myWallpaperManager.setBitmap(b);
                                        } else {
                                            myWallpaperManager.setBitmap(b, null, true, acao.equals("1") ? WallpaperManager.FLAG_SYSTEM
                                                    : acao.equals("2") ? WallpaperManager.FLAG_LOCK : WallpaperManager.FLAG_LOCK | WallpaperManager.FLAG_SYSTEM);
                                        }
                                        // statusText records the outcome text for success or
                                        // failure alongside the toast.
                                        statusText = getText(R.string.wp_final).toString();
                                        showSuccessToast(getString(R.string.wp_final), Toast.LENGTH_LONG);
                                    } catch (IOException e) {
                                        statusText = getText(R.string.wp_erro).toString();
                                        showErrorToast(getString(R.string.wp_erro)+" "+e, Toast.LENGTH_LONG);
                                    }
                                    // opcao is cleared here, so the share check below cannot also
                                    // run after a wallpaper action.
                                    opcao = "";
                                    new Handler().postDelayed(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    PreferencesManager.getInstance(getApplicationContext())
                                                            .setImage("");

                                                }
                                            },10
                                    );
                                }

                                // opcao "2" opens the system chooser with the saved image as a
                                // content URI.
                                if (opcao.equals("2")) {
                                    opcao = "";
                                    Intent share = new Intent(Intent.ACTION_SEND);
                                    share.setType("image/*");
                                    share.putExtra(Intent.EXTRA_STREAM,getShareUri(imageUri));
                                    startActivity(Intent.createChooser(share, getString(R.string.msg_share_image)));
                                }
                                // A rewarded ad can be shown only once, so a new one is loaded
                                // after each dismissal.
                                loadRewardedAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                            }
                        });
                    }
                });

    }

    @Override
    public void onStartViewChangeListener(ViewType viewElement) {

    }

    /**
     * Tapping existing text reopens the editor with its current text and colour, and editText
     * updates that same view.
     */
    @Override
    public void onEditTextChangeListener(View view, String text, int colorCode) {

        TextEditorFragment textEditorDialogFragment = TextEditorFragment.createWithText(EditImageActivity2.this, text, colorCode);
        textEditorDialogFragment.setListener(new TextEditorFragment.OnTextListener() {
            @Override
            public void onTextEntered(String inputText, int colorCode) {
                TextViewStyler styler = new TextViewStyler();
                styler.setColor(colorCode);
                photoEditor.editText(view, inputText, styler);

                currentToolLabel.setText(R.string.label_text);

            }

        });


    }

    @Override
    public void onRemoveViewListener(ViewType viewElement, int numberOfAddedViews) {

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onStopViewChangeListener(ViewType viewElement) {

    }



    /**
     * Records the selected URL in rewardManager unless it is already there, so later
     * setAsWallpaper and shareImage calls skip the ad prompt.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onUserEarnedReward(com.google.android.gms.ads.rewarded.RewardItem reward) {

        SetWallpaperFragment.rewardManager.imageExists(ItemListAdapter.selectedUrl);

        if(!SetWallpaperFragment.rewardManager.imageExists(ItemListAdapter.selectedUrl)){

            SetWallpaperFragment.rewardManager.insertImage(ItemListAdapter.selectedUrl);
        }




    }

    /**
     * Only request code 1 from requestStoragePermissions is handled, and only the first result,
     * WRITE_EXTERNAL_STORAGE, is checked before the wallpaper is set.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                setAsWallpaper();

            }
        }
    }




}
