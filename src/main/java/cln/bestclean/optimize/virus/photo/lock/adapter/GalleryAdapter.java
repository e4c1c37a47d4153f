/*
 * Binds image paths to a RecyclerView grid inside a HomeFragment, loading each with Glide. A tap
 * has two behaviours chosen by selectMode, which starts false. In select mode it toggles the
 * tile's selected state and checkbox and records the result under its position in selectedItems.
 * Otherwise it opens ShowImageActivity on the whole list with request code 111, so the result
 * comes back to the fragment. Selection is keyed by list position, and setItems, removeItem and
 * removeItems change the list without touching selectedItems or notifying the RecyclerView,
 * leaving both to the caller.
 */
package cln.bestclean.optimize.virus.photo.lock.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.photo.lock.activity.ShowImageActivity;
import cln.bestclean.optimize.virus.photo.lock.fragment.HomeFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryItemViewHolder> {

    private HomeFragment fragment;
    private List<String> items;
    private LayoutInflater inflater;

    /**
     * Maps position to selected state; toggling off stores false rather than removing the key,
     * which is why getSelectedPositions filters on the value.
     */
    private HashMap<Integer, Boolean> selectedItems = new HashMap<Integer, Boolean>();
    private boolean selectMode;

    @Override
    public void onBindViewHolder(GalleryItemViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    @Override
    public GalleryItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public GalleryAdapter(HomeFragment fragment, List<String> items) {

        this.fragment = fragment;
        // The inflater comes from the fragment's activity, so the fragment must be attached when
        // the adapter is built; a null activity makes LayoutInflater.from throw.
        this.inflater = LayoutInflater.from(this.fragment.getActivity());
        this.items = items;
    }

    public GalleryItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates the same layout.
        return new GalleryItemViewHolder(this.inflater.inflate(R.layout.item_gallery_normal, parent, false), viewType);
    }


    @Override
    public int getItemViewType(int position) {

        String type = items.get(position);

        // "ad" maps to 1, "admob" to 2, any other path to 0.
        return (type.equals("ad") ? 1 : (type.equals("admob")) ? 2 : 0);

    }

    public void setItems(List<String> items) {

        this.items = items;
    }

    /**
     * Removes only the first equal entry and returns its former index, or -1 when absent. Example:
     * [x, y, z] with "y" returns 1 and leaves [x, z].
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

    /**
     * Each path is removed on its own pass; paths not in the list are skipped.
     */
    public void removeItems(List<String> paths) {

        for (String path : paths) {
            removeItem(path);
        }
    }

    public void bindItemViewHolder(final GalleryItemViewHolder holder, final int position) {
        this.getItemViewType(position);
        final String itemPath = this.items.get(position);
        // The click handler reads the path back from this tag when it opens the viewer.
        holder.image.setTag(R.id.imagelock_childe_adapter_image_view_id, itemPath);

        // skipMemoryCache makes every bind load again rather than reuse a bitmap held in memory,
        // while ALL keeps both source and result on disk.
        Glide.with(fragment)
                .load(itemPath)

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
                    // position is the value captured when this holder was bound, so the entry goes
                    // under that index.
                    selectedItems.put(position, selected);
                } else {
                    Context context = v.getContext();
                    Intent intent = new Intent(context, ShowImageActivity.class);
                    Bundle extras = new Bundle();

                    // The cast requires items to be an ArrayList; any other List type throws
                    // ClassCastException. The list goes over with any "ad"/"admob" entries, which
                    // ShowImageActivity removes.
                    extras.putStringArrayList("entities", (ArrayList<String>) items);
                    extras.putString("entity", (String) v.getTag(R.id.imagelock_childe_adapter_image_view_id));

                    intent.putExtras(extras);
                    // Started through the fragment so the fragment's onActivityResult receives the
                    // result under request code 111.
                    fragment.startActivityForResult(intent, 111);

                }
            }
        });
        // Holders are recycled, so the selection is reapplied on each bind; otherwise a reused
        // tile would keep the previous item's checkmark.
        holder.image.setSelected(selectedItems.containsKey(position) ? selectedItems.get(position) : false);

        if (holder.image.isSelected())
            holder.checkbox.setVisibility(View.VISIBLE);
        else
            holder.checkbox.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Collects the keys whose value is true; the order follows HashMap iteration, not list order.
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
     * A path not in the list gives indexOf -1, and key -1 is stored as selected.
     */
    public void selectItem(String itemEntity) {
        selectedItems.put(items.indexOf(itemEntity), true);
    }

    /**
     * Returns the live map, so changes by the caller affect this adapter.
     */
    public HashMap<Integer, Boolean> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Marks every index except "ad" entries; [p, ad, q] marks 0 and 2. Refreshing the views is
     * left to the caller.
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

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    class GalleryItemViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public ImageView checkbox;

        public GalleryItemViewHolder(View itemView, int viewType) {
            super(itemView);

            image = itemView.findViewById(R.id.child_image);
            checkbox = itemView.findViewById(R.id.child_checkbox);
        }
    }

    public List<String> getItems() {
        return items;
    }
}
