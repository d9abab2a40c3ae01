/*
 * Shows a page in its own WebView. onCreate starts the loading animation, turns on JavaScript and
 * DOM storage, sets a GameWebViewClient and loads the url from the intent's "url" extra. The
 * static instance field points at the activity created most recently.
 */
package brasalor.bwh5h5h5h5ngame.yule;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.webkit.WebView;

import app.web.GameWebViewClient;

import net.changanyl35mhfse.android.R;

public class GameActivity extends Activity {
    public static GameActivity instance;
    public AnimationDrawable loadingAnimation;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        instance = this;
        // The rl_loading view's background must be an AnimationDrawable, or this cast throws.
        loadingAnimation = (AnimationDrawable) findViewById(R.id.rl_loading).getBackground();
        loadingAnimation.start();
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new GameWebViewClient(this));
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
