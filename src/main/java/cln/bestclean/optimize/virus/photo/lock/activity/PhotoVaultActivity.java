/*
 * Runs the photo vault screen: a toolbar with an up button over a tab strip and a ViewPager
 * holding two fragments, a HomeFragment at index 0 and a RecentFragment at index 1. onCreate looks
 * up the views, builds the fragment list and tab titles, then hands both to a ViewPagerAdapter, so
 * those steps must run in that order. The public fragments list and handler let other code ask a
 * page to refresh: message 1 refreshes the home page and message 2 the recent page. A new intent
 * marked from_new_photo refreshes the recent page, and any non-null new intent switches to the
 * second tab.
 */
package cln.bestclean.optimize.virus.photo.lock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import cln.bestclean.optimize.virus.AntiVirusApplication;
import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.base.LockActivity;
import cln.bestclean.optimize.virus.photo.lock.GalleryService;
import cln.bestclean.optimize.virus.photo.lock.adapter.ViewPagerAdapter;
import cln.bestclean.optimize.virus.photo.lock.fragment.HomeFragment;
import cln.bestclean.optimize.virus.photo.lock.fragment.RecentFragment;

import java.util.ArrayList;
import java.util.List;

public class PhotoVaultActivity extends LockActivity implements ViewPager.OnPageChangeListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    /**
     * Shared by reference with the ViewPagerAdapter and read by handler; index 0 must stay a
     * HomeFragment and index 1 a RecentFragment, or the casts in handleMessage throw
     * ClassCastException.
     */
    public List<Fragment> fragments = new ArrayList<>();
    private String[] tabTitles;
    private AppBarLayout appBarLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_vault);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.main_private_image);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        // setupViewPager reads viewPager, tabLayout, tabTitles and fragments, so the views and the
        // list must be filled before it runs or it meets nulls and empty pages.
        findViews();
        initFragments();
        setupViewPager();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returning false after finishing lets normal menu processing go on, so other handlers may
        // still see the event.
        return false;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the extra "from" with value from_new_photo triggers a refresh; other values or a
        // missing extra skip it.
        if (intent != null) {
            if (intent.hasExtra("from")) {
                String source = intent.getStringExtra("from");

                if ("from_new_photo".equals(source)) {

                    if (fragments != null) {
                        handler.sendEmptyMessage(2);
                    }
                }
            }
            // Runs for every non-null intent, with or without the extra, so the recent tab at
            // index 1 is always shown afterwards.
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Built without a Looper argument, so it binds to the thread that creates the activity (the
     * main thread) and refresh calls run on the UI thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Until initFragments has added both pages the list is empty, and any message is
            // dropped instead of failing on get(0) or get(1).
            if (fragments.size() == 2) {
                if (msg.what == 1) {

                    ((HomeFragment) fragments.get(0)).refresh();
                } else if (msg.what == 2) {

                    ((RecentFragment) fragments.get(1)).refresh();
                }
            }

        }
    };

    private void setupViewPager() {
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), tabTitles, fragments);
        viewPager.setAdapter(pagerAdapter);
        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // destroy the one the handler may refresh.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(this);
        // Tab labels come from the adapter's getPageTitle, that is, from tabTitles.
        tabLayout.setupWithViewPager(viewPager);
    }


    private void initFragments() {
        // The array needs at least two entries, one per fragment, or getPageTitle throws for the
        // missing position.
        tabTitles = getResources().getStringArray(R.array.imagelock_activity_tab_titles);
        HomeFragment f1 = new HomeFragment();
        Bundle b1 = new Bundle();
        // Each fragment gets a "flag" argument equal to its page index: 0 here, 1 for the recent
        // page.
        b1.putInt("flag", 0);
        f1.setArguments(b1);
        RecentFragment f2 = new RecentFragment();
        Bundle b2 = new Bundle();
        b2.putInt("flag", 1);
        f2.setArguments(b2);
        fragments.add(0, f1);
        fragments.add(1, f2);
    }


    private void findViews() {
        appBarLayout = (AppBarLayout) findViewById(R.id.id_appbarlayout);
        tabLayout = (TabLayout) findViewById(R.id.id_tablayout);
        viewPager = (ViewPager) findViewById(R.id.id_viewpager);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called on every onStart, not once in onCreate, so each return to this screen sends
        // another start request; an already running service receives onStartCommand again.
        startService(new Intent(this, GalleryService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the application-wide static flag each time this screen comes to the front.
        AntiVirusApplication.isGalleryDialogSuppressed = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int position) {

        // Either page expands the app bar with animation, so a collapsed toolbar reappears after a
        // tab switch.
        if (position == 1) {
            appBarLayout.setExpanded(true, true);
        } else {
            appBarLayout.setExpanded(true, true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
