package com.pelreto.infinita.app.activities;

import android.webkit.WebView;

import com.pelreto.infinita.app.R;
import com.pelreto.infinita.app.utils.SystemUtils;

/**
 * Live video screen: the player page of SystemUtils.html in the toolbar screen's WebView.
 */
public class LiveWebviewActitivity extends BaseBackActivity {

    @Override
    public void initApp() {
        setTitle("VIDEO EN VIVO");

        WebView webView = findViewById(R.id.webview);
        // The page embeds the player in an iframe, which needs JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadDataWithBaseURL(null, SystemUtils.html, "text/html", "UTF-8", null);
    }
}
