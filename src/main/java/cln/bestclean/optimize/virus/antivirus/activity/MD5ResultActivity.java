package cln.bestclean.optimize.virus.antivirus.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.antivirus.entity.MD5Entity;
import cln.bestclean.optimize.virus.antivirus.entity.VirusResponse;
import cln.bestclean.optimize.virus.base.UnLockActivity;

import java.util.ArrayList;

/**
 * One app's report (extra "entity"): its icon and name, how many engines flagged it and each
 * engine's verdict. Uninstall hands the app to the system uninstaller; once the app is gone the
 * screen returns RESULT_OK, so the caller can drop the app from its list.
 */
public class MD5ResultActivity extends UnLockActivity implements View.OnClickListener {

    private static final int REQUEST_UNINSTALL = 1;

    private MD5Entity entity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_md5_result);
        entity = getIntent().getParcelableExtra("entity");
        if (entity == null || entity.getApplicationInfo() == null) {
            finish();
            return;
        }
        ApplicationInfo appInfo = entity.getApplicationInfo();
        PackageManager pm = getPackageManager();
        ((ImageView) findViewById(R.id.iv_icon)).setImageDrawable(pm.getApplicationIcon(appInfo));
        ((TextView) findViewById(R.id.tv_app_name)).setText(pm.getApplicationLabel(appInfo));

        final VirusResponse response = entity.getResponse();
        TextView result = (TextView) findViewById(R.id.tv_result);
        final ArrayList<String> engines = new ArrayList<>();
        if (response == null || response.getScans() == null) {
            result.setText(R.string.result_no_report);
        } else {
            engines.addAll(response.getScans().keySet());
            result.setText(getString(R.string.result_positives, response.getPositives(), engines.size()));
            result.setTextColor(getResources().getColor(response.getPositives() > 0 ? R.color.red : R.color.text_black));
        }
        ((ListView) findViewById(R.id.lv)).setAdapter(new ArrayAdapter<String>(this, R.layout.item_md5_result, R.id.tv_name, engines) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                String verdict = response.getScans().get(engines.get(position)).getResult();
                TextView resultView = (TextView) view.findViewById(R.id.tv_result);
                resultView.setText(verdict + "");
                resultView.setTextColor(getResources().getColor("safe".equals(verdict) ? R.color.text_black : R.color.red));
                return view;
            }
        });
        findViewById(R.id.bt_back).setOnClickListener(this);
        findViewById(R.id.uninstall_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                finish();
                break;
            case R.id.uninstall_btn:
                Intent uninstall = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + entity.getApplicationInfo().packageName));
                startActivityForResult(uninstall, REQUEST_UNINSTALL);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_UNINSTALL) {
            try {
                getPackageManager().getApplicationInfo(entity.getApplicationInfo().packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                // The app is gone.
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
