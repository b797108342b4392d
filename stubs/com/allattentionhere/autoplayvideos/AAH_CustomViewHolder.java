/* Stand-in for the AutoplayVideos library (com.allattentionhere.autoplayvideos, not served): only the members the app calls. */
package com.allattentionhere.autoplayvideos;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

/** Holds a card's image and video addresses and plays the video in the card's AAH_VideoImage. */
public class AAH_CustomViewHolder extends RecyclerView.ViewHolder {
    private final AAH_VideoImage videoImage;
    private String imageUrl;
    private String videoUrl;
    private boolean looping;
    private boolean playing;

    public AAH_CustomViewHolder(View itemView) {
        super(itemView);
        videoImage = findVideoImage(itemView);
    }

    private static AAH_VideoImage findVideoImage(View view) {
        if (view instanceof AAH_VideoImage) {
            return (AAH_VideoImage) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                AAH_VideoImage found = findVideoImage(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public ImageView getAAH_ImageView() {
        return videoImage.getImageView();
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Starts the video over the thumbnail; a looping card starts again when it ends. */
    public void playVideo() {
        if (playing || videoUrl == null || videoImage == null) {
            return;
        }
        playing = true;
        videoImage.getVideoView().setVideoPath(videoUrl);
        videoImage.getVideoView().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (looping) {
                    videoImage.getVideoView().start();
                }
            }
        });
        videoImage.getVideoView().start();
        videoImage.getImageView().setVisibility(View.INVISIBLE);
    }

    public void pauseVideo() {
        if (playing) {
            playing = false;
            videoImage.getVideoView().pause();
            videoImage.getImageView().setVisibility(View.VISIBLE);
        }
    }
}
