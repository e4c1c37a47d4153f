/*
 * Shows the vault's hidden files in a three-column grid and keeps that list in step with two child
 * activities. After the gallery returns (REQUEST_ADD) the list reloads. The viewer (REQUEST_SHOW)
 * returns a path and an action, which are carried out here before the path leaves the adapter.
 * Changes that affect the recent photos are passed to the host activity's handler.
 */
package cln.bestclean.optimize.virus.photo.lock.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.photo.lock.activity.ImageGalleryActivity;
import cln.bestclean.optimize.virus.photo.lock.activity.PhotoVaultActivity;
import cln.bestclean.optimize.virus.photo.lock.adapter.GalleryAdapter;
import cln.bestclean.optimize.virus.photo.lock.util.MediaFiles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The vault tab: the hidden photos. A tap opens ShowImageActivity (request 111), whose delete or
 * unlock result is carried out here; the add button opens the albums to hide more photos.
 */
public class HomeFragment extends Fragment {
    private static final int REQUEST_ADD = 112;
    private static final int REQUEST_SHOW = 111;
    /**
     * Null until onCreateView runs; refresh and onActivityResult check for that.
     */
    private GalleryAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.imagelock_fragment_home, container, false);
        RecyclerView list = (RecyclerView) root.findViewById(R.id.imagelock_list);
        list.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        adapter = new GalleryAdapter(this, loadItems());
        list.setAdapter(adapter);
        root.findViewById(R.id.imagelock_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), ImageGalleryActivity.class), REQUEST_ADD);
            }
        });
        return root;
    }

    private List<String> loadItems() {
        // Copied into an ArrayList so the adapter holds a list it can change, whatever
        // listHiddenFiles returns.
        return new ArrayList<>(MediaFiles.listHiddenFiles(getActivity()));
    }

    public void refresh() {
        // Guards against a call before the view exists or after the fragment has left its
        // activity.
        if (adapter == null || getActivity() == null) {
            return;
        }
        adapter.setItems(loadItems());
        adapter.clearSelection();
        adapter.notifyDataSetChanged();
    }

    /** The vault's handler message 2: the Recent tab reloads. */
    private void refreshRecentTab() {
        if (getActivity() instanceof PhotoVaultActivity) {
            ((PhotoVaultActivity) getActivity()).handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result changes nothing, for both requests.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_ADD) {
            refresh();
            refreshRecentTab();
        } else if (requestCode == REQUEST_SHOW && data != null && adapter != null) {
            String path = data.getStringExtra("data");
            String action = data.getStringExtra("action");
            List<String> done = Collections.emptyList();
            if ("delete".equals(action)) {
                // The path is dropped from the list whatever deleteFiles does with it.
                MediaFiles.deleteFiles(Collections.singletonList(path));
                done = Collections.singletonList(path);
            } else if ("unlock".equals(action)) {
                // Only the paths that unhideFiles returns are removed, so a failed unlock keeps
                // the photo listed; the Recent tab reloads only when something came back.
                done = MediaFiles.unhideFiles(getActivity(), Collections.singletonList(path));
                if (!done.isEmpty()) {
                    refreshRecentTab();
                }
            }
            // An unknown action leaves done empty, so nothing is removed but the selection is
            // still cleared.
            adapter.removeItems(done);
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
    }
}
