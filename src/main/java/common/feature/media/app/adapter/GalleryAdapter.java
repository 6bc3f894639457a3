/*
 * Adapts a list of photos to a grid. Each cell is set to the given height, and its thumbnail is
 * decoded from the photo's content URI on every bind. Selection is kept as a set of file paths, so
 * a mark follows the photo, not the cell. Clicks report the holder and its current position. The
 * caller then calls markSelected on that holder or clearSelected on the path.
 */
package common.feature.media.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvevex.model.mini.bean.MediaBean;
import com.wedding.e1464.t3vmstudio.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The grid of photos, square cells of the given size; a photo that a slot uses carries the
 * selected mark.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
    private final Context context;
    private final int cellSize;
    /**
     * Paths marked as chosen; a set, so marking one path twice keeps one entry.
     */
    private final Set<String> selectedPaths = new HashSet<>();
    private List<MediaBean> data;
    private OnImageClickListener onImageClickListener;

    public GalleryAdapter(Context context, List<MediaBean> data, int cellSize) {
        this.context = context;
        this.data = data;
        this.cellSize = cellSize;
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        onImageClickListener = listener;
    }

    /** Shows the given photos; the list is kept, not copied. */
    public void setData(List<MediaBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void markSelected(String path, ViewHolder holder) {
        // Only the clicked holder is updated, without a rebind; other holders pick the mark up
        // from the set when next bound.
        selectedPaths.add(path);
        holder.selectedMark.setVisibility(View.VISIBLE);
    }

    public void clearSelected(String path) {
        selectedPaths.remove(path);
        // A full rebind, since the holder showing this path is not known here.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_gallery, parent, false);
        // Only the height is forced here; the width comes from the item layout and the grid's
        // column width.
        view.getLayoutParams().height = cellSize;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        MediaBean bean = data.get(position);
        // Decoded in the calling thread on every bind, with no cache; a null result leaves the
        // cell blank.
        holder.image.setImageBitmap(loadThumbnail(context, bean.getContentUri(), cellSize));
        // Both branches are set because recycled holders may still show a previous photo's mark.
        holder.selectedMark.setVisibility(selectedPaths.contains(bean.getPath()) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind, so it stays
                // right after items move; NO_POSITION means the item is being removed.
                int at = holder.getAdapterPosition();
                if (onImageClickListener != null && at != RecyclerView.NO_POSITION) {
                    onImageClickListener.onImageClick(holder, at);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /** The photo decoded at a power-of-two fraction of its size, near the given size; null if unreadable. */
    static Bitmap loadThumbnail(Context context, Uri uri, int size) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass reads only the width and height, without allocating pixels.
            options.inJustDecodeBounds = true;
            // The stream is opened again for the second pass because the first decode has consumed
            // it.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            // Doubles the sample size while the shorter side would stay at least the target size.
            // For a 4000x3000 photo and size 300: 3000/2, 3000/4 and 3000/8 (375) pass, 3000/16
            // (187) fails, so the size is 8 and the result is 500x375.
            while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= size) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        /**
         * Public so the click listener's code can use it through the holder it receives.
         */
        public final View selectedMark;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.gallery_image);
            selectedMark = itemView.findViewById(R.id.gallery_mark);
        }
    }

    public interface OnImageClickListener {
        void onImageClick(ViewHolder holder, int position);
    }
}
