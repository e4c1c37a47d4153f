/*
 * Shows a splash screen, then opens MainActivity. The first check runs after 1000 ms and repeats
 * every 200 ms until a_2's a(0) returns true or the time elapsed since startTime reaches
 * config.m.i. onDestroy drops any queued check.
 */
package cln.bestclean.optimize.virus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.startup.AnalyticsTracker;
import cln.bestclean.optimize.virus.base.UnLockActivity;

import com.bestgo.adsplugin.ads.a_2;
import com.bestgo.adsplugin.ads.b_2;

public class WelcomeActivity extends UnLockActivity {

  /**
   * Set in onCreate; each poll measures elapsed time from it.
   */
  long startTime;
  Handler handler = new Handler(){
    @Override
    public void handleMessage(Message msg) {
      if(msg.what == 1000){
        // Goes to the main screen as soon as a(0) returns true, whatever time has passed.
        if(a_2.a(getApplicationContext()).a(0)){
          startActivity(new Intent(WelcomeActivity.this , MainActivity.class));
          finish();
        } else {
          b_2 config = a_2.a(getApplicationContext()).d();
          // For example, with config.m.i at 3000, checks run near 1000, 1200, 1400 ms and so on,
          // then leave at the first check at or after 3000 ms.
          if(System.currentTimeMillis() - startTime < config.m.i){
            handler.sendEmptyMessageDelayed(1000, 200);
          }else {
            startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
            finish();
          }
        }
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_welcome);
    startTime = System.currentTimeMillis();
    // The first check waits one second, so the splash stays visible for at least that long.
    handler.sendEmptyMessageDelayed(1000, 1000);
    a_2.a(getApplicationContext()).o();
    AnalyticsTracker.getInstance(getApplicationContext()).logEvent("屏幕浏览", "欢迎页面");
  }

  @Override
  protected void onDestroy() {
    // A poll still queued must not open the main screen after the splash has gone.
    handler.removeMessages(1000);
    super.onDestroy();
  }
}
