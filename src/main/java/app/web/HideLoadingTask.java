/*
 * A Runnable the bridge clients post with a delay; it hides the rl_loading overlay of the
 * MainActivity given at construction, so it must run on that activity's UI thread.
 */
package app.web;

import android.view.View;
import android.widget.RelativeLayout;

import app.web.util.Logger;

import net.changanyl35mhfse.android.R;

import brasalor.bwh5h5h5h5ngame.yule.MainActivity;

public class HideLoadingTask implements Runnable {
    public final MainActivity activity;

    public HideLoadingTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Logger.instance.log("延迟1.5秒隐藏加载页面");
        RelativeLayout rlLoading = activity.findViewById(R.id.rl_loading);
        rlLoading.setVisibility(View.GONE);
    }
}
