/*
 * Shows a list of bitmaps as fixed-width cells in a RecyclerView; setData swaps in a new list and
 * redraws every cell.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The frame strip under a video: the frames side by side, seven filling the timeline (screen width
 * less 35dp at either end, as in AICutSizeActivity).
 */
public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.Holder> {

    public final Context context;
    /**
     * setData stores the caller's list itself rather than a copy, so later changes to that list
     * show at the next bind; it must not be null, since getItemCount calls size() on it.
     */
    public List<Bitmap> frames = new ArrayList<>();

    public ThumbnailAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Bitmap> list) {
        frames = list;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // On a 1080 px screen at density 3, 35dp is 105 px, so each cell is (1080 - 210) / 7 = 124
        // px; the integer division drops any remainder.
        int width = (ClipUtil.getScreenWidth(context) - 2 * ClipUtil.dp2px(context, 35f)) / 7;
        image.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        return new Holder(image);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ((ImageView) holder.itemView).setImageBitmap(frames.get(position));
    }

    @Override
    public int getItemCount() {
        return frames.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(ImageView itemView) {
            super(itemView);
        }
    }
}
