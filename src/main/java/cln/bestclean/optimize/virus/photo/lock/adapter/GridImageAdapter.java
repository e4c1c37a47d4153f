/*
 * Feeds image paths to a GridView, reusing cell views through a GridItemViewHolder stored as each
 * view's tag. The constructor sets selectMode true and nothing here changes it, so every tap
 * toggles a cell's selection and checkbox. Selection lives in selectedItems keyed by position, is
 * reapplied on each getView so recycled cells show the right state, and is read with
 * getSelectedPositions or changed in bulk with selectAllItems and clearSelection.
 */
package cln.bestclean.optimize.virus.photo.lock.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cln.bestclean.optimize.virus.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GridImageAdapter extends BaseAdapter {

    /**
     * Cached as the convertView tag so a reused cell skips the findViewById lookups.
     */
    public static class GridItemViewHolder {
        public ImageView image;
        public ImageView checkbox;
    }


    protected LayoutInflater inflater;
    private List<String> items;
    private Activity activity;

    private GridView gridView;

    private HashMap<Integer, Boolean> selectedItems = new HashMap<>();
    private boolean selectMode;

    public GridImageAdapter(Activity activity, List<String> items, GridView gridView) {

        this.items = items;
        this.activity = activity;
        this.gridView = gridView;
        this.inflater = LayoutInflater.from(this.activity);
        this.selectMode = true;
    }

    @Override
    public int getCount() {
        // A null list counts as empty here; the other methods assume items is non-null.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // "ad" maps to 0, every other path to 1.
        return "ad".equals(items.get(position)) ? 0 : 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final String item = items.get(position);
        final GridItemViewHolder viewHolder;

        // A null convertView means no cell to reuse, so one is inflated and its holder attached;
        // otherwise the stored holder is fetched.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.grid_child_item, null);

            viewHolder = new GridItemViewHolder();
            viewHolder.image = convertView.findViewById(R.id.child_image);
            viewHolder.checkbox = convertView.findViewById(R.id.child_checkbox);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GridItemViewHolder) convertView.getTag();
        }

        viewHolder.image.setTag(R.id.imagelock_childe_adapter_image_view_id, item);

        // The same lock_white drawable shows while loading and when loading fails.
        Glide.with(activity)
                .load(item)
                .placeholder(R.drawable.lock_white)
                .error(R.drawable.lock_white)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(viewHolder.image);

        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectMode) {
                    boolean selected = !v.isSelected();
                    v.setSelected(selected);
                    if (selected)
                        viewHolder.checkbox.setVisibility(View.VISIBLE);
                    else
                        viewHolder.checkbox.setVisibility(View.INVISIBLE);
                    // Recorded under the position of this getView call, captured as final.
                    selectedItems.put(position, selected);
                }
            }
        });

        // Recycled cells carry the previous item's state, so the stored selection is applied
        // again, false when the position has no entry.
        viewHolder.image.setSelected(selectedItems.containsKey(position) ? selectedItems.get(position) : false);

        if (viewHolder.image.isSelected())
            viewHolder.checkbox.setVisibility(View.VISIBLE);
        else
            viewHolder.checkbox.setVisibility(View.INVISIBLE);

        return convertView;
    }

    /**
     * Only keys whose value is true are returned, in HashMap iteration order.
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> results = new ArrayList<Integer>();
        for (Map.Entry<Integer, Boolean> entry : selectedItems.entrySet()) {
            if (entry.getValue()) {
                results.add(entry.getKey());
            }
        }

        return results;
    }

    public HashMap<Integer, Boolean> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Every non-"ad" index is marked; [ad, p, q] marks 1 and 2. The grid is not refreshed here.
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
}
