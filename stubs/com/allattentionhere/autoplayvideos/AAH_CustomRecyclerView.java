/* Stand-in for the AutoplayVideos library (com.allattentionhere.autoplayvideos, not served): only the members the app calls. */
package com.allattentionhere.autoplayvideos;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A RecyclerView that plays the videos of the cards it shows and pauses those it scrolls out of
 * sight. It streams each video where it plays, so it keeps no activity and downloads nothing
 * ahead: the app turns downloading off anyway.
 */
public class AAH_CustomRecyclerView extends RecyclerView {
    private boolean playOnlyFirstVideo;
    private boolean checkForMp4 = true;

    public AAH_CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                playAvailableVideos(SCROLL_STATE_IDLE);
            }
        });
    }

    public void setActivity(Activity activity) {
    }

    public void setPlayOnlyFirstVideo(boolean playOnlyFirstVideo) {
        this.playOnlyFirstVideo = playOnlyFirstVideo;
    }

    public void setCheckForMp4(boolean checkForMp4) {
        this.checkForMp4 = checkForMp4;
    }

    public void setDownloadPath(String downloadPath) {
    }

    public void setDownloadVideos(boolean downloadVideos) {
    }

    public void preDownload(List<String> urls) {
    }

    public void startDownloadInBackground(String url) {
    }

    /** Plays each shown card's video (only the first one if so set) and pauses the others. */
    public void playAvailableVideos(int newState) {
        if (newState != SCROLL_STATE_IDLE) {
            return;
        }
        boolean played = false;
        for (int i = 0; i < getChildCount(); i++) {
            ViewHolder holder = getChildViewHolder(getChildAt(i));
            if (!(holder instanceof AAH_CustomViewHolder)) {
                continue;
            }
            AAH_CustomViewHolder card = (AAH_CustomViewHolder) holder;
            String video = card.getVideoUrl();
            boolean playable = video != null && (!checkForMp4 || video.endsWith(".mp4"));
            if (playable && !(playOnlyFirstVideo && played)) {
                card.playVideo();
                played = true;
            } else {
                card.pauseVideo();
            }
        }
    }
}
