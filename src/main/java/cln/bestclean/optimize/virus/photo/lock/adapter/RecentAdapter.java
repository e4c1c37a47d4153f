/*
 * RecyclerView adapter for the RecentFragment's image grid, shaped like GalleryAdapter but with
 * selectMode set true in its constructor and no way to change it here, so taps only toggle
 * selection and never open a viewer. Each bind loads the path with Glide, tags the view with it
 * and reapplies the stored selection. Selection is kept by position in selectedItems; removeItem
 * and removeItems edit the list only, leaving selection upkeep and notifications to the caller.
 */
package cln.bestclean.optimize.virus.photo.lock.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.photo.lock.fragment.RecentFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecentAdapter extends RecyclerView.Adapter<RecentAdapter.RecentItemViewHolder> {

    private RecentFragment fragment;
    private List<String> items;
    protected LayoutInflater inflater;

    /**
     * Position to selected state; untoggled positions stay as false entries, so callers filter by
     * value.
     */
    private HashMap<Integer, Boolean> selectedItems = new HashMap<>();
    private boolean selectMode;

    @Override
    public void onBindViewHolder(RecentItemViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    @Override
    public RecentItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public RecentAdapter(RecentFragment fragment, List<String> items) {

        this.fragment = fragment;
        this.items = items;
        // The fragment must be attached here, since its activity supplies the inflater.
        this.inflater = LayoutInflater.from(this.fragment.getActivity());
        this.selectMode = true;
    }

    public void setItems(List<String> items) {

        this.items = items;
    }

    public HashMap<Integer, Boolean> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Marks each index whose entry is not "ad"; with [a, ad, b] keys 0 and 2 become true.
     */
    public void selectAllItems() {
        for (int i = 0; i < items.size(); i++) {
            if (!"ad".equals(items.get(i))) {
                selectedItems.put(i, true);
            }
        }
    }

    public void clearSelection() {
        selectedItems.clear();
    }

    /**
     * Keys with value true, in HashMap iteration order rather than position order.
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> results = new ArrayList<>();
        for (Map.Entry<Integer, Boolean> entry : selectedItems.entrySet()) {
            if (entry.getValue()) {
                results.add(entry.getKey());
            }
        }

        return results;
    }

    /**
     * Drops only the first matching path and returns where it was, -1 if none matched; [p, q] with
     * "q" returns 1.
     */
    public int removeItem(String path) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(path)) {
                items.remove(i);
                return i;
            }
        }

        return -1;
    }

    public void removeItems(List<String> paths) {

        for (String path : paths) {
            removeItem(path);
        }
    }

    public RecentItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Uses the same cell layout as GridImageAdapter, so both expose child_image and
        // child_checkbox.
        return new RecentItemViewHolder(this.inflater.inflate(R.layout.grid_child_item, parent, false));
    }

    public void bindItemViewHolder(final RecentItemViewHolder holder, final int position) {

        final String itemEntity = this.items.get(position);

        // Stores the path on the image view, the same tag id the other adapters use.
        holder.image.setTag(R.id.imagelock_childe_adapter_image_view_id, itemEntity);

        // Bound to the fragment's lifecycle; the lock_white drawable covers loading and failure.
        Glide.with(fragment)
                .load(itemEntity)
                .placeholder(R.drawable.lock_white)
                .error(R.drawable.lock_white)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.image);

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectMode) {
                    boolean selected = !v.isSelected();
                    v.setSelected(selected);
                    if (selected)
                        holder.checkbox.setVisibility(View.VISIBLE);
                    else
                        holder.checkbox.setVisibility(View.INVISIBLE);
                    // The key is the position captured at bind time.
                    selectedItems.put(position, selected);
                }
            }
        });
        // Reapplied on every bind because holders are recycled across positions.
        holder.image.setSelected(selectedItems.containsKey(position) ? selectedItems.get(position) : false);

        if (holder.image.isSelected())
            holder.checkbox.setVisibility(View.VISIBLE);
        else
            holder.checkbox.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items instead of throwing.
        return items != null ? items.size() : 0;
    }

    class RecentItemViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public ImageView checkbox;

        public RecentItemViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.child_image);
            checkbox = itemView.findViewById(R.id.child_checkbox);
        }
    }

    public List<String> getItems() {
        return items;
    }
}
