/*
 * Backs a grid of image folders: each cell shows a folder's name with its count and a cover
 * thumbnail that Glide loads from the folder's cover path. The list given to the constructor is
 * read by position both for the count and for each cell. Recycled cells keep their child views in
 * a ViewHolder stored as the view tag, so the child views are looked up only once per inflated
 * cell.
 */
package cln.bestclean.optimize.virus.photo.lock.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cln.bestclean.optimize.virus.R;

import com.bumptech.glide.Glide;

import cln.bestclean.optimize.virus.photo.lock.model.ImageFolder;

import java.util.List;

public class GroupGridAdapter extends BaseAdapter {
    protected LayoutInflater inflater;
    private Activity activity;

    private List<ImageFolder> groups;
    private GridView gridView;

    public static class ViewHolder {
        public ImageView thumbnail;
        public TextView title;
    }

    @Override
    public int getCount() {
        // A null folder list is treated as empty, so the grid shows no cells instead of failing.
        return null != groups ? groups.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public GroupGridAdapter(Activity activity, List<ImageFolder> groups, GridView gridView) {
        this.activity = activity;
        this.groups = groups;
        this.gridView = gridView;
        inflater = LayoutInflater.from(this.activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ImageFolder imgGroupInfo = groups.get(position);
        final String cover = imgGroupInfo.getCoverPath();

        // A holder is created only with a newly inflated cell; a recycled convertView already
        // carries one in its tag from an earlier call.
        ViewHolder hold = null;
        if (convertView == null) {
            hold = new ViewHolder();
            convertView = inflater.inflate(R.layout.grid_group_item, null);
            hold.thumbnail = (ImageView) convertView.findViewById(R.id.group_image);
            hold.title = (TextView) convertView.findViewById(R.id.group_title);
            convertView.setTag(hold);
        } else {
            hold = (ViewHolder) convertView.getTag();
        }
        // For a folder named Camera with count 12, the title reads "Camera (12)".
        hold.title.setText(String.format("%s (%s)", imgGroupInfo.getName(), imgGroupInfo.getCount()));
        Glide.with(this.activity).load(cover).placeholder(R.drawable.lock_white).error(R.drawable.lock_white).into(hold.thumbnail);

        return convertView;
    }

}
