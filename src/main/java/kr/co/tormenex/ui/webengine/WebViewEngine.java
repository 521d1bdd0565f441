package kr.co.tormenex.ui.webengine;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.kakao.util.helper.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;

import app.bridge.BridgeManager;
import app.bridge.host.BridgeActivity;
import app.util.AppUtils;
import app.util.Logger;
import kr.co.tormenex.ui.Ids;
import kr.co.tormenex.ui.Layout;
import kr.co.tormenex.ui.i.splash.SplashListener;

public class WebViewEngine extends WebEngine {

    public WebView mWebView;
    public ViewGroup mRootLayout;
    /**
     * Used by loadEmptyPage, onPageFinished and onBackPressed; all three compare against this
     * exact string.
     */
    public static String EMPTY_PAGE = "about:blank";

    /**
     * Single-Uri upload callback read by onActivityResult; nothing shown here assigns it.
     */
    public ValueCallback<Uri> mUploadMsg;
    /**
     * Held between onShowFileChooser and onActivityResult so the chosen files can be delivered to
     * the page.
     */
    public ValueCallback<Uri[]> mUploadMessage;
    /**
     * Hides WebEngine.mContext; the constructor sets only this field, so the inherited one stays
     * null for this engine.
     */
    public Context mContext;

    public WebViewEngine(Context context) {
        mContext = context;
        StrictMode.VmPolicy policy = new StrictMode.VmPolicy.Builder().build();
        StrictMode.setVmPolicy(policy);
    }

    @Override
    public int getContentView() {
        return Layout.activity_app;
    }

    @Override
    public Object getWebView() {
        return mWebView;
    }

    @Override
    public void clearHistory() {
        mWebView.clearHistory();
    }

    /**
     * Requires initView to have run; the activity is captured and later used to launch the file
     * chooser.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void initWebView(final Activity activity, final SplashListener listener) {
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setVerticalScrollBarEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);

        final WebSettings webSettings = mWebView.getSettings();
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Every load goes to the network instead of the HTTP cache, even though app cache is
        // enabled.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Pins text scaling at 100%, so the system font-size setting does not resize page
            // text.
            webSettings.setTextZoom(100);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        // KitKat and later get hardware layers with remote debugging off; older versions render in
        // software.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.d("##WebviewEngine", "onPageFinished: url : " + url);

                // Clearing history on the blank page makes it the oldest entry. Any other finished
                // page hides the splash, so stopSplashImage runs on every later page load too.
                if (url.equals(EMPTY_PAGE)) {
                    mWebView.clearHistory();
                } else {
                    listener.stopSplashImage();
                }

                // Persists the session's cookies to storage after each page.
                CookieManager.getInstance().flush();

                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger.d("##WebviewEngine", "onPageStarted: url ");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.e("##WebviewEngine", description);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling aborts any page with a certificate error; there is no proceed path.
                if (handler != null) {
                    handler.cancel();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Logger.d("##WebviewEngine", "WebView.loadUrl: " + url);

                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // NEW_TASK is needed because mContext may not be an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    return true;
                } else if (url.startsWith("sms:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    return true;
                } else if (url.startsWith("com.covimdm.tormenex://")) {
                    if (Utility.isPackageInstalled(mContext, "com.covimdm.tormenex")) {
                        AppUtils.openApp(mContext, "com.covimdm.tormenex");
                    } else {
                        Toast.makeText(mContext, "해당 앱이 설치되지 않았습니다.", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                } else if (url.startsWith("intent://")) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        // Adding BROWSABLE and clearing the component and selector restricts
                        // resolution to browsable activities the system picks, not one named in
                        // the URI.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        PackageManager packageManager = mWebView.getContext().getPackageManager();
                        ResolveInfo info = packageManager.resolveActivity(intent, 0);
                        if (info != null) {
                            mWebView.getContext().startActivity(intent);
                        } else {
                            // With no matching app, the page's fallback URL is loaded in this
                            // WebView. If the URI has none, nothing happens, but the link is still
                            // consumed.
                            String BROWSER_FALLBACK_URL = "browser_fallback_url";
                            String fallbackUrl = intent.getStringExtra(BROWSER_FALLBACK_URL);
                            if (fallbackUrl != null) {
                                mWebView.loadUrl(fallbackUrl);
                            }
                        }
                        return true;
                    } catch (URISyntaxException e) {
                        // A malformed intent URI falls through to the WebView's own handling.
                        return false;
                    }
                }
                return false;
            }
        });

        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Log.d("##WebviewEngine", "onDownloadStart: url : " + url);
                Log.d("##WebviewEngine", "onDownloadStart:  userAgent : " + userAgent);
                Log.d("##WebviewEngine", "onDownloadStart:  contentDisposition : " + contentDisposition);
                Log.d("##WebviewEngine", "onDownloadStart:  mimetype : " + mimetype);
                Log.d("##WebviewEngine", "onDownloadStart:  contentLength : " + contentLength);

                // The download runs on a new thread because network and file I/O cannot run on the
                // UI thread.
                Toast.makeText(mContext, "다운로드 중입니다.", Toast.LENGTH_SHORT).show();

                final String finalContentDisposition = contentDisposition;
                final String finalMimetype = mimetype;
                final String finalUrl = url;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            URL downloadUrl = new URL(finalUrl);
                            HttpURLConnection conn = (HttpURLConnection) downloadUrl.openConnection();
                            conn.connect();
                            InputStream is = conn.getInputStream();

                            // The name comes from the URL, Content-Disposition and MIME type. The
                            // file is written to the external Download folder, replacing any
                            // existing file of that name.
                            String filename = URLUtil.guessFileName(finalUrl, finalContentDisposition, finalMimetype);
                            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/" + filename;
                            final File outputFile = new File(path);
                            if (outputFile.exists()) {
                                outputFile.delete();
                            }
                            FileOutputStream fos = new FileOutputStream(outputFile);
                            byte[] buf = new byte[1024];
                            int cnt = 0;
                            // Copies in 1024-byte chunks until read returns -1 at end of stream.
                            while ((cnt = is.read(buf)) != -1) {
                                fos.write(buf, 0, cnt);
                            }
                            fos.close();
                            is.close();

                            // Toast and startActivity must run on the UI thread, so completion
                            // hops back there.
                            org.chromium.base.ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mContext, "파일이 다운로드 폴더에 저장되었습니다.", Toast.LENGTH_SHORT).show();
                                    //파일 실행
                                    try {
                                        Intent fileIntent = new Intent(Intent.ACTION_VIEW);
                                        fileIntent.setDataAndType(Uri.fromFile(outputFile), finalMimetype);
                                        mContext.startActivity(fileIntent);
                                    } catch (Exception ex) {
                                        Toast.makeText(mContext, "해당 파일을 열 수 없습니다. 뷰어를 설치해 주시기 바랍니다.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            //For Android 5.0+
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Stored before launching so onActivityResult can deliver the selection.
                mUploadMessage = filePathCallback;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent i = fileChooserParams.createIntent();
                    i.setType("*/*");
                    try {
                        // 4103 is matched in onActivityResult to route the result back to
                        // mUploadMessage.
                        activity.startActivityForResult(i, 4103);
                    } catch (ActivityNotFoundException e) {
                        // Clearing the callback and returning false tells the WebView no chooser
                        // was shown.
                        mUploadMessage = null;
                        return false;
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    @Override
    public boolean onBackPressed() {
        // Goes back only when the previous entry is not the blank page. For example, with history
        // [about:blank, A] at index 1, the previous URL is blank, so this returns false and the
        // activity handles back.
        WebBackForwardList mWebBackForwardList = mWebView.copyBackForwardList();
        boolean isEmptyPage = false;
        if (mWebBackForwardList.getSize() > 1 && mWebBackForwardList.getCurrentIndex() > 0) {
            String previousUrl = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 1).getUrl();
            if (previousUrl != null) {
                isEmptyPage = previousUrl.equals(EMPTY_PAGE);
            }
        }

        if (mWebView.canGoBack() && !isEmptyPage) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void loadEmptyPage() {
        // Its onPageFinished clears history, so back navigation cannot pass this point.
        mWebView.loadUrl(EMPTY_PAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4103) {
            if (null != mUploadMessage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // parseResult turns the result into a Uri array, or null when cancelled. The
                // page's callback is always answered, even on cancel.
                mUploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            } else if (mUploadMsg != null) {
                // Delivers the single Uri and clears the callback so it is answered only once.
                mUploadMsg.onReceiveValue(data.getData());
                mUploadMsg = null;
            }
        }
    }

    @Override
    public void initView(Activity activity) {
        Logger.d("##WebviewEngine", "initView: ");
        mRootLayout = activity.findViewById(Ids.root_layout);
        mWebView = new WebView(mContext);
        RelativeLayout.LayoutParams wvLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Index 0 places the WebView beneath the root layout's other children, sized to fill it.
        mRootLayout.addView(mWebView, 0, wvLp);
    }

    @Override
    public BridgeManager initBridgeManager(BridgeActivity activity) {
        // Registers the bridge on this WebView, so it must run after initView.
        return activity.init(mWebView);
    }

    @Override
    public void onPause() {
        // CookieSyncManager.getInstance needs onCreate's createInstance first, or it throws
        // IllegalStateException.
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onResume() {
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public void onCreate() {
        CookieSyncManager.createInstance(mContext);
    }

    @Override
    public void onDestroy() {
        // Pauses before destroying. mWebView is left null, so any later call on this engine throws
        // NullPointerException.
        mWebView.onPause();
        mWebView.removeAllViews();
        mWebView.destroyDrawingCache();
        mWebView.destroy();
        mWebView = null;
    }

    @Override
    public void post(Runnable runnable) {
        // Queues the runnable on the WebView's UI thread.
        mWebView.post(runnable);
    }
}
