/*
 * Binds a list of VideoItem entries to autoplaying cards and, on a tap, opens the Escolhido_VD
 * screen, either at once or after waiting for MenuPrincipal to hold a resource. onCreateViewHolder
 * inflates a card and also builds the shared loading dialog, ImageDatabaseHelper and activity
 * reference that each VideoViewHolder uses when tapped. A tap stores its position and the whole
 * list in the static selectedPosition and selectedItems; the wallpaper engines index
 * Img_Anim_Fragment.videoUrls with selectedPosition, so a tap must come before they are built. A
 * path containing "_yn" waits unless the helper reports the videoUrls entry at that position as
 * existing.
 */
package palmeiras.papeldeparede.vikkynsnorth.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.allattentionhere.autoplayvideos.AAH_CustomViewHolder;
import com.allattentionhere.autoplayvideos.AAH_VideoImage;
import com.allattentionhere.autoplayvideos.AAH_VideosAdapter;
import com.squareup.picasso.Picasso;

import java.util.List;

import palmeiras.papeldeparede.vikkynsnorth.Escolhido_VD;
import palmeiras.papeldeparede.vikkynsnorth.MenuPrincipal;
import palmeiras.papeldeparede.vikkynsnorth.R;
import palmeiras.papeldeparede.vikkynsnorth.f.ImageDatabaseHelper;
import palmeiras.papeldeparede.vikkynsnorth.fragment.Img_Anim_Fragment;
import palmeiras.papeldeparede.vikkynsnorth.model.VideoItem;
import palmeiras.papeldeparede.vikkynsnorth.render.DialogFactory;

public class AutoPlayVideoAdapter extends AAH_VideosAdapter {


	/**
	 * Backing list for counting, binding and taps; the same reference is published as
	 * selectedItems on each tap.
	 */
	private List<VideoItem> videos;
	private final Picasso picasso;
	private Context context;
	/**
	 * Replaced in each onCreateViewHolder, so every holder shows and dismisses the dialog built
	 * last.
	 */
	private Dialog loadingDialog;
	AppCompatActivity activity;
	/**
	 * Adapter position of the last tapped card, also read by MovieWallpaperEngine and
	 * VideoWallpaperEngine as the index into Img_Anim_Fragment.videoUrls.
	 */
	public static int selectedPosition;
	private static ImageDatabaseHelper fileChecker;
	public static List<VideoItem> selectedItems;
	private String logTag = "AutoPlayVideoAdapter";
	/**
	 * The wait started by the latest "_yn" tap, or null before any; cancelCountDown does nothing
	 * while it is null.
	 */
	private CountDownTimer countDownTimer;

	public AutoPlayVideoAdapter(List<VideoItem> videos, Picasso picasso, Context context) {
		this.countDownTimer = null;

		this.videos = videos;
		this.picasso = picasso;
		this.context = context;
	}


	private void showLoading() {

		loadingDialog.show();
	}

	private void dismissLoading() {
		loadingDialog.dismiss();
	}

	private void cancelCountDown() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	@Override
	public int getItemCount() {
		// Both branches yield videos.size(), so an empty list shows no cards.
		return this.videos.size() == 0 ? 0 : this.videos.size();
	}

	@Override
	public AAH_CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = (LayoutInflater.from(parent.getContext()).inflate(R.layout.single_card, parent, false));
		// These exist only after the first holder is created, and onClick depends on both.
		loadingDialog = DialogFactory.createLoadingDialog(context);
		fileChecker = new ImageDatabaseHelper(context);
		// The cast throws ClassCastException if the inflating context is not an AppCompatActivity.
		this.activity = (AppCompatActivity) view.getContext();
		return new VideoViewHolder(view);
	}

	@Override
	public void onBindViewHolder(AAH_CustomViewHolder holder, int position) {

		// Both URLs are stored on the holder before the thumbnail check, so a card without a
		// thumbnail still gets its video path.
		holder.setImageUrl(videos.get(position).getThumbnailUrl());
		holder.setVideoUrl(videos.get(position).getPath());

		// A null or empty thumbnail skips both the Picasso load and the badge update, leaving the
		// badge visibility unchanged.
		if (videos.get(position).getThumbnailUrl() != null && !videos.get(position).getThumbnailUrl().isEmpty()) {

			// RGB_565 uses two bytes per pixel instead of four, halving thumbnail memory but
			// dropping alpha.
			picasso.load(holder.getImageUrl())
					.config(Bitmap.Config.RGB_565)
					.into(holder.getAAH_ImageView());

			// Paths containing "_yn" count as premium. The same test in onClick decides whether
			// the click waits for a resource. The badge is the bound card's own.
			ImageView premiumBadge = holder.itemView.findViewById(R.id.img_premium);
			if (videos.get(position).getPath().contains("_yn")) {

				// Show the premium badge
				premiumBadge.setVisibility(View.VISIBLE);
			} else {
				// Hide the premium badge
				premiumBadge.setVisibility(View.GONE);
			}
		}
		holder.setLooping(true);
	}


	/**
	 * Giving each position its own view type means RecyclerView never shares a holder between
	 * positions, so onCreateViewHolder runs for each new position.
	 */
	@Override
	public int getItemViewType(int pos) {

		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	public class VideoViewHolder extends AAH_CustomViewHolder implements View.OnClickListener {
		private AAH_VideoImage videoView;



		public VideoViewHolder(View view) {
			super(view);
			videoView = view.findViewById(R.id.vd_equipe);
			videoView.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {


			selectedPosition = getAdapterPosition();
			// Shares the list reference itself, so later changes to videos are visible through
			// selectedItems.
			selectedItems = videos;

			if (videos.get(getAdapterPosition()).getPath().contains("_yn")) {

				// The dialog stays up until the file is found, a resource appears, or the
				// 15-second wait ends.
				showLoading();



				fileChecker.imageExists(Img_Anim_Fragment.videoUrls[selectedPosition]);
				if (fileChecker.imageExists(Img_Anim_Fragment.videoUrls[selectedPosition])) {

					Intent i = new Intent(context, Escolhido_VD.class);
					context.startActivity(i);

					dismissLoading();


				} else {
					// Waits up to 15 seconds for MenuPrincipal to have a resource ready
					countDownTimer = new CountDownTimer(15000, 1000) {
						// CountDownTimer ticks once right at start and then about every second;
						// rewardedAd is checked before interstitialAd, and the first tick that
						// finds either opens the screen and cancels the timer.
						public void onTick(long millisUntilFinished) {


							if (MenuPrincipal.rewardedAd != null) {

								dismissLoading();
								Intent i = new Intent(context, Escolhido_VD.class);
								context.startActivity(i);
								cancelCountDown();
							}else if (MenuPrincipal.interstitialAd != null) {


								dismissLoading();

								Intent i = new Intent(context, Escolhido_VD.class);
								context.startActivity(i);
								cancelCountDown();
							}
						}
						// Reached only when no tick found a resource within 15000 ms, because a
						// successful tick cancels the timer before it can finish.
						public void onFinish() {


							dismissLoading();

							cancelCountDown();
							if (countDownTimer != null){
								countDownTimer.cancel();
							}

							androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
							builder.setMessage(context.getString(R.string.msg_nao_foi_possivel));
							builder.setCancelable(true);


							builder.setPositiveButton(context.getString(R.string.msg_pergunta_definicao_OK), new DialogInterface.OnClickListener() {


								@SuppressLint("MissingPermission")
								public void onClick(DialogInterface dialog, int id) {

									dialog.cancel();

								}
							});



							androidx.appcompat.app.AlertDialog alert = builder.create();
							alert.show();
							// getButton is called after show() because the dialog's buttons are
							// only available once it has been shown.
							Button dialogButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
							if(dialogButton != null) {
								dialogButton.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
							}
						}


					};
					countDownTimer.start();



				}
			} else {


				// Paths without "_yn" open Escolhido_VD directly, with no wait and no file check.
				dismissLoading();
				Intent i = new Intent(context, Escolhido_VD.class);
				context.startActivity(i);
			}
		}
	}
}
