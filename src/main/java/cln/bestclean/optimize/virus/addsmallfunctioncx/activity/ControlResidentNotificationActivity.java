/*
 * Shows a small dialog-sized screen with one button that toggles the resident notification setting
 * stored through AntivirusPrefs. onCreate sizes the window, labels the button from the stored int
 * and wires the click. onClick reads the stored int again, writes a new int and boolean, logs the
 * choice to both trackers, starts DisplayNoticeService and closes the screen. The stored int is
 * the only value read back here: zero selects the turn_off label and the first branch, and any
 * other value selects turn_on and the second.
 */
package cln.bestclean.optimize.virus.addsmallfunctioncx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import cln.bestclean.optimize.virus.AntiVirusApplication;
import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.startup.AnalyticsTracker;
import cln.bestclean.optimize.virus.startup.EventLogger;
import cln.bestclean.optimize.virus.addsmallfunctioncx.notification.AntivirusPrefs;
import cln.bestclean.optimize.virus.addsmallfunctioncx.service.DisplayNoticeService;

public class ControlResidentNotificationActivity extends AppCompatActivity implements View.OnClickListener {



    private Button button;

    /**
     * Starts at 0 for each new instance, and the screen finishes after one click, so the first
     * branch normally stores 1 and the second stores 0.
     */
    private int clickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_resident_notification);



        adjustWindowSize();
        initButton();
        bindClickListener();
    }


    /**
     * Resizes the window to fractions of the default display; a 1080x1920 screen gives 864 wide
     * and 1094 high, since 1920 × 0.57 = 1094.4 and the int cast truncates it.
     */
    public void adjustWindowSize() {
        WindowManager windowManager = this.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = (int) (display.getHeight() * 0.57);   //高度设置为屏幕的0.57
        lp.width = (int) (display.getWidth() * 0.8);     //宽度设置为屏幕的0.8
        getWindow().setAttributes(lp);

    }

    /**
     * Overrides without calling super, so the base class's onAttachedToWindow work is skipped.
     */
    @Override
    public void onAttachedToWindow() {
    }

    private void initButton() {

        button = (Button) findViewById(R.id.bt_control_noti_activity);

         // show_equal_int defaults to 0 when it was never written, so a first launch shows
         // turn_off.
         int offCount = AntivirusPrefs.getShowEqualInt(this);

        if(offCount == 0){

            button.setText(getResources().getString(R.string.turn_off));

        }else{

            button.setText(getResources().getString(R.string.turn_on));

        }

    }

    private void bindClickListener() {

        button.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_control_noti_activity:
                // Reads the persisted value again instead of relying on the label, so the branch
                // matches what is stored at click time.
                int offCount = AntivirusPrefs.getShowEqualInt(this);
                if(offCount == 0){

                    EventLogger.getInstance(this).logEvent("弹出关闭常驻式标题栏，点击取消","residentcontrol ");
                    AnalyticsTracker.getInstance(this).logEvent("弹出关闭常驻式标题栏，点击取消","residentcontro");

                    clickCount ++ ;
                    AntivirusPrefs.setShowEqualInt(this,clickCount);
                    AntivirusPrefs.setShowEqualBoolean(this,false);

                    // Both branches start the same service; only the preferences written just
                    // before differ.
                    Intent startNotifyService = new Intent(this, DisplayNoticeService.class);
                    startService(startNotifyService);
                }else{

                    EventLogger.getInstance( AntiVirusApplication.appContext).logEvent("弹出打开常驻式标题栏，点击确定","residentcontrol ");
                    AnalyticsTracker.getInstance( AntiVirusApplication.appContext).logEvent("弹出打开常驻式标题栏，点击确定","residentcontrol");

                    clickCount = 0;
                    AntivirusPrefs.setShowEqualInt(this,clickCount);
                    AntivirusPrefs.setShowEqualBoolean(this,true);

                    Intent startNotifyService = new Intent(this, DisplayNoticeService.class);
                    startService(startNotifyService);
                }

                // Closes the screen after either branch, so each instance handles a single toggle.
                finish();

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
