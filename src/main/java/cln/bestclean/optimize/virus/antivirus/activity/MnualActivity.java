/*
 * Scans one file, chosen by path, by requesting a scan report for its MD5 through AntiVirusManager
 * and listing the per-engine results. A worker thread hashes the file, then the main-thread
 * handler runs a message state machine: it requests the report by hash, uploads the file when no
 * report exists, retries a failed upload, and asks again after a pause. The handler, the cancelled
 * flag, retryCount and partial are shared between UI code and messages posted by worker threads.
 * Buttons cancel, retry, leave, or delete the file, and ResultAdapter shows the rows.
 */
package cln.bestclean.optimize.virus.antivirus.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.StringRes;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.antivirus.AntiVirusManager;
import cln.bestclean.optimize.virus.antivirus.Md5Utils;
import cln.bestclean.optimize.virus.antivirus.util.FileChooserUtils;
import cln.bestclean.optimize.virus.antivirus.entity.PostFileResponse;
import cln.bestclean.optimize.virus.antivirus.entity.Scans;
import cln.bestclean.optimize.virus.antivirus.entity.VirusResponse;
import cln.bestclean.optimize.virus.base.UnLockActivity;
import cln.bestclean.optimize.virus.clean.memory.view.ProgressBarCircularIndeterminate;
import cln.bestclean.optimize.virus.startup.AnalyticsTracker;
import cln.bestclean.optimize.virus.startup.EventLogger;
import cln.bestclean.optimize.virus.view.NumberProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 文件杀毒
 */
public class MnualActivity extends UnLockActivity implements View.OnClickListener {

    @Bind(R.id.tv_file)
    TextView mTvFile;
    @Bind(R.id.tv_state)
    TextView mTvState;
    @Bind(R.id.tv_tip)
    TextView mTvTip;
    @Bind(R.id.lv)
    ListView mLv;
    @Bind(R.id.tv_safe)
    TextView mTvSafe;
    @Bind(R.id.bt_cancel)
    Button mBtCancel;
    @Bind(R.id.bt_delete)
    Button mBtDelete;
    @Bind(R.id.fl_bottom)
    LinearLayout mFlBottom;
    @Bind(R.id.npb)
    NumberProgressBar mNpb;
    @Bind(R.id.pbci)
    ProgressBarCircularIndeterminate mPbci;
    @Bind(R.id.bt_back)
    Button mBtBack;
    @Bind(R.id.bt_try_again)
    Button mBtTryAgain;

    /**
     * Taken from the launching intent's "path" extra; it fills the file label and is used to build
     * file.
     */
    private String path;
    /**
     * MD5 of the file, written by the hashing thread before it posts 123 and read when the report
     * is requested.
     */
    private String fileHash;
    private File file;
    private PostFileResponse postFileResponse;
    /**
     * Counts uploads since the last startScan; each 456 adds one, and a 400 retries only while the
     * count is below 2. Example: the first upload sets it to 1; a failure retries and sets it to
     * 2; a second failure then shows the failure screen.
     */
    private int retryCount = 0;
    /**
     * Latest report taken from message 900; showScanResults reads its scans map and its positives
     * count.
     */
    private VirusResponse virusResponse;
    /**
     * Rows for the list, cleared and refilled for each report. ResultAdapter keeps a reference to
     * this same list.
     */
    private List<FileResult> results = new ArrayList<FileResult>();
    private ResultAdapter adapter;
    /**
     * Set on cancel, missing file, hashing failure or destroy; while true, the 123, 400, 456, 600,
     * 700 and 900 branches do nothing. startScan clears it.
     */
    private boolean cancelled = false;
    /**
     * Built on the main thread, so every message, even one posted from a worker thread, is handled
     * there; that is what lets each branch touch views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Of these codes, only 123, 456, 700 and 710 are posted from inside this class; the
            // rest come from outside it.
            switch (msg.what) {
                ///md5码已算出, 请求结果.
                case 123:
                    if (!cancelled) {
                        mTvState.setText(String.format(getString(R.string.file_state), getString(R.string.file_scan)));
                        mTvTip.setText(getString(R.string.upload_check_waiting));
                        showUploadingState();
                        mLv.setVisibility(View.GONE);
                        // The handler is passed along so the request can answer by message; the
                        // 900 branch is the one that reads a VirusResponse from msg.obj.
                        AntiVirusManager.requestReportByResource(handler, fileHash, mNpb);
                    }
                    break;
                ///上传失败.
                case 400:
                    if (!cancelled) {
                        if (retryCount < 2) {
                            ///自动重试.
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    SystemClock.sleep(1000);
                                    EventLogger.getInstance(MnualActivity.this).logEvent("文件扫描界面", "Handle", "文件上传失败---再尝试");
                                    AnalyticsTracker.getInstance(getApplicationContext()).logEvent("文件扫描界面", "Handle", "文件上传失败---再尝试");
                                    handler.sendEmptyMessage(456);
                                }
                            }.start();
                        } else {
                            ///重试次数达到2次, 显示失败.
                            EventLogger.getInstance(MnualActivity.this).logEvent("文件扫描界面", "Handle", "文件上传失败---取消");
                            AnalyticsTracker.getInstance(getApplicationContext()).logEvent("文件扫描界面", "Handle", "文件上传失败---取消");
                            showFailure(R.string.upload_it_fail);
                        }
                    }
                    break;
                ///文件不存在.
                case 410:
                    EventLogger.getInstance(MnualActivity.this).logEvent("文件扫描界面", "Handle", "文件不存在");
                    AnalyticsTracker.getInstance(getApplicationContext()).logEvent("文件扫描界面", "Handle", "文件不存在");
                    // Unlike the guarded branches, this one runs even after cancellation. It sets
                    // cancelled so pending upload or report messages are ignored, and it offers no
                    // retry.
                    cancelled = true;
                    showErrorNoRetry(R.string.file_no_find);
                    break;
                ///上传文件分析.
                case 456:
                    if (!cancelled) {
                        // Counted before uploading, so the 400 branch knows how many uploads have
                        // already been tried.
                        retryCount++;
                        mNpb.setProgress(0);
                        AntiVirusManager.uploadFileForScan(handler, file, mNpb);
                        mTvState.setText(String.format(getString(R.string.file_state), getString(R.string.file_upload)));
                        mTvTip.setText(getString(R.string.upload_check_waiting));
                        showUploadingState();
                        mLv.setVisibility(View.GONE);
                    }
                    break;
                case 500:
                case 800:
                    // Not guarded by cancelled, so a cancel always shows the failure state.
                    // msg.obj carries the action string: "finish" closes the activity, "again"
                    // rescans, and anything else, null included, stays on the failure screen.
                    showFailure(R.string.cancel_antivirus);
                    String action = (String) msg.obj;
                    cancelled = true;
                    EventLogger.getInstance(MnualActivity.this).logEvent("文件扫描界面", "Handle", "扫描取消");
                    AnalyticsTracker.getInstance(getApplicationContext()).logEvent("文件扫描界面", "Handle", "扫描取消");
                    if ("finish".equals(action)) {
                        finish();
                    } else if ("again".equals(action)) {
                        //重新扫描
                        startScan();
                    }
                    break;
                case 600:
                    if (!cancelled) {
                        EventLogger.getInstance(MnualActivity.this).logEvent("文件扫描界面", "Handle", "文件上传成功");
                        AnalyticsTracker.getInstance(getApplicationContext()).logEvent("文件扫描界面", "Handle", "文件上传成功");
                        mNpb.setProgress(99);

                        mTvState.setText(String.format(getString(R.string.file_state), getString(R.string.scan_file)));
                        postFileResponse = (PostFileResponse) msg.obj;
                        // Asks for the report two seconds later; sendEmptyMessage here resolves to
                        // this handler's own method, since Thread has none.
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                SystemClock.sleep(2000);
                                sendEmptyMessage(123);
                            }
                        }.start();
                    }
                    break;
                ///获取结果失败
                case 700:
                    if (!cancelled) {
                        EventLogger.getInstance(MnualActivity.this).logEvent("文件扫描界面", "Handle", "文件获取结果失败---取消");
                        AnalyticsTracker.getInstance(getApplicationContext()).logEvent("文件扫描界面", "Handle", "文件获取结果失败---取消");
                        showFailure(R.string.scan_it_fail);
                    }
                    break;
                case 710:
                    EventLogger.getInstance(MnualActivity.this).logEvent("文件扫描界面", "Handle", "值不正确");
                    AnalyticsTracker.getInstance(getApplicationContext()).logEvent("文件扫描界面", "Handle", "值不正确");
                    // Reached when hashing throws. It sets cancelled and leaves only Back and
                    // Delete.
                    cancelled = true;
                    showParseError(R.string.file_no_pars);
                    break;
                case 900:
                    if (!cancelled) {
                        virusResponse = (VirusResponse) msg.obj;
                        if (virusResponse == null) {
                            // A null report is handled the same way as the -1 error code.
                            handler.sendEmptyMessage(700);
                        } else {
                            // Codes other than -1, 0, 1 and 3 are ignored, so the screen stays as
                            // it was.
                            switch (virusResponse.getResponse_code()) {
                                ///-1: 错误.
                                case -1:
                                    handler.sendEmptyMessage(700);
                                    break;
                                ///0: 没有结果, 上传文件.
                                case 0:
                                    mNpb.setProgress(1);
                                    EventLogger.getInstance(MnualActivity.this).logEvent("文件扫描界面", "Handle", "文件获取结果成功---没有结果(post文件)");
                                    AnalyticsTracker.getInstance(getApplicationContext()).logEvent("文件扫描界面", "Handle", "文件获取结果成功---没有结果(post文件)");
                                    handler.sendEmptyMessage(456);
                                    break;
                                ///1: 存在，完成.
                                case 1:
                                    mNpb.setProgress(99);
                                    // partial tells showScanResults whether to poll again; code 1
                                    // means the report is complete, so it is false.
                                    partial = false;
                                    showScanResults();
                                    EventLogger.getInstance(MnualActivity.this).logEvent("文件扫描界面", "Handle", "文件获取结果成功---已完成");
                                    AnalyticsTracker.getInstance(getApplicationContext()).logEvent("文件扫描界面", "Handle", "文件获取结果成功---已完成");
                                    break;
                                ///3: 存在，完成一部分，未完成.
                                case 3:
                                    mNpb.setProgress(99);
                                    // Code 3 sets partial, so showScanResults may schedule another
                                    // request instead of finishing.
                                    partial = true;
                                    showScanResults();
                                    EventLogger.getInstance(MnualActivity.this).logEvent("文件扫描界面", "Handle", "文件获取结果成功---部分完成");
                                    AnalyticsTracker.getInstance(getApplicationContext()).logEvent("文件扫描界面", "Handle", "文件获取结果成功---部分完成");
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    boolean started = false;

    /**
     * Resets every per-scan flag and the views, then hashes the file off the main thread the same
     * way onStart does; this is the path Try again takes. A successful hash posts 123 and any
     * exception posts 710.
     */
    private void startScan() {

        started = false;
        cancelled = false;
        retryCount = 0;
        resetViews();

        if (!started) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        fileHash = Md5Utils.computeFileMd5(file);
                        handler.sendEmptyMessage(123);
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(710);
                    }
                }
            }.start();
            started = true;

        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mnual);
        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        // The intent must name an existing file in its "path" extra; otherwise the activity
        // returns RESULT_CANCELED and finishes.
        path = getIntent().getStringExtra("path");
        file = new File(path);
        if (TextUtils.isEmpty(path) || file == null || !file.exists()) {
            setResult(RESULT_CANCELED);
            finish();
        }

        // Runs before onStart begins hashing, so the uploading look and the button listeners are
        // in place first.
        resetViews();

        AnalyticsTracker.getInstance(getApplicationContext()).logScreen("屏幕浏览", "手动杀毒界面");
    }


    
    /**
     * Button set once results are shown or after an error that cannot be retried: Back and Delete
     * only.
     */
    private void showDeleteState() {
        mBtBack.setVisibility(View.VISIBLE);
        mBtTryAgain.setVisibility(View.GONE);
        mBtCancel.setVisibility(View.GONE);
        mBtDelete.setVisibility(View.VISIBLE);
    }

    /**
     * Button set after a failure the user may retry: Back and Try again only.
     */
    private void showRetryState() {
        mBtBack.setVisibility(View.VISIBLE);
        mBtTryAgain.setVisibility(View.VISIBLE);
        mBtCancel.setVisibility(View.GONE);
        mBtDelete.setVisibility(View.GONE);
    }

    /**
     * Button set while work is in flight: Cancel only.
     */
    private void showUploadingState() {
        mBtBack.setVisibility(View.GONE);
        mBtTryAgain.setVisibility(View.GONE);
        mBtCancel.setVisibility(View.VISIBLE);
        mBtDelete.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just closes the screen; onDestroy then marks the scan cancelled.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * Restores the in-progress look: progress at zero in R.color.pro, spinner and tip visible, and
     * only Cancel shown. The failure paths turn the bar red, so a rescan needs this to undo that.
     * The click listeners are set again on each call.
     */
    private void resetViews() {
        mTvFile.setText(String.format(getString(R.string.file_name), path));

        mTvState.setText(String.format(getString(R.string.file_state), "uploading"));
        mTvTip.setText(getString(R.string.upload_check_waiting));
        mTvTip.setVisibility(View.VISIBLE);
        mPbci.setVisibility(View.VISIBLE);

        mNpb.setProgress(0);
        mNpb.setProgressTextColor(getResources().getColor(R.color.pro));
        mNpb.setReachedBarColor(getResources().getColor(R.color.pro));

        mBtCancel.setOnClickListener(this);
        mBtDelete.setOnClickListener(this);
        mBtBack.setOnClickListener(this);
        mBtTryAgain.setOnClickListener(this);

        showUploadingState();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Hashing reads the whole file, so it runs off the UI thread. If it throws, 710 shows the
        // file as unreadable, as an empty hash does. It runs once; Try again hashes anew.
        if (!started) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        fileHash = Md5Utils.computeFileMd5(file);
                        handler.sendEmptyMessage(123);
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(710);
                    }
                }
            }.start();
            started = true;

        }
    }

    /**
     * For failures the user may retry. It turns the bar red and hides the tip, list, spinner and
     * safe label. showRetryState runs last, so its button set (Back and Try again) is what
     * remains.
     */
    private void showFailure(@StringRes int res) {

        mTvState.setText(String.format(getString(R.string.file_state), getString(res)));
        mTvTip.setVisibility(View.GONE);
        mLv.setVisibility(View.GONE);
        mPbci.setVisibility(View.GONE);
        mTvSafe.setVisibility(View.GONE);

        mNpb.setReachedBarColor(getResources().getColor(R.color.red));
        mNpb.setProgressTextColor(getResources().getColor(R.color.red));

        mBtDelete.setVisibility(View.VISIBLE);
        mBtCancel.setVisibility(View.GONE);

        showRetryState();

        Toast.makeText(this, getString(res), Toast.LENGTH_SHORT).show();
    }


    /**
     * For a missing file. It leaves the spinner and bar colors alone, shows Back, and shows Delete
     * but disables it.
     */
    private void showErrorNoRetry(@StringRes int res) {

        mTvState.setText(String.format(getString(R.string.file_state), getString(res)));
        mTvTip.setVisibility(View.GONE);
        mLv.setVisibility(View.GONE);
        mTvSafe.setVisibility(View.GONE);

        mBtCancel.setVisibility(View.GONE);
        mBtDelete.setVisibility(View.VISIBLE);
        mBtDelete.setEnabled(false);

        showDeleteState();

        Toast.makeText(this, getString(res), Toast.LENGTH_SHORT).show();
    }

    /**
     * For a file whose hash could not be computed. It shows Back and an enabled Delete and turns
     * the bar red.
     */
    private void showParseError(@StringRes int res) {
        mTvState.setText(String.format(getString(R.string.file_state), getString(res)));
        mTvTip.setVisibility(View.GONE);
        mLv.setVisibility(View.GONE);
        mTvSafe.setVisibility(View.GONE);

        mBtCancel.setVisibility(View.GONE);
        mBtDelete.setVisibility(View.VISIBLE);

        showDeleteState();

        mNpb.setReachedBarColor(getResources().getColor(R.color.red));
        mNpb.setProgressTextColor(getResources().getColor(R.color.red));

        Toast.makeText(this, getString(res), Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds one row per key in the report's scans map, in that HashMap's iteration order, which
     * is not fixed. It then either schedules another report request or shows the final list.
     */
    private void showScanResults() {
        mBtCancel.setEnabled(true);

        HashMap<String, Scans> responseScans = virusResponse.getScans();

        results.clear();
        for (String key : responseScans.keySet()) {
            FileResult res = new FileResult();
            res.name = key;
            res.result =responseScans.get(key).getResult();
            results.add(res);
        }

        mLv.setVisibility(View.VISIBLE);
        mTvSafe.setVisibility(View.GONE);

        // 部分完成且未检出威胁时, 稍后再次请求结果
        if (!cancelled && partial && virusResponse.getPositives() <= 0) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    partial = false;
                    SystemClock.sleep(2000);
                    handler.sendEmptyMessage(123);
                }
            }.start();

        } else {
            // Final display: progress reaches 100 and a new adapter is built over results each
            // time.
            mNpb.setProgress(100);
            mTvState.setText(String.format(getResources().getString(R.string.file_state), getString(R.string.scan_end)));
            mTvTip.setVisibility(View.VISIBLE);
            mBtCancel.setVisibility(View.GONE);
            mBtDelete.setVisibility(View.VISIBLE);

            adapter = new ResultAdapter(this, results);
            mLv.setAdapter(adapter);
            mPbci.setVisibility(View.GONE);

            showDeleteState();
        }
    }

    @Override
    protected void onDestroy() {
        // Marks the scan cancelled and drops queued messages, so anything worker threads post
        // later is ignored by the guarded branches.
        super.onDestroy();
        partial = false;
        cancelled = true;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * True while the latest report was code 3; showScanResults reads it to decide whether to poll
     * again.
     */
    private boolean partial = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cancel:
                // Cancel goes through AntiVirusManager with this handler. Back and Try again pass
                // "finish" or "again", the two strings the 500/800 branch acts on.
                AntiVirusManager.cancelScan(handler);
                break;

            case R.id.bt_back:
                AntiVirusManager.cancelScanAndNotify(handler, "finish");
                break;
            case R.id.bt_try_again:
                AntiVirusManager.cancelScanAndNotify(handler, "again");
                break;
            case R.id.bt_delete:

                // The screen closes only when the delete succeeds; on failure a toast is shown and
                // the screen stays open.
                if (FileChooserUtils.deleteFile(file)) {
                    Toast.makeText(this, getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(this, getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    /**
     * Shows the engine name and result for each row of the list it was given, recycling row views
     * through a ViewHolder kept in each view's tag.
     */
    public class ResultAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        private List<FileResult> items;

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public ResultAdapter(Context context, List<FileResult> items) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public FileResult getItemAt(int index) {
            return items.get(index);
        }

        @Override
        public long getItemId(int position) {
            // Row IDs are just list positions, so they stay the same for a position even when the
            // rows behind it change.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            // Only freshly inflated rows get a new ViewHolder; recycled rows reuse the one already
            // in their tag.
            if (view == null) {
                view = inflater.inflate(R.layout.item_md5_result, parent, false);
                ViewHolder viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            }

            // bind data
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            FileResult currentItem = getItemAt(position);
            bindView(currentItem, viewHolder);

            return view;
        }

        private void bindView(FileResult currentItem, ViewHolder viewHolder) {
            // Adding "" turns a null name or result into the text "null". Any result other than
            // exactly "safe", null included, is colored red.
            viewHolder.nameView.setText(currentItem.name + "");
            viewHolder.resultView.setText(currentItem.result + "");
            if ("safe".equals(currentItem.result)) {
                viewHolder.resultView.setTextColor(getResources().getColor(R.color.text_black));
            } else {
                viewHolder.resultView.setTextColor(getResources().getColor(R.color.red));
            }
        }

        protected class ViewHolder {
            private TextView nameView;
            private TextView resultView;


            public ViewHolder(View view) {
                nameView = (TextView) view.findViewById(R.id.tv_name);
                resultView = (TextView) view.findViewById(R.id.tv_result);
            }
        }
    }
    
    /**
     * One list row: an engine key from the scans map and that engine's result string.
     */
    class FileResult {
        String name;
        String result;
        
    }
}
