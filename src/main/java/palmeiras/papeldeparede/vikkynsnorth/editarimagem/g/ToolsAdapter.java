/*
 * Feeds a RecyclerView of editing tools. The constructor fills a fixed list of rows, each pairing
 * a label, an icon resource and a Tool value, and rows are bound by position, so the list order is
 * the order shown. Clicking a row reports that row's Tool to the listener given at construction.
 */
package palmeiras.papeldeparede.vikkynsnorth.editarimagem.g;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import palmeiras.papeldeparede.vikkynsnorth.R;

public class ToolsAdapter extends RecyclerView.Adapter<ToolsAdapter.ToolViewHolder> {
    /**
     * Filled once in the constructor and never changed afterwards, so getItemCount stays at five.
     */
    private List<ToolItem> items = new ArrayList<>();
    private OnToolSelectedListener listener;

    public ToolsAdapter(OnToolSelectedListener listener) {
        this.listener = listener;

        // Five of the six Tool values get a row; FILTER has none, so it can never be reported from
        // this adapter.
        items.add(new ToolItem("Brush", R.drawable.ic_brush, Tool.BRUSH));
        items.add(new ToolItem("Text", R.drawable.ic_text, Tool.TEXT));
        items.add(new ToolItem("Eraser", R.drawable.ic_eraser, Tool.ERASER));
        items.add(new ToolItem("Emoji", R.drawable.ic_insert_emoticon, Tool.EMOJI));
        items.add(new ToolItem("Sticker", R.drawable.ic_sticker, Tool.STICKER));

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ToolViewHolder holder, int position) {
        ToolItem toolItem = items.get(position);
        holder.title.setText(toolItem.name);
        holder.icon.setImageResource(toolItem.iconRes);
    }

    @Override
    public ToolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false keeps the inflated row out of the parent, because RecyclerView attaches it
        // itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_editing_tools, parent, false);
        return (new ToolViewHolder(v));
    }

    public interface OnToolSelectedListener {
        void onToolSelected(Tool toolType);
    }

    class ToolItem {
        private String name;
        private int iconRes;
        private Tool tool;

        ToolItem(String name, int iconRes, Tool tool) {
            this.name = name;
            this.iconRes = iconRes;
            this.tool = tool;
        }
    }

    class ToolViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;

        ToolViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imgToolIcon);
            title = itemView.findViewById(R.id.txtTool);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's position at click time, so a recycled holder reports the
                    // tool of the row it currently shows.
                    listener.onToolSelected(items.get(getAdapterPosition()).tool);
                }
            });
        }
    }
}
