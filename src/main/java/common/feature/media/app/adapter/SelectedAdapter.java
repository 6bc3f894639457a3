/*
 * Shows one cell per entry of the slot list, numbered from 1, with the photo picked for that
 * position and a delete button only where a photo is set. Picked photos live in a map keyed by
 * adapter position, apart from the slot list. So setSource and a delete click change only the map
 * and redraw that one cell. A delete clears the cell first and then tells the listener, passing
 * the position read at click time.
 */
package common.feature.media.app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvevex.model.mini.bean.VideoBean;
import com.wedding.e1464.t3vmstudio.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A cell per template slot: its number, or the photo picked for it with a delete button.
 */
public class SelectedAdapter extends RecyclerView.Adapter<SelectedAdapter.ViewHolder> {
    private static final int THUMB_SIZE = 160;
    private final Context context;
    private final List<VideoBean> slots;
    /**
     * Picked photo per position; a position with no entry shows as an empty numbered cell.
     */
    private final Map<Integer, Uri> sources = new HashMap<>();
    private OnItemDeleteListener onItemDeleteListener;

    public SelectedAdapter(Context context, List<VideoBean> slots) {
        this.context = context;
        this.slots = slots;
    }

    public void setOnItemDeleteListener(OnItemDeleteListener listener) {
        onItemDeleteListener = listener;
    }

    /** Shows the photo picked for the slot. */
    public void setSource(int index, Uri uri) {
        // A second Uri at the same index replaces the first.
        sources.put(index, uri);
        notifyItemChanged(index);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_selected, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Uri uri = sources.get(position);
        holder.index.setText(String.valueOf(position + 1));
        // Setting null clears any image a recycled holder may still show from an earlier slot.
        holder.image.setImageBitmap(uri == null ? null : GalleryAdapter.loadThumbnail(context, uri, THUMB_SIZE));
        holder.delete.setVisibility(uri == null ? View.GONE : View.VISIBLE);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time rather than taken from the bound position, because inserts or
                // moves since binding can shift it; NO_POSITION means the holder is no longer laid
                // out.
                int at = holder.getAdapterPosition();
                if (at == RecyclerView.NO_POSITION) return;
                // The map entry goes before the callback, so a listener that reads this adapter
                // already sees the slot as empty.
                sources.remove(at);
                notifyItemChanged(at);
                if (onItemDeleteListener != null) {
                    onItemDeleteListener.onItemDelete(holder, at);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return slots.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView index;
        final ImageView image;
        final View delete;

        ViewHolder(View itemView) {
            super(itemView);
            index = itemView.findViewById(R.id.selected_index);
            image = itemView.findViewById(R.id.selected_image);
            delete = itemView.findViewById(R.id.selected_delete);
        }
    }

    public interface OnItemDeleteListener {
        void onItemDelete(RecyclerView.ViewHolder viewHolder, int position);
    }
}
