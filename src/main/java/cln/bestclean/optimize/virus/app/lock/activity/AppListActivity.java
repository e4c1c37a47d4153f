package cln.bestclean.optimize.virus.app.lock.activity;

import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.app.lock.core.LockSettings;
import cln.bestclean.optimize.virus.base.LockActivity;
import cln.bestclean.optimize.virus.startup.ServiceStarter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The launchable apps, each with a lock toggle. Locking an app turns the lock on and starts it;
 * the menu changes the password. Reloads on the local broadcast "AppListActivity.need_refresh".
 */
public class AppListActivity extends LockActivity {
    private static final String ACTION_REFRESH = AppListActivity.class.getSimpleName() + ".need_refresh";

    private final List<ResolveInfo> apps = new ArrayList<ResolveInfo>();
    private AppAdapter adapter;

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadApps();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.applock_main_title_apps);
        setSupportActionBar(toolbar);
        adapter = new AppAdapter();
        ((ListView) findViewById(R.id.app_list)).setAdapter(adapter);
        loadApps();
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter(ACTION_REFRESH));
    }

    @Override
    protected void onStart() {
        super.onStart();
        ServiceStarter.startLockServices(this);
    }

    private void loadApps() {
        final PackageManager pm = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        apps.clear();
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            if (!info.activityInfo.packageName.equals(getPackageName())) {
                apps.add(info);
            }
        }
        Collections.sort(apps, new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo a, ResolveInfo b) {
                return String.valueOf(a.loadLabel(pm)).compareToIgnoreCase(String.valueOf(b.loadLabel(pm)));
            }
        });
        adapter.notifyDataSetChanged();
    }

    private void setLocked(String packageName, boolean locked) {
        LockSettings settings = LockSettings.getInstance(this);
        settings.setAppLocked(packageName, locked);
        if (locked) {
            settings.setLockEnabled(true);
            settings.setDetectorAllowed(true);
            settings.setNotificationEnabled(true);
            ServiceStarter.startLockServices(this);
            if (!hasUsageAccess()) {
                // The detector sees other apps only through usage events.
                startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
            }
        }
    }

    private boolean hasUsageAccess() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), getPackageName())
                == AppOpsManager.MODE_ALLOWED;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.applock_change_password, Menu.NONE, R.string.applock_change_password);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.applock_change_password) {
            startActivity(new Intent(this, ThreeStepWizardActivity.class).putExtra(
                    getString(R.string.applock_wizard_type),
                    getResources().getInteger(R.integer.applock_change_password_wizard)));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    private class AppAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public ResolveInfo getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_lock, parent, false);
            }
            PackageManager pm = getPackageManager();
            final String packageName = getItem(position).activityInfo.packageName;
            ((ImageView) convertView.findViewById(R.id.app_icon)).setImageDrawable(getItem(position).loadIcon(pm));
            ((TextView) convertView.findViewById(R.id.app_name)).setText(getItem(position).loadLabel(pm));
            final CheckBox toggle = (CheckBox) convertView.findViewById(R.id.app_lock_toggle);
            toggle.setChecked(LockSettings.getInstance(AppListActivity.this).isAppLocked(packageName));
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setLocked(packageName, toggle.isChecked());
                }
            });
            return convertView;
        }
    }
}
