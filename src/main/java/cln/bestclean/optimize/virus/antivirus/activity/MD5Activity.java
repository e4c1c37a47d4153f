/*
 * Scans the installed non-system apps one at a time. MD5LoadTask wraps them in MD5Entity rows for
 * MD5Adapter, and scanApp hashes each APK on a worker thread and posts to scanHandler on the main
 * thread. That handler requests a report from AntiVirusManager and, on a 100 or 200 message, marks
 * the row and calls scanApp for the next index. The shared scanIndex keeps the order, and the
 * cancelled flag ends the chain; it is set by the cancel and home buttons, by onDestroy and by
 * showScanResult. When the chain ends, showScanResult drops rows without a report, enables the
 * list and may open ScanResultActivity. Tapping a row opens MD5ResultActivity, and the manual
 * button hands a picked file path to MnualActivity.
 */
package cln.bestclean.optimize.virus.antivirus.activity;

import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.LruCache;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bestgo.adsplugin.ads.AdManager;

import cln.bestclean.optimize.virus.AntiVirusApplication;
import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.addsmallfunctioncx.notification.AntivirusPrefs;
import cln.bestclean.optimize.virus.activity.MainActivity;
import cln.bestclean.optimize.virus.addsmallfunctioncx.activity.ScanResultActivity;
import cln.bestclean.optimize.virus.addsmallfunctioncx.service.DisplayNoticeService;
import cln.bestclean.optimize.virus.antivirus.AntiVirusManager;
import cln.bestclean.optimize.virus.antivirus.Md5Utils;
import cln.bestclean.optimize.virus.antivirus.util.FileChooserUtils;
import cln.bestclean.optimize.virus.antivirus.entity.MD5Entity;
import cln.bestclean.optimize.virus.antivirus.entity.ScanState;
import cln.bestclean.optimize.virus.base.UnLockActivity;
import cln.bestclean.optimize.virus.clean.memory.view.ProgressBarCircularIndeterminate;
import cln.bestclean.optimize.virus.startup.AnalyticsTracker;
import cln.bestclean.optimize.virus.startup.CleanPrefs;
import cln.bestclean.optimize.virus.startup.DateFormatter;
import cln.bestclean.optimize.virus.startup.EventLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as click listener for the three buttons and as item listener for the list; onCreate
 * registers both.
 */
public class MD5Activity extends UnLockActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Loads the app list off the main thread, reaching the activity through the passed reference.
     * Its onPostExecute runs on the main thread, installs the adapter and starts the scan at row
     * 0.
     */
    public class MD5LoadTask extends AsyncTask<Void, Object, List<MD5Entity>> {

        private MD5Activity activity;

        public MD5LoadTask(MD5Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<MD5Entity> doInBackground(Void... params) {
            return buildEntities(params);
        }

        @Override
        protected void onPostExecute(List<MD5Entity> entities) {
            onEntitiesLoaded(entities);
        }

        /**
         * Wraps each user app in a new MD5Entity. An entity whose setup throws is skipped, so the
         * result can be shorter than the app list, and an empty app list gives an empty adapter.
         */
        protected List<MD5Entity> buildEntities(Void... params) {
            List<ApplicationInfo> userApps = activity.getUserApps(activity);
            List<MD5Entity> entities = new ArrayList<>();
            MD5Entity entity;
            for (ApplicationInfo info : userApps) {
                try {
                    entity = new MD5Entity();
                    entity.setApplicationInfo(info);
                    entities.add(entity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return entities;
        }

        /**
         * With an empty list, scanApp(0) finds no row and only stops the scan animation. The list
         * then stays disabled and the result panel hidden.
         */
        protected void onEntitiesLoaded(List<MD5Entity> entities) {
            activity.adapter = new MD5Adapter(activity, entities);
            activity.mLv.setAdapter(activity.adapter);
            scanApp(0);
        }
    }

    /**
     * Backs the list with the scan rows and loads app icons lazily. Loaded icons are kept in an
     * LRU cache keyed by package name.
     */
    class MD5Adapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private List<MD5Entity> entities;
        private LruCache<String, Drawable> iconCache;

        @Override
        public Object getItem(int position) {
            return getEntity(position);
        }

        public MD5Adapter(Context context, List<MD5Entity> entities) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.entities = entities;
            // sizeOf is not overridden, so LruCache counts each icon as 1 and this limit is a
            // number of icons. For example, a 256 MB heap gives 262144 KB / 4 = 65536 icons.
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            final int cacheSize = maxMemory / 4;
            iconCache = new LruCache<>(cacheSize);
        }

        @Override
        public int getCount() {
            return entities.size();
        }

        public List<MD5Entity> getEntities() {
            return entities;
        }

        /**
         * Returns null for a null or empty list and for any position at or past the end. The
         * handler and onItemClick rely on that null to do nothing for such positions.
         */
        public MD5Entity getEntity(int position) {
            return entities == null || entities.size() == 0 || entities.size() <= position ? null : entities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is offered. The holder then lives in
            // the view's tag, so later binds skip the findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_md5, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            MD5Entity entity = getEntity(position);
            holder = (ViewHolder) convertView.getTag();
            bindView(entity, holder);
            return convertView;
        }

        /**
         * Fills one row's icon, label and state image. The icon comes from the cache or from a
         * background load, and the state image follows the entity's ScanState.
         */
        private void bindView(MD5Entity entity, ViewHolder holder) {
            if (entity != null) {
                final ApplicationInfo appInfo = entity.getApplicationInfo();
                Drawable cachedIcon = iconCache.get(appInfo.packageName);
                final Resources resources = holder.icon.getResources();
                if (appInfo != null && cachedIcon != null) {
                    holder.icon.setImageDrawable(cachedIcon);
                } else {
                    // The launcher icon is a placeholder, so a recycled row does not keep the
                    // previous app's icon while the new one loads.
                    try {
                        holder.icon.setImageResource(R.mipmap.ic_launcher);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                    // The icon view's tag holds the loader last started for this row. Cancelling
                    // it means a late result cannot paint the old app's icon into the reused row,
                    // because a cancelled AsyncTask does not run onPostExecute.
                    final AsyncTask<String, ?, Drawable> task = (AsyncTask<String, ?, Drawable>) holder.icon.getTag();
                    if (task != null) {
                        task.cancel(true);
                    }
                    final AsyncTask<String, ?, Drawable> loader = new AsyncTask<String, Void, Drawable>() {

                        @Override
                        protected Drawable doInBackground(String... params) {
                            return loadIcon(params);
                        }

                        @Override
                        protected void onPostExecute(Drawable drawable) {
                            applyIcon(drawable);
                        }

                        protected Drawable loadIcon(String... params) {
                            if (params.length > 0) {
                                String packageName = params[0];
                                PackageManager pm = context.getPackageManager();
                                try {
                                    Drawable icon = pm.getApplicationIcon(packageName);
                                    if (icon instanceof BitmapDrawable) {
                                        Bitmap srcb = ((BitmapDrawable) icon).getBitmap();
                                        int width = srcb.getWidth();
                                        int height = srcb.getHeight();
                                        // 42 << 2 is 168, so an icon larger than 168 pixels on
                                        // either side is scaled to exactly 168 by 168. A 192x200
                                        // icon becomes 168x168, while a 144x144 icon is returned
                                        // unchanged, and non-bitmap drawables are never resized.
                                        int newWidth = 42 << 2;
                                        int newHeight = 42 << 2;
                                        if (width > newWidth || height > newHeight) {
                                            Bitmap newb = Bitmap.createScaledBitmap(srcb, newWidth, newHeight, true);
                                            icon = new BitmapDrawable(resources, newb);
                                        }
                                    }
                                    return icon;
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                } catch (OutOfMemoryError e) {
                                    e.printStackTrace();
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Reached after a missing package, out-of-memory or illegal-argument
                            // error, or when no package name is given. A null result leaves the
                            // placeholder in place and caches nothing.
                            return null;
                        }

                        // Runs on the main thread. Only a loaded icon is shown and cached, so the
                        // next bind of that package takes the cache path.
                        protected void applyIcon(Drawable icon) {
                            if (icon != null) {
                                holder.icon.setImageDrawable(icon);
                                iconCache.put(appInfo.packageName, icon);
                            }
                        }
                    };
                    // Storing the loader in the tag lets the next bind of this view cancel it.
                    holder.icon.setTag(loader);
                    try {
                        // The thread pool lets several icons load at once; if that call throws,
                        // execute is tried with the same package name.
                        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, appInfo.packageName);
                    } catch (Exception e) {
                        loader.execute(appInfo.packageName);
                        e.printStackTrace();
                    }
                }
                if (appInfo != null) {
                    PackageManager pm = context.getPackageManager();
                    ScanState state = entity.getScanState();
                    // SCAN_READY and SCAN_FAIL show a fixed image, and SCAN_ING hides the image
                    // and runs the spinner. SCAN_SUCCESS shows the malware image when the report
                    // counts any positives, cb_process_select when it counts none, and the fail
                    // image when no report is attached.
                    switch (state) {
                        case SCAN_READY:
                            holder.progress.setVisibility(View.GONE);
                            holder.progress.setRun(false);
                            holder.state.setVisibility(View.VISIBLE);
                            holder.state.setImageResource(R.drawable.ic_scan_ready);
                            break;
                        case SCAN_ING:
                            holder.state.setVisibility(View.GONE);
                            holder.progress.setVisibility(View.VISIBLE);
                            holder.progress.setRun(true);
                            break;
                        case SCAN_FAIL:
                            holder.state.setImageResource(R.drawable.ic_scan_fail);
                            holder.progress.setVisibility(View.GONE);
                            holder.progress.setRun(false);
                            holder.state.setVisibility(View.VISIBLE);
                            break;
                        case SCAN_SUCCESS:
                            holder.progress.setVisibility(View.GONE);
                            holder.progress.setRun(false);
                            holder.state.setVisibility(View.VISIBLE);
                            if (entity.getResponse() != null) {
                                if (entity.getResponse().getPositives() > 0) {
                                    holder.state.setImageResource(R.drawable.ic_antivirus);
                                } else {
                                    holder.state.setImageResource(R.drawable.cb_process_select);
                                }
                            } else {
                                holder.state.setImageResource(R.drawable.ic_scan_fail);
                            }
                            break;
                    }
                    holder.name.setText(pm.getApplicationLabel(appInfo));
                }
            }
        }

        /**
         * Holds the four child views of an item_md5 row, so bindView does not search the view tree
         * again.
         */
        protected class ViewHolder {
            private ImageView icon;
            private TextView name;
            private ImageView state;
            private ProgressBarCircularIndeterminate progress;

            public ViewHolder(View convertView) {
                icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                name = (TextView) convertView.findViewById(R.id.tv_app_name);
                state = (ImageView) convertView.findViewById(R.id.iv_scan_state);
                progress = (ProgressBarCircularIndeterminate) convertView.findViewById(R.id.pb);
            }
        }
    }

    /**
     * Rotates the scan line. It is kept so a restart or stop can cancel the running animation.
     */
    private ObjectAnimator scanAnimator;
    private MD5LoadTask loadTask;
    @Bind(R.id.iv_logo)
    ImageView mIvLogo;
    @Bind(R.id.lv)
    public ListView mLv;
    @Bind(R.id.bt_cancel)
    Button mBtCancel;
    @Bind(R.id.iv_scan_line)
    ImageView mIvScanLine;
    @Bind(R.id.rl_top)
    RelativeLayout mRlTop;
    @Bind(R.id.bt_out)
    Button mBtOut;
    @Bind(R.id.bt_manual)
    Button mBtManual;
    @Bind(R.id.ll_scan_result)
    LinearLayout mLlScanResult;
    @Bind(R.id.fl_bottom)
    FrameLayout mFlBottom;
    /**
     * Null until MD5LoadTask's onPostExecute sets it. scanApp and onItemClick check it first.
     */
    private MD5Adapter adapter;
    /**
     * The row currently being scanned. It is set from arg1 on each 111 message and advanced by one
     * after each 100 or 200 outcome, so rows are scanned in list order.
     */
    private int scanIndex = 0;
    /**
     * Once true, a 111 message only stops the animation and a 100 or 200 message returns early,
     * which ends the chain.
     */
    private boolean cancelled = false;
    /**
     * The row last opened in MD5ResultActivity. onActivityResult removes it from the list when
     * request 222 returns RESULT_OK.
     */
    private MD5Entity selectedEntity;
    /**
     * Written to the ONKEYDOWN preference on each onStart. The shown code never changes it from 0,
     * so onStart overwrites any 110 stored by onKeyDown.
     */
    private int keyDownCode = 0;
    /**
     * Set when any scanned row's report has positives. It decides whether showScanResult opens
     * ScanResultActivity and where the cancel button leads.
     */
    private boolean hasMalware;
    /**
     * Built without a Looper, so it runs on the thread that creates the activity, the main thread.
     * The worker thread in scanApp posts here so that adapter and view changes happen on that
     * thread. Codes: 111 means the hash for row arg1 is done, 100 or 200 is a scan outcome, and
     * 300 ends the scan.
     */
    private Handler scanHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 111) {
                scanIndex = msg.arg1;
                // && binds tighter than ||, so cancelled alone stops the animation even with a
                // null adapter. This branch never shows the result panel.
                if (adapter != null && scanIndex == adapter.getCount() || cancelled) {
                    stopScanAnimation();
                } else {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        // This handler is passed along with the entity. The 100/200 branch below
                        // reads the response from the entity at scanIndex.
                        AntiVirusManager.requestReport(MD5Activity.this, this, adapter.getEntity(scanIndex));
                        EventLogger.getInstance(MD5Activity.this).logEvent("APK扫描界面", "点击", "请求扫描");
                        AnalyticsTracker.getInstance(MD5Activity.this.getApplicationContext()).sendEvent("APK扫描界面", "点击", "请求扫描");
                    }
                }
            } else if (msg.what == 100 || msg.what == 200) {
                // An outcome that arrives after cancellation, or for an index past the list, is
                // dropped without advancing scanIndex.
                if (cancelled || adapter == null || adapter.getEntity(scanIndex) == null) {
                    return;
                }
                String resultString = "扫描成功";
                // 100, or a 200 without a report, marks the row SCAN_FAIL. Any other outcome marks it
                // SCAN_SUCCESS and sets hasMalware once any report has positives.
                if (msg.what == 100 || adapter.getEntity(scanIndex).getResponse() == null) {
                    EventLogger.getInstance(MD5Activity.this).logEvent("APK扫描界面", "点击", "扫描失败---网络问题");
                    AnalyticsTracker.getInstance(MD5Activity.this.getApplicationContext()).sendEvent("APK扫描界面", "点击", "扫描失败---网络问题");
                    adapter.getEntity(scanIndex).setScanState(ScanState.SCAN_FAIL);
                } else {
                    if (adapter != null) {
                        if (adapter.getEntity(scanIndex).getResponse().getPositives() > 0) {
                            hasMalware = true;
                            resultString = "扫描成功--有毒";
                        } else {
                            // The response code only picks the analytics label. Codes other than
                            // -1, 0, 1 and 3 keep the plain success label, and the row is marked
                            // SCAN_SUCCESS in every case.
                            switch (adapter.getEntity(scanIndex).getResponse().getResponse_code()) {
                                case -1:
                                    resultString = "扫描成功--无毒-出错";
                                    break;
                                case 0:
                                    resultString = "扫描成功--无毒-没有结果";
                                    break;
                                case 1:
                                    resultString = "扫描成功--无毒-已完成";
                                    break;
                                case 3:
                                    resultString = "扫描成功--无毒-部分扫描";
                                    break;
                            }
                        }
                        EventLogger.getInstance(MD5Activity.this).logEvent("APK扫描界面", "点击", resultString);
                        AnalyticsTracker.getInstance(MD5Activity.this.getApplicationContext()).sendEvent("APK扫描界面", "点击", resultString);
                        adapter.getEntity(scanIndex).setScanState(ScanState.SCAN_SUCCESS);
                    }
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    // Scrolls three rows ahead so upcoming rows stay visible, falling back to the
                    // current row near the end. With 10 rows and scanIndex 8, next is 11, so the
                    // list scrolls to 8.
                    int next = scanIndex + 3;
                    if (next >= adapter.getCount()) {
                        next = scanIndex;
                    }
                    mLv.smoothScrollToPosition(next);
                    // After the increment, reaching the count ends the scan. With 10 rows,
                    // finishing index 9 makes scanIndex 10 and shows the result; otherwise the
                    // next row's hash starts.
                    scanIndex++;
                    if (scanIndex == adapter.getCount() || cancelled) {
                        stopScanAnimation();
                        showScanResult();
                    } else {
                        scanApp(scanIndex);
                    }

                }
            } else if (msg.what == 300) {
                // A 300 message has no guard: it stops the animation and shows the result whatever
                // row is in progress.
                EventLogger.getInstance(MD5Activity.this).logEvent("APK扫描界面", "点击", "扫描取消");
                AnalyticsTracker.getInstance(MD5Activity.this.getApplicationContext()).sendEvent("APK扫描界面", "点击", "扫描取消");
                stopScanAnimation();
                showScanResult();
            }
        }

    };
    private String tag = "MD5Activity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_md5);
        ButterKnife.bind(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        startService(new Intent(this, DisplayNoticeService.class));
        AntivirusPrefs.setInt("Move_One_Open", AntiVirusApplication.appContext, 0);
        // The result panel stays hidden and the list ignores taps until showScanResult reverses
        // both.
        mLlScanResult.setVisibility(View.GONE);
        mLv.setEnabled(false);
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new MD5LoadTask(this);
        try {
            // The load task's onPostExecute starts the scan, so no scanning begins before the app
            // list exists.
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            loadTask.execute();
            e.printStackTrace();
        }
        CleanPrefs.setLastCleanTimeText(this, DateFormatter.formatDateTime(System.currentTimeMillis()));
        mBtCancel.setOnClickListener(this);
        mBtOut.setOnClickListener(this);
        mBtManual.setOnClickListener(this);
        mLv.setOnItemClickListener(this);
        CleanPrefs.setLastCleanTimeText(this, DateFormatter.formatDateTime(System.currentTimeMillis()));
        CleanPrefs.setLastCleanTimeLong(this, System.currentTimeMillis());
        AdManager.getInstance(getApplicationContext()).onScreenOpened();
        AnalyticsTracker.getInstance(getApplicationContext()).sendEvent("屏幕浏览", "扫描APK界面");
    }

    /***
     * Logs the click when the screen is opened from the two-days-without-scan notification.
     */
    public void trackNoVirusNotice() {
        // The extra defaults to 1, so only an intent that sets it to 11 is counted.
        if (getIntent().getIntExtra("dispaly_notication", 1) == 11) {
            EventLogger.getInstance(AntiVirusApplication.appContext).logEvent("两天没有杀毒的通知", "点击");
            AnalyticsTracker.getInstance(AntiVirusApplication.appContext).sendEvent("两天没有杀毒的通知", "点击");
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == android.R.id.home) {
            // Leaving cancels the scan as bt_cancel does, so a late reply opens no result screen.
            cancelled = true;
            AntiVirusManager.cancelReport(scanHandler);
            startActivity(new Intent(MD5Activity.this, MainActivity.class));
            finish();
            result = true;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 222 is the MD5ResultActivity started by onItemClick. RESULT_OK removes the
        // viewed row from the list and opens ScanResultActivity.
        if (requestCode == 222 && resultCode == RESULT_OK) {
            if (selectedEntity != null) {
                if (adapter != null) {
                    adapter.entities.remove(selectedEntity);
                    adapter.notifyDataSetChanged();
                    startActivity(new Intent(this, ScanResultActivity.class));
                }
            }
        } else if (requestCode == FILE_SELECT_CODE && resultCode == RESULT_OK && data != null) {
            // Request 333 comes from chooseApkFile. From KitKat on, FileChooserUtils resolves the
            // returned URI to a file path; older versions use the URI path directly.
            Uri uri = data.getData();
            final String path;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                path = FileChooserUtils.getPath(this, uri);
            } else {
                path = uri.getPath();
            }
            // A null path, or a path to no existing file, is only logged as a failed pick. Manual
            // scanning starts only for an existing file.
            if (path == null) {
                EventLogger.getInstance(this).logEvent("APK扫描界面", "点击", "获取文件失败");
                AnalyticsTracker.getInstance(MD5Activity.this.getApplicationContext()).sendEvent("APK扫描界面", "点击", "获取文件失败");
            } else {
                File file = new File(path);
                if (file != null && file.exists()) {
                    openManualScan(path);
                    EventLogger.getInstance(this).logEvent("APK扫描界面", "点击", "获取文件正确");
                    AnalyticsTracker.getInstance(MD5Activity.this.getApplicationContext()).sendEvent("APK扫描界面", "点击", "获取文件正确");
                } else {
                    EventLogger.getInstance(this).logEvent("APK扫描界面", "点击", "获取文件失败");
                    AnalyticsTracker.getInstance(MD5Activity.this.getApplicationContext()).sendEvent("APK扫描界面", "点击", "获取文件失败");
                }
            }
        }
    }

    /**
     * Passes the chosen file's path to MnualActivity under the path extra.
     */
    public void openManualScan(String path) {
        Intent intent = new Intent(MD5Activity.this, MnualActivity.class);
        intent.putExtra("path", path);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cancel:
                // The flag is set first so any reply still in flight is ignored, and then
                // AntiVirusManager is asked to cancel the report for this handler.
                cancelled = true;
                //取消请求
                AntiVirusManager.cancelReport(scanHandler);
                EventLogger.getInstance(MD5Activity.this.getApplicationContext()).logEvent("APK扫描界面", "点击", "取消");
                AnalyticsTracker.getInstance(MD5Activity.this.getApplicationContext()).sendEvent("APK扫描界面", "点击", "取消");
                // The activity is not finished here. With malware found it opens MainActivity,
                // otherwise ScanResultActivity.
                if (hasMalware) {
                    startActivity(new Intent(this, MainActivity.class));
                } else {
                    startActivity(new Intent(this, ScanResultActivity.class));
                }
                break;
            case R.id.bt_out:
                EventLogger.getInstance(this).logEvent("APK扫描界面", "点击", "退出");
                AnalyticsTracker.getInstance(MD5Activity.this.getApplicationContext()).sendEvent("APK扫描界面", "点击", "退出");
                startActivity(new Intent(MD5Activity.this, MainActivity.class));
                MD5Activity.this.finish();
                break;
            case R.id.bt_manual:
                // The chooser's result comes back through onActivityResult with FILE_SELECT_CODE.
                chooseApkFile();
                EventLogger.getInstance(this).logEvent("APK扫描界面", "点击", "选择文件");
                AnalyticsTracker.getInstance(MD5Activity.this.getApplicationContext()).sendEvent("APK扫描界面", "点击", "选择文件");
                break;
        }
    }

    /**
     * Request code that onActivityResult matches for the file picked through chooseApkFile.
     */
    private static final int FILE_SELECT_CODE = 333;

    public void chooseApkFile() {
        Intent intent = Intent.createChooser(FileChooserUtils.createGetContentIntent(), getString(R.string.chooser_title));
        // If no app can handle the chooser, the exception is swallowed and nothing opens.
        try {
            startActivityForResult(intent, FILE_SELECT_CODE);
        } catch (ActivityNotFoundException ex) {
            // No activity can handle the chooser intent
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter != null) {
            if (adapter.getCount() > 0) {
                // The list is enabled only by showScanResult, so taps arrive after the scan. A
                // position past the current list gives null and opens nothing.
                selectedEntity = adapter.getEntity(position);
                //确定是一个软件
                if (selectedEntity != null) {
                    EventLogger.getInstance(this).logEvent("APK扫描界面", "点击", "查看结果");
                    AnalyticsTracker.getInstance(MD5Activity.this.getApplicationContext()).sendEvent("APK扫描界面", "点击", "查看结果");
                    Intent intent = new Intent(MD5Activity.this, MD5ResultActivity.class);
                    intent.putExtra("entity", selectedEntity);
                    // Request 222 lets onActivityResult connect the reply to selectedEntity.
                    startActivityForResult(intent, 222);
                }
            }
        }
    }

    /**
     * Hashes the APK at sourceDir on a new thread so the UI stays responsive, then posts 111 with
     * the index. A hash that throws posts 100, so the row fails and the chain goes on; a null
     * entity starts nothing.
     */
    public void scanApp(int index) {
        // The condition groups as (adapter set and index below the count) or cancelled. An
        // out-of-range index then gets null from getEntity, and no thread starts.
        if (adapter != null && adapter.getCount() > index || cancelled) {
            final MD5Entity entity = adapter.getEntity(index);
            if (entity != null) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        //耗时操作
                        try {
                            // The hash and the SCAN_ING state are set on the worker thread. The
                            // 111 branch then refreshes the list on the main thread so the spinner
                            // shows.
                            String md5 = Md5Utils.computeFileMd5(new File(entity.getApplicationInfo().sourceDir));
                            entity.setMD5(md5);
                            entity.setScanState(ScanState.SCAN_ING);
                            Message msg = scanHandler.obtainMessage();
                            msg.what = 111;
                            msg.arg1 = index;
                            EventLogger.getInstance(MD5Activity.this).logEvent("APK扫描界面", "点击", "获取MD5");
                            scanHandler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            scanHandler.sendEmptyMessage(100);
                        }
                    }
                }.start();
            }
        } else {
            stopScanAnimation();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Writing keyDownCode (0) resets the ONKEYDOWN flag, so a 110 left by an earlier onKeyDown
        // no longer blocks the automatic result screen.
        AntivirusPrefs.setInt("ONKEYDOWN", this, keyDownCode);
        //统计进来的数
        trackNoVirusNotice();
        trackResidentNotice();
        // The scan line restarts on every onStart and onStop stops it, so it turns only while the
        // activity is visible.
        startScanAnimation();
    }

    private void trackResidentNotice() {
        // As with the other notice, only an extra set to 11 is counted, since the default is 1.
        if (getIntent().getIntExtra("long_dispaly_notication_md", 1) == 11) {
            EventLogger.getInstance(AntiVirusApplication.appContext).logEvent("常驻通知栏", "点击掃描");
            AnalyticsTracker.getInstance(AntiVirusApplication.appContext).sendEvent("常驻通知栏", "点击掃描");
        }
    }

    public void startScanAnimation() {
        if (scanAnimator != null) {
            scanAnimator.cancel();
        }
        mIvScanLine.setVisibility(View.VISIBLE);
        // The pivot comes from the md5_line_width and md5_line_height dimensions, so the line
        // turns around that point.
        mIvScanLine.setPivotX(getResources().getDimension(R.dimen.md5_line_width));
        mIvScanLine.setPivotY(getResources().getDimension(R.dimen.md5_line_height));
        // One full turn every 3000 ms, restarting until stopScanAnimation cancels it.
        scanAnimator = ObjectAnimator.ofFloat(mIvScanLine, "rotation", 0f, 360f);
        scanAnimator.setDuration(3000);
        scanAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        scanAnimator.setRepeatMode(ObjectAnimator.RESTART);
        scanAnimator.start();
    }

    /**
     * Called when the last row finishes or a 300 message arrives. It switches the screen from the
     * scanning view to the result view.
     */
    public void showScanResult() {
        mRlTop.setVisibility(View.GONE);
        mLlScanResult.setVisibility(View.VISIBLE);
        mBtCancel.setVisibility(View.GONE);
        int key = AntivirusPrefs.getInt("ONKEYDOWN", this);
        // ScanResultActivity opens automatically only when nothing was found, onKeyDown has not
        // stored 110 since the last onStart and no cancel click has opened it already.
        if (!hasMalware && key != 110 && !cancelled) {
            startActivity(new Intent(this, ScanResultActivity.class));
        }
        mLv.setEnabled(true);
        if (adapter != null&&adapter.getEntities()!=null) {
            // Rows whose entity has no report are removed through the iterator, which avoids a
            // ConcurrentModificationException. The list then shows only apps that have a result.
            Iterator<MD5Entity> it = adapter.getEntities().iterator();
            while (it.hasNext()) {
                MD5Entity entity = it.next();
                if (entity.getResponse() == null) {
                    it.remove();
                }
            }
            adapter.notifyDataSetChanged();
        }
        // Setting cancelled here makes any later 100 or 200 message return early without changing
        // the list.
        cancelled = true;
    }

    public void stopScanAnimation() {
        if (scanAnimator != null) {
            scanAnimator.cancel();
        }
        mIvScanLine.setVisibility(View.GONE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopScanAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.getInstance(getApplicationContext()).resume();
    }

    @Override
    protected void onPause() {
        AdManager.getInstance(getApplicationContext()).pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marks the scan cancelled so messages from threads still running stop the chain. Only the
        // load task is cancelled directly.
        cancelled = true;
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    /**
     * Keeps installed apps whose FLAG_SYSTEM bit is clear. If the package manager throws, the apps
     * gathered so far are returned, which may be none.
     */
    public List<ApplicationInfo> getUserApps(Context context) {
        List<ApplicationInfo> resultList = new ArrayList<>();
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                List<ApplicationInfo> packages = pm.getInstalledApplications(0);
                for (ApplicationInfo app : packages) {
                    if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        resultList.add(app);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resultList;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key, not only back, stores 110 so showScanResult skips the automatic result screen.
        // The method then opens MainActivity and finishes before passing the event on.
        AntivirusPrefs.setInt("ONKEYDOWN", this, 110);
        startActivity(new Intent(this, MainActivity.class));
        finish();
        return super.onKeyDown(keyCode, event);
    }
}
