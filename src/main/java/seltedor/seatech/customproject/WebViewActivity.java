/*
 * onCreate inflates the layout, gives the WebView a default WebViewClient and loads the home page
 * of the host named in HttpTransportHandler.ROOT.
 */
package seltedor.seatech.customproject;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import seltedor.seatech.customproject.transport.HttpTransportHandler;

/**
 * The signed-in screen: the service's web site, its links kept inside the WebView.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        WebView webView = findViewById(R.id.web_view);
        // Without any WebViewClient, a clicked link is handed to another app instead of loading
        // here.
        webView.setWebViewClient(new WebViewClient());

        Uri root = Uri.parse(HttpTransportHandler.ROOT);
        webView.loadUrl(root.getScheme() + "://" + root.getAuthority() + "/");
    }
}
