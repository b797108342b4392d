/*
 * Shows a two-column grid of image and video pairs fetched from a web service for the team named
 * in the app's strings. onCreateView makes the loading dialog and records this fragment's tag.
 * onViewCreated starts an interstitial ad load, sets up the animated background and launches
 * LoadImagesTask. That task posts the team name in the background and cuts the reply into image
 * and video address lists in onPostExecute. populateViews then turns the pairs into VideoItem rows
 * for the auto-playing list. The parsed addresses and the adapter are also kept in static fields,
 * which each run replaces.
 */
package palmeiras.papeldeparede.vikkynsnorth.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.allattentionhere.autoplayvideos.AAH_CustomRecyclerView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.squareup.picasso.Picasso;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.NameValuePair;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import palmeiras.papeldeparede.vikkynsnorth.MenuPrincipal;
import palmeiras.papeldeparede.vikkynsnorth.PreferencesManager;
import palmeiras.papeldeparede.vikkynsnorth.R;
import palmeiras.papeldeparede.vikkynsnorth.adapter.AutoPlayVideoAdapter;
import palmeiras.papeldeparede.vikkynsnorth.model.VideoItem;
import palmeiras.papeldeparede.vikkynsnorth.render.DialogFactory;
import palmeiras.papeldeparede.vikkynsnorth.wallpaper.VideoWallpaperServiceURL;

public class Img_Anim_Fragment extends Fragment {
    /**
     * Static, so every instance shares it and each run of populateViews replaces it.
     */
    public static AutoPlayVideoAdapter imageAdapter;
    static String TAG = "Img_Anim_Fragment";
    /**
     * Video addresses from the last parse; index i pairs with imageUrls[i] of the fragment that
     * parsed them.
     */
    public static String[] videoUrls = new String[0];
    Activity activity;

    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;
    private Dialog loadingDialog;
    private View rootView;

    @BindView(R.id.recy)
    AAH_CustomRecyclerView recyclerView;

    private AnimationDrawable backgroundAnimation;

    private CoordinatorLayout coordinatorLayout;

    private List<String> imageNames;
    private List<String> videoNames;
    public String[] imageUrls = new String[0];
    /**
     * Set to the number of comma-separated pieces, not pairs, so a reply holding three pairs gives
     * 6.
     */
    public int imageCount = 0;
    /**
     * Rows handed to the adapter; cleared at the start of each LoadImagesTask run.
     */
    private final List<VideoItem> items = new ArrayList();
    private String teamName = "";
    private CountDownTimer timer = null;

    /**
     * Besides closing the dialog, clears FLAG_NOT_TOUCHABLE so the window accepts touches again.
     * Relies on loadingDialog, which onCreateView makes before onResume can run.
     */
    private void hideLoading() {
        dismissDialog();
        this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private void loadData() {
        new LoadImagesTask().execute();
    }

    private void dismissDialog() {
        this.loadingDialog.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the background animation while the screen is hidden; onResume starts it again.
        if(backgroundAnimation != null){
           if(backgroundAnimation.isRunning()){
               backgroundAnimation.stop();
           }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if( backgroundAnimation != null ){
            if( !backgroundAnimation.isRunning() ){
                backgroundAnimation.start();
            }
        }

        // Clears the wallpaper service's shared status text each time this screen comes back.
        VideoWallpaperServiceURL.statusMessage = "";
        hideLoading();
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ButterKnife.bind(this.activity);
        this.rootView = view;
        this.teamName = this.activity.getString(R.string.nome_equipe);
        loadAd();

        this.recyclerView = this.rootView.findViewById(R.id.recy);

        coordinatorLayout = view.findViewById(R.id.coordinator_layout);
        // The layout's background must be an AnimationDrawable, or this cast throws.
        backgroundAnimation = (AnimationDrawable) coordinatorLayout.getBackground();
        backgroundAnimation.setEnterFadeDuration(2000);
        backgroundAnimation.setExitFadeDuration(2000);

        // Called after loadAd has started, so the ad loads while the list is being fetched.
        loadData();
    }

    @SuppressLint("StaticFieldLeak")
    class LoadImagesTask extends AsyncTask<Void, Void, String> {
        final String url = "https://wallpapers.example/busca_video_imagem.php";
        ProgressDialog progressDialog;
        ArrayList<NameValuePair> params = new ArrayList<>();
        private String result = "";

        LoadImagesTask() {
        }

        public void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable, so the user waits until onPostExecute dismisses it.
            this.progressDialog = ProgressDialog.show(Img_Anim_Fragment.this.activity, "Aguarde...", "Buscando imagens...", false, false);
            // Both lists are replaced and items is cleared on every run, so a later run, as when the
            // view is made again, builds the grid afresh.
            Img_Anim_Fragment.this.items.clear();
            Img_Anim_Fragment.this.imageNames = new ArrayList();
            Img_Anim_Fragment.this.imageNames.clear();
            Img_Anim_Fragment.this.videoNames = new ArrayList();
            Img_Anim_Fragment.this.videoNames.clear();
        }

        public String doInBackground(Void... voids) {
            InputStream inputStream = null;

                // If any step here throws, inputStream stays null, the read below fails as well,
                // and result stays empty, which onPostExecute turns into an empty grid.
                try {
                    org.apache.http.impl.client.AbstractHttpClient defaultHttpClient = new DefaultHttpClient();
                    org.apache.http.client.methods.HttpEntityEnclosingRequestBase httpPost = new org.apache.http.client.methods.HttpPost(PreferencesManager.getInstance(activity).resolve("https://wallpapers.example/busca_video_imagem.php"));
                    this.params = new ArrayList<>(1);
                    // The team name is the only form field sent.
                    this.params.add(new org.apache.http.message.BasicNameValuePair("equipe", Img_Anim_Fragment.this.teamName));
                    httpPost.setEntity(new org.apache.http.client.entity.UrlEncodedFormEntity(this.params));
                    inputStream = defaultHttpClient.execute(httpPost).getEntity().getContent();

                } catch (Exception ignored) {
                }
                try {

                    // Each line is read as ISO-8859-1 and gets its newline back, so any text
                    // returned ends with a newline.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.ISO_8859_1), 8);
                    StringBuilder sb = new StringBuilder();
                    while (true) {
                        String readLine = bufferedReader.readLine();
                        if (readLine != null) {
                            sb.append(readLine + "\n");
                        } else {
                            inputStream.close();
                            this.result = sb.toString();
                            break;
                        }
                    }
                } catch (Exception ignored) {
                }



            // Both branches return the same value, which is empty when nothing was read.
            if (!TextUtils.isEmpty(this.result)) {
                return this.result;
            }
            return this.result;
        }

        protected void onPostExecute(String reply) {
            super.onPostExecute(reply);
            this.progressDialog.dismiss();
            if (!TextUtils.isEmpty(reply)) {
                try {
                    this.result = reply;
                    // Drops the first 30 and last 5 characters, then takes the text before the
                    // first comma as the declared count. The part after countText.length()+20
                    // characters becomes one comma list, with escaped slashes unescaped and both
                    // field separators turned into commas.
                    String body = reply.substring(30, reply.length() - 5);
                    String countText = body.substring(0, body.indexOf(","));


                    String urlList = body.substring(countText.length() + 20, body.length())
                            .replace("\\/", "/")
                            .replace("\"},{\"imagem\":\"", ",")
                            .replace("\",\"video\":\"", ",");


                    String[] pieces = urlList.split(",");
                    Img_Anim_Fragment.this.imageCount = pieces.length;

                    // Caps the declared count at the number of whole pairs and floors it at zero.
                    // For example, a count of 4 with 7 pieces gives min(4, 3) = 3 entries, and a
                    // negative count gives 0. A count that is not a number throws and is caught
                    // below.
                    int total = Math.max(0, Math.min(Integer.parseInt(countText), pieces.length / 2));
                    Img_Anim_Fragment.this.imageUrls = new String[total];
                    videoUrls = new String[total];

                    int count = 0;

                    // entries come in pairs: image, then video
                    for (int pieceIndex = 0; count < total; ) {
                        // pieceIndex is always 2*count, and total is at most pieces.length/2, so
                        // pieceIndex+1 stays inside pieces.
                        Img_Anim_Fragment.this.imageUrls[count] = pieces[pieceIndex];
                        videoUrls[count] = pieces[pieceIndex + 1];
                        // imageNames and videoNames grow in step, so index i in each list belongs
                        // to the same pair.
                        Img_Anim_Fragment.this.imageNames.add(count, Img_Anim_Fragment.this.imageUrls[count]);
                        Img_Anim_Fragment.this.videoNames.add(count, videoUrls[count]);
                        count++;
                        pieceIndex += 2;
                    }
                } catch (RuntimeException e) {
                    // A reply that is not in that form gives an empty grid.
                }
            }
            // Also runs on an empty or malformed reply, which gives an empty grid.
            populateViews();
        }

        private void populateViews() {
            Picasso picasso = Picasso.get();

            // Pairs video and image by index, and VideoItem takes the video first.
            if (Img_Anim_Fragment.this.imageNames.size() > 0) {
                int i = 0;
                while (i < Img_Anim_Fragment.this.imageNames.size()) {
                    Img_Anim_Fragment.this.items.add(new VideoItem(Img_Anim_Fragment.this.videoNames.get(i), Img_Anim_Fragment.this.imageNames.get(i)));
                    i++;
                }
            }
            Img_Anim_Fragment.this.drawerLayout = Img_Anim_Fragment.this.rootView.findViewById(R.id.drawerLayout);
            // Both accessibility strings use the same resource.
            Img_Anim_Fragment.this.drawerToggle = new ActionBarDrawerToggle(Img_Anim_Fragment.this.activity, Img_Anim_Fragment.this.drawerLayout, R.string.textosubmenu, R.string.textosubmenu);
            Img_Anim_Fragment.this.drawerLayout.setDrawerListener(Img_Anim_Fragment.this.drawerToggle);
            Img_Anim_Fragment.imageAdapter = new AutoPlayVideoAdapter(Img_Anim_Fragment.this.items, picasso, Img_Anim_Fragment.this.activity);
            Img_Anim_Fragment.this.recyclerView.setHasFixedSize(true);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(Img_Anim_Fragment.this.activity, 2);
            Img_Anim_Fragment.this.recyclerView.setLayoutManager(gridLayoutManager);
            Img_Anim_Fragment.this.recyclerView.setActivity(Img_Anim_Fragment.this.activity);

            Img_Anim_Fragment.this.recyclerView.setPlayOnlyFirstVideo(false);
            Img_Anim_Fragment.this.recyclerView.setCheckForMp4(false);
            Img_Anim_Fragment.this.recyclerView.setDownloadPath(Environment.getExternalStorageDirectory() + "/MyVideo");
            Img_Anim_Fragment.this.recyclerView.setDownloadVideos(false);

            // Only paths containing "http" go to preDownload; null and other paths are left out.
            ArrayList<String> videoPaths = new ArrayList<>();
            for (VideoItem videoItem : Img_Anim_Fragment.this.items) {
                if (videoItem.getPath() != null && videoItem.getPath().contains("http")) {
                    videoPaths.add(videoItem.getPath());
                }
            }
            Img_Anim_Fragment.this.recyclerView.preDownload(videoPaths);
            Img_Anim_Fragment.this.recyclerView.playAvailableVideos(0);
            Img_Anim_Fragment.this.recyclerView.startDownloadInBackground("https://wallpapers.example/busca_video_imagem.php");
            // The adapter is set only after the list's download and playback settings.
            Img_Anim_Fragment.this.recyclerView.setAdapter(Img_Anim_Fragment.imageAdapter);
            Img_Anim_Fragment.this.recyclerView.smoothScrollBy(0, 1);
        }
    }

    /**
     * Loads an interstitial into the static MenuPrincipal.splashAd; a failure clears that field
     * and schedules another attempt.
     */
    public void loadAd() {
        com.google.android.gms.ads.interstitial.InterstitialAd.load(this.activity, getString(R.string.id_splash), new AdRequest.Builder().build(),
                new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                MenuPrincipal.splashAd = null;
                // Asks again a minute later, while this screen is still shown.
                new Handler().postDelayed(() -> { if (isAdded()) Img_Anim_Fragment.this.loadAd(); }, MenuPrincipal.AD_RETRY_DELAY_MS);
            }

            @Override
            public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd ad) {
                super.onAdLoaded(ad);
                // Kept in a static field rather than on the fragment, so it outlives this
                // instance.
                MenuPrincipal.splashAd = ad;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Captured here and used by every later step, including the ad load and LoadImagesTask.
        this.activity = getActivity();
        this.loadingDialog = DialogFactory.createLoadingDialog(this.activity);
        // Records this fragment as the current one in a static field of MenuPrincipal.
        MenuPrincipal.currentFragmentTag = TAG;
        return layoutInflater.inflate(R.layout.img_anim_fragment, viewGroup, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
