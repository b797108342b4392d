/*
 * Binds each AppItem to an item_app card, showing its name and its icon resource. Each card
 * reports clicks through AppClickListener with the card's adapter position, and the host looks up
 * the item itself.
 */
package palmeiras.papeldeparede.vikkynsnorth.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import palmeiras.papeldeparede.vikkynsnorth.R;
import palmeiras.papeldeparede.vikkynsnorth.model.AppItem;

/**
 * Cards of store apps; a tap reports the card's position to the listener.
 */
public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.AppViewHolder> {
    /**
     * The list is used as given, without a copy. If the caller changes it, the adapter must be
     * notified before the next layout.
     */
    private List<AppItem> items;
    private AppClickListener listener;

    public AppsAdapter(List<AppItem> items, AppClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public interface AppClickListener {
        void onItemClick(int position);
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        holder.name.setText(items.get(position).getName());
        // getIcon must return a drawable resource id.
        holder.icon.setImageResource(items.get(position).getIcon());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        AppViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.app_icon);
            name = view.findViewById(R.id.app_name);
            // The click listener is set once per holder, and the position is read only at click
            // time, so it stays correct after the holder is rebound to another item.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is called without a null check. It receives whatever
                    // getAdapterPosition returns, which is RecyclerView.NO_POSITION (-1) when the
                    // holder has no current position.
                    listener.onItemClick(getAdapterPosition());
                }
            });
        }
    }
}
