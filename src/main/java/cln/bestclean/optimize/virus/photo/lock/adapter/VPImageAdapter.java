/*
 * Supplies ViewPager pages for full-screen viewing, one per path in imagePaths, each an inflated
 * layout holding a zoomable PhotoView that Glide fills. The inflated layout is both the page view
 * and the key object returned from instantiateItem, which is why isViewFromObject compares by
 * identity and destroyItem removes the object directly.
 */
package cln.bestclean.optimize.virus.photo.lock.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cln.bestclean.optimize.virus.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;

public class VPImageAdapter extends PagerAdapter {

    private Activity activity;
    private List<String> imagePaths;
    private LayoutInflater inflater;
    private Map<String, String> cache = new HashMap<String, String>();

    public VPImageAdapter(Activity activity, List<String> imagePaths) {
        this.activity = activity;
        this.imagePaths = imagePaths;
        this.inflater = this.activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return this.imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RelativeLayout viewLayout = (RelativeLayout) inflater.inflate(R.layout.item_vp_activity_big_pic, container, false);

        PhotoView imgDisplay;

        imgDisplay = viewLayout.findViewById(R.id.pv_item_vp_activity_big_pic);


        // RESULT caches only the decoded, resized image on disk, not the source; skipMemoryCache
        // means each newly instantiated page loads again instead of reusing memory.
        Glide.with(activity)
                .load(this.imagePaths.get(position))
                .error(R.drawable.lock_white)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(imgDisplay);

        container.removeView(viewLayout);
        container.addView(viewLayout);
        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
