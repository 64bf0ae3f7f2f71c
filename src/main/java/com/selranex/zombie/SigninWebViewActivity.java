/*
 * Shows the web sign-in page in a WebView and turns its outcome into an activity result. onCreate
 * builds the page address from the interface_addr resource, the device id, the channel code, the
 * app version, the package name, and the uid and token the caller passed in. It then inspects
 * every finished page. When a page on the interface host with a ret.php path finishes, its query
 * string becomes the result extras. The activity finishes with RESULT_OK, or with
 * RESULT_FIRST_USER if parsing fails or uid or token is missing. Page scripts can also give up
 * through the "bridge" object.
 */
package com.selranex.zombie;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.selranex.zombie.util.Device;

import java.util.HashMap;
import java.util.Map;

public class SigninWebViewActivity extends Activity {
    private static final String TAG = SigninWebViewActivity.class.getSimpleName();

    /**
     * Page scripts reach this object as "bridge"; back() returns the launching intent unchanged
     * with RESULT_FIRST_USER, which the caller handles as no sign-in.
     */
    private class JSBridge {
        @JavascriptInterface
        public void back() {
            Intent intent = getIntent();
            setResult(RESULT_FIRST_USER, intent);
            finish();
        }
    }

    /**
     * Splits on "&" and then on "=", without URL decoding. Any piece without exactly two parts
     * makes the whole result null. For example, "uid=7&token=x" gives {uid=7, token=x}, but
     * "uid=7&flag", "uid=" and an empty query all give null. A repeated key keeps its last value.
     */
    private Map<String, String> parseQueryString(String query) {
        Map<String, String> queryInfo = new HashMap<>();
        String[] params = query.split("&");
        for (String param: params) {
            String[] pair = param.split("=");
            if (pair.length != 2)
                return null;

            queryInfo.put(pair[0], pair[1]);
        }

        return queryInfo;
    }

    // Query strings carry the sign-in token, so they are left out of the log
    private static String stripQuery(String url) {
        if (url == null)
            return null;
        int index = url.indexOf('?');
        return index < 0 ? url : url.substring(0, index);
    }

    /**
     * Compares the host case-insensitively with the interface_addr host and checks that the path
     * contains the ret.php segment; the scheme and port are not compared.
     */
    private boolean isSigninResultUrl(String url) {
        if (url == null)
            return false;
        Uri uri = Uri.parse(url);
        Uri base = Uri.parse(getString(R.string.interface_addr));
        String host = uri.getHost();
        String path = uri.getPath();
        return host != null && host.equalsIgnoreCase(base.getHost())
                && path != null && path.contains("/user/service/ret.php");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apple_signin_webview_layout);

        WebView webView = findViewById(R.id.apple_signin_webview);
        // JavaScript has to be enabled for the page and for the bridge object added below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.addJavascriptInterface(new JSBridge(), "bridge");
        String id = CppCallJava.getDeviceId();
        // pf is the channel code of the publisher that ZombieActivity registers in GameContext.
        String pf = GameContext.getGamePublisher().getPublishChannel();
        String ver = Device.getAppVersionName();
        String app = GameContext.getGameActivity().getApplication().getPackageName();

        Bundle b = getIntent().getExtras();
        // Missing extras default to empty strings, so the address is always complete.
        String uid = b.getString("uid", "");
        String token = b.getString("token", "");

        // Values are inserted as they are, without encoding; the device id fills both deviceId and
        // ext.
        String fmt = "%s?deviceId=%s&ext=%s&pf=%s&ver=%s&app=%s&uid=%s&token=%s";
        String url = String.format(fmt, getString(R.string.interface_addr), id, id, pf, ver, app, uid, token);

        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                Log.d(TAG, "load resource: " + stripQuery(url));
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "webview page loaded : " + stripQuery(url));
                // Any other page is only logged and left to load normally.
                if (isSigninResultUrl(url)) {
                    int resultCode = RESULT_OK;
                    String query;
                    // A result URL without "?" yields an empty query, which parseQueryString
                    // rejects as invalid.
                    if (url.contains("?")) {
                        query = url.substring(url.indexOf("?") + 1);
                    } else {
                        query = "";
                    }

                    Map<String, String> queryInfo = parseQueryString(query);
                    if (queryInfo == null) {
                        resultCode = RESULT_FIRST_USER;
                        Log.d(TAG, "Parse signin error, Invalid query string");
                        Toast.makeText(SigninWebViewActivity.this, "Parse signin error, Invalid query string", Toast.LENGTH_SHORT).show();
                    } else if (!queryInfo.containsKey("uid")) {
                        resultCode = RESULT_FIRST_USER;
                        Log.d(TAG, "Parse signin error, No userId in query string");
                        Toast.makeText(SigninWebViewActivity.this, "Parse signin error, No userId in query string", Toast.LENGTH_SHORT).show();
                    } else if (!queryInfo.containsKey("token")) {
                        resultCode = RESULT_FIRST_USER;
                        Log.d(TAG, "Parse signin error, No token in query string");
                        Toast.makeText(SigninWebViewActivity.this, "Parse signin error, No token in query string", Toast.LENGTH_SHORT).show();
                    }

                    // The launching intent is reused as the result. On success, every query
                    // parameter (such as gameUid) is copied as a string extra, overwriting the uid
                    // and token passed in; on failure the intent goes back with its original
                    // extras.
                    Intent intent = getIntent();
                    if (resultCode == RESULT_OK) {
                        Bundle b = new Bundle();
                        for (Map.Entry<String, String> entry : queryInfo.entrySet()) {
                            b.putString(entry.getKey(), entry.getValue());
                        }
                        intent.putExtras(b);
                    }

                    setResult(resultCode, intent);
                    finish();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                Log.d(TAG, "onReceivedError: ");
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                            WebResourceResponse errorResponse) {
                Log.d(TAG, "onReceivedHttpError: ");
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        });
    }

}
