/*
 * Fetches image URLs from a server and shows them in a two-column grid. onCreateView captures the
 * host activity, creates the loading dialog and records TAG in MenuPrincipal.currentFragmentTag.
 * onViewCreated requests a shared interstitial, reads the nome_equipe string, configures the
 * animated background and starts LoadImagesTask. The task posts that string as the form field
 * equipe and reads the reply on a worker thread. On the main thread it parses the reply into
 * imageUrls, then builds the drawer toggle and the grid. onPause stops the background animation,
 * and onResume restarts it and dismisses the loading dialog.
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
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.NameValuePair;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import palmeiras.papeldeparede.vikkynsnorth.MenuPrincipal;
import palmeiras.papeldeparede.vikkynsnorth.PreferencesManager;
import palmeiras.papeldeparede.vikkynsnorth.R;
import palmeiras.papeldeparede.vikkynsnorth.render.DialogFactory;
import palmeiras.papeldeparede.vikkynsnorth.adapter.ImageItem;
import palmeiras.papeldeparede.vikkynsnorth.adapter.ItemListAdapter;

public class WallpaperFragment extends Fragment
{
    /**
     * Written to MenuPrincipal.currentFragmentTag whenever the view is created.
     */
    static String TAG = "Img_Est_Fragment";
    /**
     * Set from getActivity() in onCreateView. hideProgress, loadSplashAd, onViewCreated and the
     * background request all read it, so they rely on onCreateView having run.
     */
    Activity activity;
    private Dialog loadingDialog;
    private View rootView;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Assigned in onViewCreated before loadImages, so the worker thread reads the final value when
     * it builds the form.
     */
    private String teamName = "";
    private String filterText = "";
    DrawerLayout drawerLayout;
    private CountDownTimer timer = null;
    /**
     * Null until onViewCreated casts the coordinator layout's background into it.
     */
    private AnimationDrawable backgroundAnimation;
    ActionBarDrawerToggle drawerToggle;

    /**
     * Dismisses the loading dialog and lets touches reach the window again; loadingDialog must
     * already exist, and onCreateView creates it.
     */
    private void hideProgress()
    {
        dismissDialog();
        // Clearing FLAG_NOT_TOUCHABLE lets the window receive touches again; clearing an unset
        // flag changes nothing.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private void loadImages()
    {
        // A new task is built for each call, because an AsyncTask instance can be executed only
        // once.
        new LoadImagesTask().execute();
    }

    private void dismissDialog()
    {
        this.loadingDialog.dismiss();
    }

    /**
     * Stops the background animation, guarding against onViewCreated not having assigned it yet and against
     * stopping one that is not running.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        if(backgroundAnimation != null)
            if(backgroundAnimation.isRunning())
                backgroundAnimation.stop();
    }

    /**
     * onResume follows onViewCreated. On the first showing, loadingDialog is dismissed at once,
     * while the task's own ProgressDialog stays up until the reply is handled.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        if(backgroundAnimation != null)
            if(!backgroundAnimation.isRunning())
                backgroundAnimation.start();

        hideProgress();
    }


    /**
     * Same request as the apps screen: the ad is stored in MenuPrincipal.splashAd for the
     * id_splash unit, and the host activity comes from the field set in onCreateView.
     */
    public void loadSplashAd()
    {
        AdRequest adRequest = new AdRequest.Builder().build();

        com.google.android.gms.ads.interstitial.InterstitialAd.load(activity, getString(R.string.id_splash), adRequest, new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback()
        {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError)
            {
                // A load error clears the shared ad and asks again a minute later, while this
                // screen is still shown.
                MenuPrincipal.splashAd = null;
                new Handler().postDelayed(() -> { if (isAdded()) loadSplashAd(); }, MenuPrincipal.AD_RETRY_DELAY_MS);
            }

            @Override
            public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd ad)
            {
                super.onAdLoaded(ad);
                MenuPrincipal.splashAd = ad;
            }
        });
    }

    /**
     * rootView and teamName must be assigned before loadImages, since the task posts teamName and
     * setupView reads rootView.
     */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);

        loadSplashAd();

        rootView = view;
        teamName = activity.getString(R.string.nome_equipe);
        filterText = "";

        coordinatorLayout = rootView.findViewById(R.id.coordinator_layout);

        // The cast throws ClassCastException unless the layout's background is an
        // AnimationDrawable.
        backgroundAnimation = (AnimationDrawable) coordinatorLayout.getBackground();
        // With 2000 ms enter and exit fades, each frame change cross-fades over two seconds
        // instead of switching abruptly.
        backgroundAnimation.setEnterFadeDuration(2000);
        backgroundAnimation.setExitFadeDuration(2000);

        loadImages();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The fragment is attached while onCreateView runs, so getActivity() returns the host
        // here.
        this.activity = getActivity();
        this.loadingDialog = DialogFactory.createLoadingDialog(activity);
        MenuPrincipal.currentFragmentTag = TAG;
        return inflater.inflate(R.layout.img_est_fragment, container, false);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Inner, non-static class, so it reads the fragment's activity, teamName and rootView.
     * onPreExecute and onPostExecute run on the main thread, and doInBackground runs on a worker
     * thread.
     */
    class LoadImagesTask extends AsyncTask<Void, Void, String>
    {
        /**
         * Not used directly: doInBackground passes it through PreferencesManager.resolve and posts
         * to the address that returns.
         */
        final String url = "https://images.example/papelparede_images.php";
        RecyclerView recyclerView;
        ProgressDialog progressDialog;
        ArrayList<NameValuePair> items = new ArrayList<>();
        /**
         * Stays "" unless a read succeeds. An empty reply skips parsing and leaves the grid empty.
         */
        private String response = "";
        /**
         * Starts empty so that skipped or failed parsing still gives buildItems a valid,
         * zero-length array.
         */
        private String[] imageUrls = new String[0];

        /**
         * Called only from onPostExecute, after imageUrls holds its final value.
         */
        private void setupView() {
            drawerLayout = rootView.findViewById(R.id.drawerLayout);

            drawerToggle = new ActionBarDrawerToggle(requireActivity(), drawerLayout, R.string.textosubmenu, R.string.textosubmenu);
            // Registering the toggle lets it track the drawer's open and close events.
            drawerLayout.setDrawerListener(drawerToggle);

            recyclerView = rootView.findViewById(R.id.recy);
            recyclerView.setHasFixedSize(true);

            GridLayoutManager layoutManager = new GridLayoutManager(requireActivity(), 2);
            recyclerView.setLayoutManager(layoutManager);

            ArrayList<ImageItem> itemsList = buildItems();
            ItemListAdapter adapter = new ItemListAdapter(requireActivity(), itemsList);

            recyclerView.setAdapter(adapter);
        }

        /**
         * Builds one ImageItem per URL in reply order; an empty imageUrls gives an empty list.
         */
        private ArrayList<ImageItem> buildItems() {
            ArrayList<ImageItem> list = new ArrayList<>();
            for (int i=0;i<imageUrls.length;i++){
                ImageItem item = new ImageItem();
                item.setUrl(imageUrls[i]);
                list.add(item);
            }

            return list;
        }

        /**
         * The two try blocks fail independently. If the request throws, inputStream stays null,
         * the reader block then fails, the catch swallows that too, and "" is returned. Every
         * failure ends as an empty string, not an exception.
         */
        @Override
        protected String doInBackground(Void... params) {
            InputStream inputStream = null;

            try {
                org.apache.http.impl.client.AbstractHttpClient httpClient = new DefaultHttpClient();
                org.apache.http.client.methods.HttpEntityEnclosingRequestBase postRequest = new org.apache.http.client.methods.HttpPost(PreferencesManager.getInstance(activity).resolve(url));

                items = new ArrayList<>(1);
                // A single form field, equipe, carries the nome_equipe value.
                items.add(new org.apache.http.message.BasicNameValuePair("equipe", teamName));

                postRequest.setEntity(new org.apache.http.client.entity.UrlEncodedFormEntity(items));

                inputStream = httpClient.execute(postRequest).getEntity().getContent();
            }
            catch(Exception ignored) { }

            try {
                // ISO_8859_1 maps each byte to one char, so decoding never fails on a byte
                // sequence.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.ISO_8859_1), 8);
                StringBuilder stringBuilder = new StringBuilder();

                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    // Each line gets "\n" appended, so the text always ends with a newline. The
                    // trailing offset of 5 in onPostExecute counts it.
                    stringBuilder.append(line + "\n");
                }

                inputStream.close();
                response = stringBuilder.toString();
            }
            catch(Exception ignored) { }

            if (!TextUtils.isEmpty(response)) {
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Dismissed before the view check, so the non-cancelable dialog is closed even when
            // the screen is already gone.
            progressDialog.dismiss();
            // Once this screen's view is gone, the reply has nowhere to go.
            if (getView() == null) {
                return;
            }

            response = result;

            if(!TextUtils.isEmpty(response))
            {
                try
                {
                    // The reply holds the image count followed by the image URLs
                    String countText = response.substring(30, response.length()-5);
                    // Example: if the text from offset 30 starts "12,", countText becomes "12" and
                    // countLength is 2.
                    int commaIndex = countText.indexOf(",");
                    String pattern = "\\/";

                    // If the text holds no comma, indexOf gives -1 and substring throws. The catch
                    // below turns that into an empty grid.
                    countText = countText.substring(0, commaIndex);
                    int countLength = countText.length();
                    // The URL data starts 20 characters past the end of the count. With countLength 2
                    // it is read from offset 52, and the last 5 characters are dropped as for
                    // countText.
                    String urlList = response.substring(50+countLength, response.length()-5);

                    // pattern "\\/" is the two-character backslash-slash sequence. Replacing it
                    // with "/" turns escaped slashes back into plain URLs.
                    urlList = urlList.replace(pattern,"/");
                    pattern = "\"},{\"imagem\":\"";
                    // The separator between consecutive objects collapses to a comma, so
                    // a"},{"imagem":"b becomes a,b.
                    urlList = urlList.replace(pattern,",");
                    // A count that is not a number makes parseInt throw NumberFormatException,
                    // which is a RuntimeException and so is caught.
                    imageUrls = new String[Integer.parseInt(countText)];
                    // Pieces beyond the stated count are ignored by the copy loop.
                    String[] urls = urlList.split(",");

                    // Copies exactly the count stated in the reply; a split with fewer pieces makes
                    // the reply malformed.
                    for(int i = 0; i < Integer.parseInt(countText); i++)
                    {
                        imageUrls[i] = urls[i];
                    }
                }
                catch (RuntimeException e)
                {
                    // A reply that is not in that form gives an empty grid.
                    imageUrls = new String[0];
                }
            }
            // Runs for both a parsed reply and an empty one; with no URLs the grid is built with
            // no items.
            setupView();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The final false makes the dialog non-cancelable, so the user cannot close it; only
            // onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(requireActivity(), "Aguarde...", "Buscando imagens...", false, false);
        }
    }
}
