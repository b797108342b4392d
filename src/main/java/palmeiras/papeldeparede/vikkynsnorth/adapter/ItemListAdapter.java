/*
 * Shows image thumbnails from a static list of ImageItem and, on a tap, swaps SetWallpaperFragment
 * into R.id.frameLayout of the hosting activity, adding the swap to the back stack. URLs
 * containing "_dp" get a premium badge when bound and, when tapped, show the loading dialog and
 * poll MenuPrincipal.interstitialAd once a second for up to 15 seconds before opening the fragment
 * or showing the msg_nao_foi_possivel dialog. The tapped position and URL go to the static
 * selectedPosition and selectedUrl. Because items is static, each new adapter replaces the list
 * every other reader sees. The loading dialog and activity exist only after onCreateViewHolder has
 * run.
 */
package palmeiras.papeldeparede.vikkynsnorth.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import palmeiras.papeldeparede.vikkynsnorth.MenuPrincipal;
import palmeiras.papeldeparede.vikkynsnorth.R;
import palmeiras.papeldeparede.vikkynsnorth.fragment.SetWallpaperFragment;
import palmeiras.papeldeparede.vikkynsnorth.render.DialogFactory;

// Adapter class
public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ItemViewHolder> {
    private Context context;
    private Dialog loadingDialog;
    /**
     * Static, so each constructor call overwrites it for all instances and for outside readers.
     */
    public static ArrayList<ImageItem> items;
    AppCompatActivity activity;
    public static int selectedPosition;
    /**
     * Set to whichever holder was bound last, which need not be the tapped one.
     */
    public static ItemViewHolder selectedHolder;
    /**
     * URL of the last tapped item, stored before the "_dp" test so both branches set it.
     */
    public static String selectedUrl;

    /**
     * The wait started by the latest "_dp" tap, or null before any.
     */
    private CountDownTimer countDownTimer;

    public ItemListAdapter(Context context, ArrayList<ImageItem> items) {
        this.countDownTimer = null;
        ItemListAdapter.items = items;
        this.context = context;
    }

    private void dismissLoading() {
        loadingDialog.dismiss();
    }

    /**
     * Does nothing when no wait has been started.
     */
    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list2, parent, false);
        // Rebuilt for each created holder, so all holders use the newest dialog.
        loadingDialog = DialogFactory.createLoadingDialog(context);

        // The cast throws ClassCastException if the inflating context is not an AppCompatActivity.
        this.activity = (AppCompatActivity) view.getContext();
        return new ItemViewHolder(view);
    }
    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {


        selectedHolder = holder;
        // resize(200, 339) decodes each thumbnail at that fixed size before it reaches the
        // ImageView.
        Picasso.get().load(items.get(position).getUrl()).resize(200, 339).into(holder.thumbnail);

        // Check if the URL of the current item contains "_dp"
        boolean isPremium = items.get(position).getUrl().contains("_dp");

        // Show the premium badge if the URL contains "_dp", otherwise hide it
        holder.premiumBadge.setVisibility(isPremium ? View.VISIBLE : View.GONE);
    }

    /**
     * Each position is its own view type, so holders are never shared between positions.
     */
    @Override
    public int getItemViewType(int pos) {
        return pos;
    }

    @Override
    public int getItemCount() {
        return items.size() == 0 ? 0 : items.size();
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    // ViewHolder class
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView thumbnail;
        public ImageView premiumBadge;

        public ItemViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.imageview);
            premiumBadge = view.findViewById(R.id.img_premium);
            // Only the thumbnail carries the click listener.
            thumbnail.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            selectedPosition = getAdapterPosition();

            selectedUrl = items.get(getAdapterPosition()).getUrl();

            // URLs containing "_dp" are premium and wait up to 15 seconds. Only
            // MenuPrincipal.interstitialAd is checked here; rewardedAd is not.
            if (selectedUrl.contains("_dp")){

                // A wait from an earlier tap ends, so only this tap's timer opens the screen.
                cancelCountDown();
                // The dialog stays up until a tick finds interstitialAd or the wait ends.
                loadingDialog.show();
                // Waits up to 15 seconds for MenuPrincipal to have a resource ready
                countDownTimer = new CountDownTimer(15000, 1000) {


                    // The first tick that finds interstitialAd opens SetWallpaperFragment and
                    // cancels the timer, so the fragment is added only once. Once the screen is
                    // finishing, the wait ends.
                    public void onTick(long millisUntilFinished) {

                            if (activity.isFinishing()) {
                                cancel();
                                return;
                            }

                            if (MenuPrincipal.interstitialAd != null) {
                                dismissLoading();
                                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.replace(R.id.frameLayout, new SetWallpaperFragment());
                                // Adding to the back stack lets Back return from
                                // SetWallpaperFragment to this list.
                                fragmentTransaction.addToBackStack(null);
                                // commitAllowingStateLoss does not throw after the activity has
                                // saved its state, where commit() would, but the change may then
                                // be lost on restore.
                                fragmentTransaction.commitAllowingStateLoss();
                                cancelCountDown();
                            }

                    }
                    public void onFinish() {

                        // No dialog is shown once the activity is finishing.
                        if (activity.isFinishing()) {
                            return;
                        }
                        dismissLoading();
                        cancelCountDown();
                        if (countDownTimer != null){
                            countDownTimer.cancel();
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(context.getString(R.string.msg_nao_foi_possivel));
                        builder.setCancelable(true);
                        builder.setPositiveButton(context.getString(R.string.msg_pergunta_definicao_OK), new DialogInterface.OnClickListener() {


                            @SuppressLint("MissingPermission")
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();

                            }
                        });

                        AlertDialog alert = builder.create();
                        alert.show();
                        // getButton is called after show() because the buttons are only available
                        // once the dialog is shown.
                        Button dialogButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                        if(dialogButton != null) {
                            dialogButton.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
                        }
                    }


                };
                countDownTimer.start();

            } else {
                // Non-"_dp" URLs open the fragment at once with the same transaction as the
                // premium path.
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frameLayout, new SetWallpaperFragment());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commitAllowingStateLoss();
            }
        }


    }
}
