/*
 * Hosts web content in a Crosswalk XWalkView placed in the activity layout, and links it to the
 * rest of the app. It sets the engine preferences, sends tel: and sms: links to outside
 * activities, queues downloads through DownloadManager, passes file-chooser results back to the
 * page, and copies cookies held by RemoteApi into the XWalk cookie manager. isSync starts the
 * asynchronous runtime initialization and returns a subject that emits true once the runtime is
 * ready, or false if init or a runtime update is cancelled or fails. A splash dialog with a
 * progress bar stays up meanwhile, and the init and update callbacks share those splash fields and
 * mSubject. initView creates mWebView and mXCookieManager, so it must run before initWebView,
 * initBridgeManager, httpRequestComplete or any loading call.
 */
package kr.co.tormenex.ui.webengine;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import okhttp3.Cookie;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.bridge.BridgeManager;
import app.bridge.WebViewAdapter;
import app.bridge.host.BridgeActivity;
import app.remote.RemoteApi;
import app.util.Logger;

import kr.co.tormenex.ui.Ids;
import kr.co.tormenex.ui.Layout;
import kr.co.tormenex.ui.Strings;
import kr.co.tormenex.ui.Styles;
import kr.co.tormenex.ui.i.splash.SplashListener;
import kr.co.tormenex.ui.popup.ConfirmDialog;

import org.xwalk.core.XWalkCookieManager;
import org.xwalk.core.XWalkDownloadListener;
import org.xwalk.core.XWalkInitializer;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkSettings;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkUpdater;
import org.xwalk.core.XWalkView;

public class XWalkEngine extends WebEngine implements
        XWalkInitializer.XWalkInitListener, XWalkUpdater.XWalkBackgroundUpdateListener
{
    /**
     * Set only by isSync and cleared in onXWalkInitCompleted; it owns the splash dialog and the
     * confirm dialog, so both need isSync to have run first.
     */
    public Activity mActivity;
    public ViewGroup mRootLayout;

    /**
     * Pending upload callback from the page's file chooser. onActivityResult answers and clears it
     * for request 4103, and a newer chooser answers the old one with null.
     */
    public ValueCallback<Uri> mFilePathCallback;

    public XWalkView mWebView;
    /**
     * Created in initView. It is the store both for cookies copied from RemoteApi and for the
     * Cookie header added to downloads.
     */
    public XWalkCookieManager mXCookieManager;

    //Splash
    public Dialog mSplashDialog;
    /**
     * This field and the splash views below are filled by initSplash and set to null again in
     * onXWalkInitCompleted, so progress callbacks may only touch them in between.
     */
    public AnimationDrawable mAnimationDrawable;
    public ProgressBar mProgressBar;
    public TextView mByteTextView;
    public TextView mPercentTextView;
    public View mSplashProgressLayout;

    /**
     * Kept so onXWalkUpdateCompleted can run initAsync again after a runtime download has
     * finished.
     */
    public XWalkInitializer mXWalkInitializer;
    /**
     * Created the first time the user confirms the download dialog, then reused on later attempts.
     */
    public XWalkUpdater mXWalkUpdater;

    public static String TAG = "XWalkViewEngine";
    /**
     * Marker page: loading it shows no splash, finishing it clears history, and back navigation
     * stops before it.
     */
    public static String EMPTY_PAGE = "about:blank";

    /**
     * Built without an explicit Looper, so messages run on the thread that constructed the engine;
     * the Runnables are called directly and start no threads.
     */
    final Handler mHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message message)
        {
            switch(message.what)
            {
                // Message 1 fills the bar to 100 and queues message 2 three seconds later. For
                // example, a 100% progress report sends 1 after 5000 ms, so the decompress text
                // appears about 8 s after the download ends.
                case 1:
                    (new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mProgressBar.setProgress(100);
                            mPercentTextView.setText(mContext.getString(Strings.progress_percent, 100));
                            // Removing any queued message 2 first keeps only one pending, even
                            // when several message 1s arrive.
                            mHandler.removeMessages(2);
                            Message msg = mHandler.obtainMessage(2);
                            mHandler.sendMessageDelayed(msg, 3000);
                        }
                    }).run();
                    break;
                case 2:
                    (new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mPercentTextView.setText("");
                            mByteTextView.setText(mContext.getString(Strings.progress_addition_file_decompress_text));
                        }
                    }).run();
                    break;
                default:
                    break;
            }

            return false;
        }
    });

    /**
     * Only stores the context; views, cookie manager and splash objects are created by later
     * calls.
     */
    public XWalkEngine(Context context)
    {
        mContext = context;
    }

    @Override
    public int getContentView()
    {
        return Layout.activity_app_xwalk;
    }

    @Override
    public Object getWebView()
    {
        return mWebView;
    }

    @Override
    public void initView(Activity activity)
    {
        // These global preferences are set before the XWalkView is constructed below, so they take
        // effect for it.
        XWalkPreferences.setValue("remote-debugging", false);
        XWalkPreferences.setValue("enable-javascript", true);
        XWalkPreferences.setValue("allow-universal-access-from-file", false);
        XWalkPreferences.setValue("enable-extensions", true);
        XWalkPreferences.setValue("javascript-can-open-window", true);

        mXCookieManager = new XWalkCookieManager();
        mXCookieManager.setAcceptCookie(true);
        mXCookieManager.setAcceptFileSchemeCookies(true);

        mRootLayout = (ViewGroup) activity.findViewById(Ids.root_layout);
        mWebView = new XWalkView(mContext, activity);
        // The view starts disabled. Index 0 puts it first among the root layout's children, so
        // siblings added to the layout draw over it.
        mWebView.setEnabled(false);
        RelativeLayout.LayoutParams layoutParams = new
                RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mRootLayout.addView(mWebView, 0, layoutParams);

        // Copies RemoteApi cookies now that the cookie manager exists, so the first page load can
        // already send them.
        httpRequestComplete();
    }

    @Override
    public void initWebView(final Activity activity, final SplashListener splashListener)
    {
        XWalkSettings webSetting = mWebView.getSettings();
        // LOAD_NO_CACHE makes every load go to the network instead of using cached responses.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setLayoutAlgorithm(XWalkSettings.LayoutAlgorithm.SINGLE_COLUMN);

        mWebView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);

        mWebView.setResourceClient(new XWalkResourceClient(mWebView)
        {
            @Override
            public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl)
            {
                Logger.e(TAG, description);
                super.onReceivedLoadError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(XWalkView view, String url)
            {
                Logger.d(TAG, "WebView.loadUrl: " + url);
                Intent intent;
                if(url.startsWith("tel:")) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                } else if(url.startsWith("sms:")) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                } else {
                    return false;
                }

                // NEW_TASK is set because the start goes through mContext, which need not be an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                return true;
            }

        });

        mWebView.setDownloadListener(new XWalkDownloadListener(mContext)
        {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength)
            {

                // Download the file; on failure check the storage permission
                try {
                    String cookies = mXCookieManager.getCookie(url);

                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.setMimeType(mimetype);
                    request.addRequestHeader("User-Agent", userAgent);
                    request.setDescription("Downloading file");
                    // Example: attachment; filename="dir/report.pdf" loses its prefix, then its
                    // quotes, then everything up to the last slash or backslash, leaving
                    // report.pdf. With no separator, lastIndexOf gives -1 and the whole name is
                    // kept. A null contentDisposition throws here and ends in the catch block.
                    String fileName = contentDisposition.replace("attachment; filename=", "");
                    fileName = fileName.replaceAll("\"", "");
                    fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
                    // Blank, "." or ".." names would not be usable file names under Downloads, so
                    // the name is guessed from the URL, header and MIME type instead.
                    if(fileName.trim().isEmpty() || fileName.equals(".") || fileName.equals("..")) {
                        fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
                    }
                    request.setTitle(fileName);
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                            fileName);

                    // Adds the cookies the web view holds for this URL, so DownloadManager sends
                    // them with its own request.
                    request.addRequestHeader("Cookie", cookies);
                    DownloadManager dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                    dm.enqueue(request);
                } catch (Exception e) {
                    // The request is repeated only when write permission is missing, using request
                    // code 110, and both branches show the same toast. If permission is already
                    // granted, the exception is dropped and the download is not retried.
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Toast.makeText(mContext, mContext.getString(Strings.text_for_permission), Toast.LENGTH_LONG).show();
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 110);
                        } else {
                            Toast.makeText(mContext, mContext.getString(Strings.text_for_permission), Toast.LENGTH_LONG).show();
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 110);
                        }
                    }
                }

            }
        });

        mWebView.setUIClient(new XWalkUIClient(mWebView)
        {
            @Override
            public void openFileChooser(XWalkView view, ValueCallback uploadFile, String acceptTypes,
                                        String capture)
            {
                // An earlier unanswered chooser gets null, so that page is not left waiting once
                // the field is overwritten.
                if(mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = (ValueCallback<Uri>) uploadFile;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // Request code 4103 is matched in onActivityResult, which delivers the chosen Uri
                // to mFilePathCallback.
                activity.startActivityForResult(intent, 4103);
            }

            @Override
            public void onPageLoadStarted(XWalkView xWalkView, String url)
            {
                Logger.e(TAG, xWalkView.getUrl());
                super.onPageLoadStarted(xWalkView, url);
                // The splash starts only for real pages; loading EMPTY_PAGE to reset the view
                // shows nothing.
                if(!url.equals(EMPTY_PAGE)) {
                    splashListener.startSplashImage(true);
                }
            }

            @Override
            public void onPageLoadStopped(XWalkView xWalkView, String url, LoadStatus loadStatus)
            {
                super.onPageLoadStopped(xWalkView, url, loadStatus);

                // When the blank page finishes, history is cleared, so after loadEmptyPage the
                // blank page is the only entry.
                if(url.equals(EMPTY_PAGE)) {
                    clearHistory();
                } else {
                    splashListener.stopSplashImage();
                }
            }

        });
    }

    @Override
    public BridgeManager initBridgeManager(BridgeActivity bridgeActivity)
    {
        // Exposes the view to the bridge. Its goBack always steps back one entry, without the
        // blank-page check that onBackPressed applies.
        return bridgeActivity.init(new WebViewAdapter()
        {
            @Override
            public Object getWebview()
            {
                return mWebView;
            }

            @Override
            public boolean canGoBack()
            {
                return mWebView.getNavigationHistory().canGoBack();
            }

            @Override
            public void goBack()
            {
                mWebView.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
            }

            @Override
            public void post(Runnable runnable)
            {
                mWebView.post(runnable);
            }

            @Override
            public void addJavascriptInterface(Object javascriptInterface, String name)
            {
                mWebView.addJavascriptInterface(javascriptInterface, name);
            }

            @Override
            public void setUserAgentString(String s)
            {
                Logger.d(TAG, "setUserAgentString: s : " + s);

                // The given string is put in front of the current agent. With s = "MyApp/1 " the
                // result is "MyApp/1 " plus the old agent, and a second call adds the prefix
                // again.
                mWebView.getSettings().setUserAgentString(s + mWebView.getSettings()
                        .getUserAgentString());


            }

            @Override
            public void loadUrl(String url)
            {
                mWebView.loadUrl(url);
            }
        });
    }

    /**
     * For each key in RemoteApi's cookie map, each cookie is written as name=value under that key.
     * Other cookie attributes are not copied, and a null map or an empty list is skipped.
     */
    @Override
    public void httpRequestComplete()
    {
        Logger.d(TAG, RemoteApi.getCookie().toString());
        HashMap<String, List<Cookie>> cookieMap = RemoteApi.getCookie();
        if(cookieMap != null)
        {
            Iterator<String> keys = cookieMap.keySet().iterator();
            while(keys.hasNext()) {
                String key = keys.next();
                List<Cookie> cookieList = cookieMap.get(key);
                if(cookieList != null && cookieList.size() > 0)
                {
                    int cookieSize = cookieList.size();
                    for(int i = 0; i < cookieSize; i++)
                    {
                        mXCookieManager.setCookie(key, cookieList.get(i).name() + "=" + cookieList.get(i).value());
                    }
                }
            }
        }
    }

    @Override
    public void clearHistory()
    {
        mWebView.getNavigationHistory().clear();
    }

    /**
     * Clearing history before the load makes the new page the first entry, so back navigation
     * cannot return to pages seen earlier.
     */
    @Override
    public void loadUrl(String url)
    {
        mWebView.getNavigationHistory().clear();
        mWebView.loadUrl(url);
    }

    @Override
    public void onResume()
    {

    }

    /**
     * The null check makes repeated calls harmless. Afterwards mWebView is null, so methods that
     * use it must not be called again.
     */
    @Override
    public void onDestroy()
    {
        if(mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroyDrawingCache();
            mWebView.onDestroy();
            mWebView = null;
        }
    }

    //Splash
    public void initSplash() {

        if (mSplashDialog == null) {
            mSplashDialog = new Dialog(mActivity, Styles.AppTheme_Splash);

            // The splash copies the activity's fullscreen flag so it covers the same area as the
            // window behind it.
            if ((mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                mSplashDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            mSplashDialog.setCancelable(false);
            mSplashDialog.setContentView(Layout.splash_layout);
            mSplashProgressLayout = mSplashDialog.findViewById(Ids.splash_progress_layout);
            mProgressBar = (ProgressBar) mSplashDialog.findViewById(Ids.splash_progress);
            mByteTextView = (TextView) mSplashDialog.findViewById(Ids.splash_progress_byte);
            mPercentTextView = (TextView) mSplashDialog.findViewById(Ids.splash_progress_pecent);

            ImageView splashImageView = (ImageView) mSplashDialog.findViewById(Ids.splash_image);
            mAnimationDrawable = (AnimationDrawable) splashImageView.getDrawable();
        }
    }

    /**
     * Shows nothing without a dialog, when one is already showing, or when the activity is gone or
     * finishing, since a window cannot be attached to a finishing activity.
     */
    public void startSplash() {
        if (mSplashDialog == null) {
            return;
        }

        if (!mSplashDialog.isShowing() && mActivity != null && !mActivity.isFinishing()) {
            mAnimationDrawable.start();
            mSplashDialog.show();
        }
    }

    public void hideSplash() {
        if (mSplashDialog != null && mSplashDialog.isShowing()) {
            mAnimationDrawable.stop();
            mSplashDialog.hide();
            mSplashDialog.dismiss();
        }
    }

    /**
     * Reads a flag that setInitXWalk stores in the private "libxwalkcore" preferences after a
     * successful init; no code here resets it.
     */
    public boolean isInitXWalk() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("libxwalkcore", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("init", false);
    }

    public void setInitXWalk() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("libxwalkcore", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("init", true).apply();
    }

    public PublishSubject mSubject;

    /**
     * Each call makes a new subject and initializer; the init callbacks below later emit one value
     * on it and complete it.
     */
    @Override
    public Subject isSync(Activity activity) {
        mActivity = activity;

        mSubject = PublishSubject.create();
        mSubject.observeOn(AndroidSchedulers.mainThread(), false, 100);

        mXWalkInitializer = new XWalkInitializer(this, mContext);
        mXWalkInitializer.initAsync();

        return mSubject;
    }

    /**
     * Init started: the splash shows only the decompress text, because the percent and progress
     * views are revealed only by an update.
     */
    @Override
    public void onXWalkInitStarted()
    {
        Log.d(TAG, "onXWalkInitStarted");
        initSplash();
        startSplash();

        mByteTextView.setText(mContext.getString(Strings.progress_addition_file_decompress_text));
    }

    /**
     * Cancel ends the sync with false, and dropping the subject marks the sequence as finished.
     */
    @Override
    public void onXWalkInitCancelled()
    {
        Log.d(TAG, "onXWalkInitCancelled");
        mSubject.onNext(false);
        mSubject.onComplete();
        mSubject = null;
    }

    /**
     * Init failed: the user is asked whether to download the runtime, with a Wi-Fi warning. OK
     * starts the updater, whose callbacks drive the rest, and Cancel ends the sync with false.
     */
    @Override
    public void onXWalkInitFailed()
    {
        Log.d(TAG, "onXWalkInitFailed");
        ConfirmDialog confirmDialog = new ConfirmDialog(mActivity, 111,
                mContext.getString(Strings.progress_addition_file_download_text) + "\n" +
                        mContext.getString(Strings.progress_addition_file_wifi_warning_text), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == Ids.confirm_ok) {
                    if(mXWalkUpdater == null) {
                        mXWalkUpdater = new XWalkUpdater(XWalkEngine.this, mContext);
                    }
                    mXWalkUpdater.updateXWalkRuntime();
                } else if (id == Ids.confirm_cancel) {
                    mSubject.onNext(false);
                    mSubject.onComplete();
                    mSubject = null;
                }
            }
        });
        confirmDialog.setCancelButtonVisibility(View.VISIBLE).show();
    }

    @Override
    public void onXWalkInitCompleted()
    {
        Log.d(TAG, "onXWalkInitCompleted");
        hideSplash();
        // Queued handler messages 1 and 2 use the progress views, which are set to null just
        // below, so they must be dropped first.
        mHandler.removeCallbacksAndMessages(null);

        mSplashDialog = null;
        mActivity = null;
        mProgressBar = null;
        mByteTextView = null;
        mPercentTextView = null;
        mAnimationDrawable = null;
        mSplashProgressLayout = null;

        // Records the success for isInitXWalk before the caller is told through the subject.
        setInitXWalk();

        mSubject.onNext(true);
        mSubject.onComplete();
        mSubject = null;
    }

    /**
     * If a dialog still exists, initSplash reuses it; the progress layout and percent text are
     * then revealed for the download.
     */
    @Override
    public void onXWalkUpdateStarted()
    {
        Log.d(TAG, "onXWalkUpdateStarted");
        initSplash();
        startSplash();

        mSplashProgressLayout.setVisibility(View.VISIBLE);
        mPercentTextView.setVisibility(View.VISIBLE);
        mByteTextView.setText("");

    }

    @Override
    public void onXWalkUpdateCancelled()
    {
        Log.d(TAG, "onXWalkUpdateCancelled");
        mSubject.onNext(false);
        mSubject.onComplete();
        mSubject = null;
    }

    @Override
    public void onXWalkUpdateFailed()
    {
        Log.d(TAG, "onXWalkUpdateFailed");
        mSubject.onNext(false);
        mSubject.onComplete();
        mSubject = null;
    }

    /**
     * After the runtime is downloaded, initialization runs again, and its completed callback emits
     * true.
     */
    @Override
    public void onXWalkUpdateCompleted()
    {
        Log.d(TAG, "onXWalkUpdateCompleted");
        mProgressBar.setProgress(100);
        mPercentTextView.setText(mContext.getString(Strings.progress_percent, 100));

        mXWalkInitializer.initAsync();
    }

    /**
     * Every report of 100 queues another message 1 after 5 s; message 1 then cancels any pending
     * message 2 so only one is left.
     */
    @Override
    public void onXWalkUpdateProgress(int percentage)
    {
        Log.d(TAG, "XWalkUpdate progress: " + percentage);
        mProgressBar.setProgress(percentage);
        mPercentTextView.setText(mContext.getString(Strings.progress_percent, percentage));
        if(percentage > 99) {
            Message msg = mHandler.obtainMessage(1);
            mHandler.sendMessageDelayed(msg, 5000);
        }
    }

    /**
     * Example: history [about:blank, A, B] at index 2 goes back to A and returns true. At index 1
     * the previous entry is the blank page, so it returns false and the caller handles back. It
     * also returns false when there is no history to go back to.
     */
    @Override
    public boolean onBackPressed() {
        boolean isInitPage = false;

        // 이전 항목이 빈 페이지가 아니면 뒤로 이동 후 true 리턴
        if(mWebView.getNavigationHistory().size() > 1) {
            if(mWebView.getNavigationHistory().getCurrentIndex() > 0) {
                String previousUrl = mWebView.getNavigationHistory().getItemAt(mWebView.getNavigationHistory().getCurrentIndex() - 1).getUrl();
                if(previousUrl != null) {
                    if(previousUrl.equals(EMPTY_PAGE)) {
                        isInitPage = true;
                    }
                }
            }
        }
        if(mWebView.getNavigationHistory().canGoBack() && !isInitPage) {
            mWebView.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
            return true;
        }

        return false;
    }

    /**
     * A result is consumed only for 4103 with a pending callback. Cancel or missing data gives
     * null, and every other result, including 4103 with no pending callback, goes to the
     * XWalkView.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode == 4103 && mFilePathCallback != null) {
            if(requestCode == 4103) {
                Uri results = null;
                // Check that the response is a good one
                if(resultCode == Activity.RESULT_OK) {
                    String dataString = data.getDataString();
                    if(dataString != null) {
                        results = Uri.parse(dataString);
                    }
                }
                mFilePathCallback.onReceiveValue(results);
                mFilePathCallback = null;
            }
        } else {
            mWebView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void post(Runnable runnable)
    {
        mWebView.post(runnable);
    }

    /**
     * Together with onPageLoadStopped, this resets the view to one blank history entry.
     */
    @Override
    public void loadEmptyPage()
    {
        mWebView.loadUrl(EMPTY_PAGE);
    }

}
