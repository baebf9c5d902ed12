/*
 * Receives the outcome of startup initialization for InitActivity. On success it logs, starts
 * MainActivity and finishes the startup screen; on failure it logs an error and shows a dialog
 * whose single neutral button, through InitFailListener, closes the startup screen.
 */
package hundred.app.cloudtvbox;

import android.app.AlertDialog;
import android.content.Intent;

import app.cloudtvbox.lvideo.R;

import hundred.app.cloudtvbox.loader.LogUtil;
import hundred.app.cloudtvbox.startup.InitCallback;

class InitResultListener implements InitCallback{
    
    final InitActivity activity;

    InitResultListener(InitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFinished(boolean result) {
        if(result){
            LogUtil.info("InitActivity", "InitActivity 初始化成功");
            Intent intent = new Intent();
            intent.setClass(activity.context, MainActivity.class);
            activity.startActivity(intent);
            // Finishing after starting MainActivity removes the startup screen from the back
            // stack, so Back from the main screen does not return to it.
            activity.finish();
        } else {
            LogUtil.error("InitActivity", "InitActivity 初始化失敗");
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity.context);
            dialog.setMessage(R.string.initfail);
            dialog.setNeutralButton(R.string.confirm, new InitFailListener(this));
            dialog.show();
        }
    }
    
}
