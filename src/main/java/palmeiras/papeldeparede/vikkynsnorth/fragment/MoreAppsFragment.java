/*
 * Shows a two-column grid of other store apps and opens the tapped one in the store. onCreateView
 * makes a loading dialog and inflates the layout, and onResume later dismisses that dialog and
 * re-enables touch. onViewCreated requests an interstitial into the static MenuPrincipal.splashAd
 * and resets the two static strings. It then either fills the grid or, when the network check
 * fails, shows an alert whose OK button finishes the host activity. Taps come back through
 * onItemClick with an index that selects one of the string resources linkapp00 to linkapp14, used
 * as the store id.
 */
package palmeiras.papeldeparede.vikkynsnorth.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;
import java.util.List;

import palmeiras.papeldeparede.vikkynsnorth.MenuPrincipal;
import palmeiras.papeldeparede.vikkynsnorth.NetworkUtils;
import palmeiras.papeldeparede.vikkynsnorth.R;
import palmeiras.papeldeparede.vikkynsnorth.adapter.AppsAdapter;
import palmeiras.papeldeparede.vikkynsnorth.render.DialogFactory;
import palmeiras.papeldeparede.vikkynsnorth.model.AppItem;

/**
 * Implements the adapter's click callback so setupRecyclerView can hand this fragment to
 * AppsAdapter as the listener.
 */
public class MoreAppsFragment extends Fragment implements AppsAdapter.AppClickListener
{
    /**
     * Both statics are reset to "" each time onViewCreated runs, and networkFlag becomes "*" only when a
     * network was available.
     */
    public static String networkFlag;
    public static String statusMessage;
    /**
     * Backing list for AppsAdapter. setupRecyclerView clears it first, so building the view again
     * does not duplicate cards.
     */
    private List<AppItem> items = new ArrayList<>();
    /**
     * Assigned in onViewCreated before setupRecyclerView reads it; it stays null on the offline
     * path.
     */
    private RecyclerView recyclerView;
    private AppsAdapter adapter;
    /**
     * Replaced by onCreateView each time the view is built, so it is set before onViewCreated and
     * onResume run.
     */
    private Dialog dialog;

    /**
     * Dismisses the dialog made in onCreateView and clears the touch-blocking flag.
     */
    private void hideProgress()
    {
        dismissDialog();
        // FLAG_NOT_TOUCHABLE makes the window ignore touch events. Clearing it restores input, and
        // clearing a flag that is not set changes nothing.
        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private void dismissDialog()
    {
        dialog.dismiss();
    }

    /**
     * Index i is matched as i+1 == n and picks linkapp(n-1): i = 0 opens linkapp00 and i = 14
     * opens linkapp14. The ifs are separate, but at most one matches because i+1 has a single
     * value, and any i outside 0..14 matches none and does nothing.
     */
    @Override
    public void onItemClick(int i)
    {
        // i = 0: each branch first re-enables touch on the window, then tries the market: scheme
        // with the id from the string resource.
        if(i+1 == 1)
        {
            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            Uri link = Uri.parse("market://details?id=" + getString(R.string.linkapp00));
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, link);
            // NO_HISTORY keeps the store screen off the back stack once the user leaves it.
            // NEW_DOCUMENT with MULTIPLE_TASK opens it in a task of its own on every tap.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            // startActivity throws ActivityNotFoundException when nothing handles market: links.
            // The catch then opens the web store page with the same id, so a browser can take it.
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                // This second startActivity sits outside the try, so if it also finds no handler,
                // its exception leaves onItemClick.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getString(R.string.linkapp00))));
            }
        }

        // i = 1: i+1 is 2, so linkapp01 feeds both the market: address and the web fallback.
        if(i+1 == 2)
        {
            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            Uri link = Uri.parse("market://details?id=" + getString(R.string.linkapp01));
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, link);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getString(R.string.linkapp01))));
            }
        }

        // i = 2 gives i+1 == 3 and opens linkapp02 in the same market-then-web order.
        if(i+1 == 3)
        {
            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            Uri link = Uri.parse("market://details?id=" + getString(R.string.linkapp02));
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, link);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getString(R.string.linkapp02))));
            }
        }

        // i = 3 selects linkapp03.
        if(i+1 == 4)
        {
            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            Uri link = Uri.parse("market://details?id=" + getString(R.string.linkapp03));
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, link);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getString(R.string.linkapp03))));
            }
        }

        // i = 4 selects linkapp04; only the resource id differs from the first branch.
        if(i+1 == 5)
        {
            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            Uri link = Uri.parse("market://details?id=" + getString(R.string.linkapp04));
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, link);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getString(R.string.linkapp04))));
            }
        }

        // i = 5 selects linkapp05.
        if(i+1 == 6)
        {
            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            Uri link = Uri.parse("market://details?id=" + getString(R.string.linkapp05));
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, link);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getString(R.string.linkapp05))));
            }
        }

        // i = 6 gives i+1 == 7 and opens linkapp06.
        if(i+1 == 7)
        {
            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            Uri link = Uri.parse("market://details?id=" + getString(R.string.linkapp06));
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, link);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getString(R.string.linkapp06))));
            }
        }

        // i = 7 selects linkapp07.
        if(i+1 == 8)
        {
            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            Uri link = Uri.parse("market://details?id=" + getString(R.string.linkapp07));
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, link);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getString(R.string.linkapp07))));
            }
        }

        // i = 8 selects linkapp08.
        if(i+1 == 9)
        {
            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            Uri link = Uri.parse("market://details?id=" + getString(R.string.linkapp08));
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, link);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getString(R.string.linkapp08))));
            }
        }

        // i = 9 gives i+1 == 10 and opens linkapp09.
        if(i+1 == 10)
        {
            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            Uri link = Uri.parse("market://details?id=" + getString(R.string.linkapp09));
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, link);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getString(R.string.linkapp09))));
            }
        }

        // i = 10 selects linkapp10.
        if(i+1 == 11)
        {
            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            Uri link = Uri.parse("market://details?id=" + getString(R.string.linkapp10));
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, link);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getString(R.string.linkapp10))));
            }
        }

        // i = 11 selects linkapp11.
        if(i+1 == 12)
        {
            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            Uri link = Uri.parse("market://details?id=" + getString(R.string.linkapp11));
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, link);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getString(R.string.linkapp11))));
            }
        }

        // i = 12 selects linkapp12.
        if(i+1 == 13)
        {
            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            Uri link = Uri.parse("market://details?id=" + getString(R.string.linkapp12));
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, link);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getString(R.string.linkapp12))));
            }
        }

        // i = 13 gives i+1 == 14 and opens linkapp13.
        if(i+1 == 14)
        {
            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            Uri link = Uri.parse("market://details?id=" + getString(R.string.linkapp13));
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, link);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getString(R.string.linkapp13))));
            }
        }

        // i = 14 is the last matched index and opens linkapp14. An i of 15 or more falls through
        // every branch.
        if(i+1 == 15)
        {
            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            Uri link = Uri.parse("market://details?id=" + getString(R.string.linkapp14));
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, link);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getString(R.string.linkapp14))));
            }
        }
    }

    /**
     * Always hides the dialog and re-enables touch; dialog must already be set by onCreateView.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        hideProgress();
    }


    /**
     * Needs recyclerView already found. It builds one AppItem per name, all with the ic_app icon,
     * so the card count equals the length of mais_apps_nomes.
     */
    private void setupRecyclerView()
    {
        // One card per store link linkapp00..linkapp14, named in mais_apps_nomes.
        items.clear();
        for (String name : getResources().getStringArray(R.array.mais_apps_nomes))
        {
            items.add(new AppItem(name, R.drawable.ic_app));
        }
        // Passing this makes taps arrive in onItemClick.
        adapter = new AppsAdapter(items, this);

        recyclerView.setAdapter(adapter);
        // Tells RecyclerView that changes to its items never change its own size, so it can skip
        // relaying out itself when they change.
        recyclerView.setHasFixedSize(true);

        // Two columns: if mais_apps_nomes has 15 names, the grid has 8 rows and the last row holds
        // one card.
        GridLayoutManager layoutManager = new GridLayoutManager(requireActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Requests an interstitial for the id_splash unit. The result arrives later through the
     * callback, after this method has returned, and is published in the static
     * MenuPrincipal.splashAd.
     */
    public void loadSplashAd()
    {
        AdRequest adRequest = new AdRequest.Builder().build();

        com.google.android.gms.ads.interstitial.InterstitialAd.load(requireActivity(), getString(R.string.id_splash), adRequest, new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback()
        {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError)
            {
                // A load error clears the shared ad and asks again a minute later, while this
                // screen is still shown.
                MenuPrincipal.splashAd = null;
                // A Handler with no argument posts to the current thread's Looper. The isAdded()
                // check ends the retry chain once the fragment is detached.
                new Handler().postDelayed(() -> { if (isAdded()) loadSplashAd(); }, MenuPrincipal.AD_RETRY_DELAY_MS);
            }

            @Override
            public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd ad)
            {
                super.onAdLoaded(ad);
                // A newly loaded ad replaces any earlier one in the shared static field.
                MenuPrincipal.splashAd = ad;
            }
        });
    }

    /**
     * Order matters here. recyclerView must be found before setupRecyclerView runs, and the
     * statics are reset before the check, so an offline pass leaves networkFlag as "".
     */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);

        // The ad is requested before and regardless of the connectivity result.
        loadSplashAd();

        recyclerView = view.findViewById(R.id.recycler_apps);

        networkFlag = "";
        statusMessage = "";

        // This single boolean alone decides between building the grid and showing the offline
        // alert.
        boolean networkAvailable = NetworkUtils.isNetworkAvailable(requireActivity());

        if(networkAvailable)
        {
            networkFlag = "*";
            setupRecyclerView();
        }
        else
        {
            // The builder gets the no_conexao_int text and an "OK" listener. Pressing OK dismisses
            // the dialog and calls finish() on requireActivity()'s result, so the user cannot stay on this list
            // while offline.
            AlertDialog.Builder dialogBuilder;
            dialogBuilder = new AlertDialog.Builder(requireActivity());
            dialogBuilder.setMessage(getString(R.string.no_conexao_int)).setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // This dialog is the listener's parameter, the alert itself. It shadows the
                    // loading-dialog field of the same name.
                    dialog.dismiss();
                    requireActivity().finish();
                }
            });
            // show() creates and displays the alert. No reference to it is kept, so only the OK
            // button closes it from here.
            dialogBuilder.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Creating the dialog here, before onViewCreated and onResume, gives hideProgress a
        // non-null dialog to dismiss.
        this.dialog =  DialogFactory.createLoadingDialog(requireActivity());
        // false leaves attaching to container to the FragmentManager.
        return inflater.inflate(R.layout.mais_apps_fragment, container, false);
    }
}
