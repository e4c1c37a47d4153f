/*
 * Hosts two pages in a ViewPager with a TabLayout: page 0 is the block list in PrimaryFragment and
 * page 1 the block log in SocialFragment, each with its own tab title. The pager's adapter builds
 * the pages through the child fragment manager, and the tabs are linked to the pager through a
 * posted task.
 */
package cln.bestclean.optimize.virus.call.blacker.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cln.bestclean.optimize.virus.R;

public class TabFragment extends Fragment {

    /**
     * Static, so each onCreateView overwrites these with the views of the instance being created.
     */
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    /**
     * Page count returned by getCount; getItem and getPageTitle handle only positions 0 and 1 and
     * return null for any other.
     */
    public static int int_items = 2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the container is not used for the root view's layout
        // parameters.
        View view = inflater.inflate(R.layout.tab_layout, null);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // The child fragment manager makes the two pages nested fragments owned by this fragment.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Posted to the tab layout's message queue, so setupWithViewPager runs after onCreateView
        // has returned rather than during it.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });
        return view;

    }

    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        // makes the pager recreate its pages on adapter.notifyDataSetChanged();
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // A new page instance is built on each call.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new PrimaryFragment();
                    break;
                case 1:
                    fragment = new SocialFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return int_items;
        }

        /**
         * This method returns the title of the tab according to the position.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (position) {
                case 0:
                    title = "Block List";
                    break;
                case 1:
                    title = "Block Log";
                    break;
            }
            return title;
        }
    }
}
