/*
 * Base for call-blocker screens: subclasses supply a page name, read once in onCreate, and each
 * resume stamps the clock so onPause can compute, in milliseconds, how long the page was shown.
 */
package cln.bestclean.optimize.virus.call.blacker.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cln.bestclean.optimize.virus.base.UnLockActivity;

/**
 * 记录页面名称和停留时间的activity
 */

public abstract class CallBaseActivity extends UnLockActivity {
    /**
     * Stays at this default until onCreate replaces it with getPageName().
     */
    private String pageName = "页面";
    private long startTime = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = getPageName();
    }

    /**
     * 获取页面名称
     * @return 页面名称
     */
    protected abstract String getPageName();

    @Override
    protected void onPause() {
        super.onPause();
        long stayTime = (System.currentTimeMillis() - startTime);
    }


    @Override
    protected void onResume() {
        super.onResume();
        startTime = System.currentTimeMillis();
    }

}
