/*
 * Blanks the display by adding a black system overlay window that lets touches through and by
 * setting the screen-off timeout to 0, saving the previous timeout and a flag in default shared
 * preferences. onCreate sets this up; onPause removes the overlay and finishes the activity, and
 * the update service restores the saved timeout on the next screen on or off broadcast.
 */
package com.welvomex.HomeWidget.Selection04;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;

public class ScreenOff extends Activity {
    private LinearLayout blank;
    private int savedTimeout;
    /**
     * Kept so WhiteScreen can change and remove the same window it added.
     */
    private LayoutParams overlayParams;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初期化
        BlackScreen();
    }
    @Override
    public void onPause() {
        super.onPause();
        WhiteScreen();
    }
    public void BlackScreen(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        //画面消し（黒画面表示）
        blank = new LinearLayout(this);
        blank.setBackgroundColor(Color.BLACK);
        LayoutParams layoutparams = 
        new LayoutParams(LayoutParams.TYPE_SYSTEM_OVERLAY ,
                         LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                         LayoutParams.FLAG_NOT_TOUCHABLE);
        layoutparams.gravity = Gravity.CENTER;
        layoutparams.windowAnimations = android.R.style.Animation_Toast;
        overlayParams = layoutparams;
        WindowManager windowmanager = 
              (WindowManager) getSystemService(WINDOW_SERVICE);
        windowmanager.addView(blank, layoutparams);
        try {
            //Save Timeout.
             savedTimeout = 60000;
            savedTimeout = Settings.System.getInt(getContentResolver(), 
                                                  Settings.System.SCREEN_OFF_TIMEOUT
                                                  );
            if (savedTimeout == 0) savedTimeout = 60000;
        } catch (SettingNotFoundException e) {
            e.printStackTrace();
            finish();
        }
        //Set Timeout zero.
        Settings.System.putInt(getContentResolver(), 
                               Settings.System.SCREEN_OFF_TIMEOUT,
                               0);
        int screenoff = 1;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(getString(R.string.key_ScreenOff),screenoff);
        // The update service reads these two keys on the next screen on or off broadcast.
        editor.putInt(getString(R.string.key_ScreenOff_Time),savedTimeout);
        editor.commit();
    }
    //画面消し解除
    public void WhiteScreen() {

        WindowManager windowmanager =
                (WindowManager) getSystemService(WINDOW_SERVICE);
        overlayParams.windowAnimations = android.R.style.Animation;
        // Applies the changed animation style to the still-attached window before it is removed.
        windowmanager.updateViewLayout(blank, overlayParams);
        windowmanager.removeView(blank);
        blank = null;
        //Stop Activity.
        this.finish();
    }
}
