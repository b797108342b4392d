/* Stand-in for the AutoplayVideos library (com.allattentionhere.autoplayvideos, not served): only the members the app calls. */
package com.allattentionhere.autoplayvideos;

import androidx.recyclerview.widget.RecyclerView;

public abstract class AAH_VideosAdapter extends RecyclerView.Adapter<AAH_CustomViewHolder> {
}
