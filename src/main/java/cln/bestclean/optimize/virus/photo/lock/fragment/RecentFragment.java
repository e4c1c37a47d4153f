/*
 * Holds a RecentAdapter over MediaFiles' recent image paths and reloads it on refresh. Hiding
 * turns the selected positions into paths, lets MediaFiles move them, and updates the grid from
 * what MediaFiles reports back.
 */
package cln.bestclean.optimize.virus.photo.lock.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.photo.lock.activity.PhotoVaultActivity;
import cln.bestclean.optimize.virus.photo.lock.adapter.RecentAdapter;
import cln.bestclean.optimize.virus.photo.lock.util.MediaFiles;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos of the last 7 days from the media store. Taps select; the hide button moves the
 * selected photos into the vault and tells the vault tab to refresh (message 1).
 */
public class RecentFragment extends Fragment {
    private RecentAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.imagelock_fragment_recent, container, false);
        RecyclerView list = (RecyclerView) root.findViewById(R.id.imagelock_list);
        list.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        adapter = new RecentAdapter(this, MediaFiles.getRecentImagePaths(getActivity()));
        list.setAdapter(adapter);
        root.findViewById(R.id.imagelock_hide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSelected();
            }
        });
        return root;
    }

    private void hideSelected() {
        List<String> selected = new ArrayList<>();
        for (int position : adapter.getSelectedPositions()) {
            // Skips positions past the end of the current list, which a selection kept across a
            // shorter reload could hold.
            if (position < adapter.getItemCount()) {
                selected.add(adapter.getItems().get(position));
            }
        }
        if (selected.isEmpty()) {
            // With nothing selected, no files are touched and no message is sent.
            return;
        }
        List<String> hidden = MediaFiles.hideFiles(getActivity(), selected);
        // Uses the list that hideFiles returns, so photos that failed to hide stay listed.
        adapter.removeItems(hidden);
        adapter.clearSelection();
        adapter.notifyDataSetChanged();
        // Also checks the host type, because the handler belongs only to PhotoVaultActivity.
        if (!hidden.isEmpty() && getActivity() instanceof PhotoVaultActivity) {
            ((PhotoVaultActivity) getActivity()).handler.sendEmptyMessage(1);
        }
    }

    public void refresh() {
        // No adapter exists before onCreateView, and there is no activity once the fragment is
        // detached.
        if (adapter == null || getActivity() == null) {
            return;
        }
        adapter.setItems(MediaFiles.getRecentImagePaths(getActivity()));
        adapter.clearSelection();
        adapter.notifyDataSetChanged();
    }
}
