/*
 * Shows the intro layout for one second, then opens the main activity or its configured
 * replacement and closes itself with a fade. The delayed runnable is cancelled on back press and
 * on destroy, so it cannot open the next screen after the intro is gone.
 */
package kr.co.tormenex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import kr.co.tormenex.ui.popup.AppConfig;

public class IntroActivity extends Activity {
  private Handler handler;

  public void init() {
    // Must run before postDelayed in onCreate. onDestroy checks for null because it clears the
    // handler.
    this.handler = new Handler();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    this.handler.removeCallbacks(this.mainRunnable);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(Layout.activity_intro);
    this.init();
    this.handler.postDelayed(this.mainRunnable, 1000L);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    if (this.handler != null) {
      this.handler.removeCallbacks(this.mainRunnable);
      this.handler = null;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  // Opens the main activity (or its active replacement) after the intro delay
  Runnable mainRunnable = new Runnable() {
    @Override
    public void run() {
      Class activeClass = AppConfig.getActiveClass(IntroActivity.this.getApplicationContext(), ".MainActivity", 0);
      Class activityClass;
      if(activeClass != null) {
        activityClass = activeClass;
      }
      else {
        activityClass = MainActivity.class;
      }

      // finish() removes the intro from the back stack, so Back from the main screen does not
      // return to it.
      Intent intent = new Intent(IntroActivity.this, activityClass);
      IntroActivity.this.startActivity(intent);
      IntroActivity.this.finish();
      IntroActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
  };
}
