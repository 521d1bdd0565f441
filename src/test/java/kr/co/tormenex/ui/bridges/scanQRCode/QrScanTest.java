/*
 * Drives the page's QR scan request end to end under Robolectric. A scanQRCode call opens
 * QrCodeScannerActivity, a made-up camera frame showing a QR code is fed to the scanner's view,
 * and the URL the WebView last loaded shows the JavaScript callback and the JSON the page gets.
 * setUp registers a back camera with ShadowCamera and grants the camera permission before the home
 * page opens, and tearDown removes that camera again.
 */
package kr.co.tormenex.ui.bridges.scanQRCode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import kr.co.tormenex.AppHost;
import kr.co.tormenex.ui.AppActivity;
import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.core.CameraWrapper;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

/** The page's "scanQRCode" -> QrCodeScannerActivity -> the text back to the page; the timeout. */
@RunWith(RobolectricTestRunner.class)
public class QrScanTest {
  private final AppHost host = new AppHost();
  private AppActivity home;

  @Before
  public void setUp() throws Exception {
    host.startServer();
    // Robolectric reports permissions as denied until they are granted, so the camera permission
    // is granted before any scan starts.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    // ShadowCamera knows no cameras until one is added; id 0 becomes a back-facing camera, so the
    // scanner finds a camera to open.
    Camera.CameraInfo backCamera = new Camera.CameraInfo();
    backCamera.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    ShadowCamera.addCameraInfo(0, backCamera);
    home = host.openHome(host.server.url() + "/sites/tormenex/solo/home/index.html");
  }

  @After
  public void tearDown() {
    ShadowCamera.clearCameraInfo();
    host.stop();
  }

  @Test
  public void scannedTextComesBackToThePage() throws Exception {
    WebView webView = (WebView) home.mClientEngine.getWebView();
    AppHost.jsToNative(home, "scanQRCode", "{\"callback\":\"cb\"}");
    assertTrue(host.waitUntil(() -> host.top() instanceof QrCodeScannerActivity));
    assertTrue(host.waitUntil(() -> deliverFrame(host.top())));
    assertTrue(host.waitUntil(() -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:")));
    // At runtime each slash of the URL reads \\/ in this text. Inside the quoted JavaScript
    // argument that is \/, which JSON reads as a plain slash; resultCode 0 marks the scanned case.
    assertEquals("javascript:cb('{\"resultCode\":0,\"result\":\"https:\\\\/\\\\/example.com\\\\/item?id=42\"}')", shadowOf(webView).getLastLoadedUrl());
    assertEquals(home, host.top());
  }

  /** The user leaves the scanner a moment (pause, stop) and comes back: its camera scans again. */
  @Test
  public void scannerScansAgainWhenTheUserComesBack() throws Exception {
    AppHost.jsToNative(home, "scanQRCode", "{\"callback\":\"cb\"}");
    assertTrue(host.waitUntil(() -> host.top() instanceof QrCodeScannerActivity));
    // Runs the top screen through pause, stop, restart and resume; deliverFrame below then finds
    // an open camera only if it was opened again on the way back.
    host.screens.peek().pause().stop().restart().resume();
    assertTrue(host.waitUntil(() -> deliverFrame(host.top())));
    WebView webView = (WebView) home.mClientEngine.getWebView();
    assertTrue(host.waitUntil(() -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:cb('{\"resultCode\":0")));
  }

  /**
   * The camera's part: the camera the scanner has open hands its view a preview frame (NV21) that
   * shows a QR code of a URL where the scanner's finder looks. A closed camera hands nothing: false.
   */
  private static boolean deliverFrame(Activity scanner) {
    try {
      ZXingScannerView view = (ZXingScannerView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
      // mCameraWrapper is private in BarcodeScannerView, so reflection reads the camera the view
      // holds right now, which is null while it is closed.
      Field field = BarcodeScannerView.class.getDeclaredField("mCameraWrapper");
      field.setAccessible(true);
      CameraWrapper camera = (CameraWrapper) field.get(view);
      if (camera == null)
        return false;
      // The finder is asked for in the coordinates of the camera's preview size, because the
      // scanner decodes only that part of a frame; the code is drawn there.
      Camera.Size size = camera.mCamera.getParameters().getPreviewSize();
      Rect finder = view.getFramingRectInPreview(size.width, size.height);
      // The code is a square as large as the finder's short side, centred on the finder: a 600 by
      // 400 finder centred at (640, 360) gives side 400, left 440 and top 160.
      int side = Math.min(finder.width(), finder.height());
      BitMatrix code = new QRCodeWriter().encode("https://example.com/item?id=42", BarcodeFormat.QR_CODE, side, side);
      int left = finder.centerX() - side / 2;
      int top = finder.centerY() - side / 2;
      // An NV21 frame holds a full-size luminance plane and then chroma at half that size, so
      // width * height * 3 / 2 bytes, which is 460800 for 640 by 480.
      byte[] frame = new byte[size.width * size.height * 3 / 2];
      Arrays.fill(frame, (byte) 128);
      for (int y = 0; y < size.height; y++) {
        for (int x = 0; x < size.width; x++) {
          boolean dark = x >= left && x < left + side && y >= top && y < top + side && code.get(x - left, y - top);
          frame[y * size.width + x] = dark ? 0 : (byte) 255;
        }
      }
      view.onPreviewFrame(frame, camera.mCamera);
      return true;
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  /** No frame: ScannerLifecycle closes the scanner after 20 s with 256 and the page hears resultCode 1. */
  @Test
  public void scannerClosesAfterTwentySeconds() throws Exception {
    WebView webView = (WebView) home.mClientEngine.getWebView();
    AppHost.jsToNative(home, "scanQRCode", "{\"callback\":\"cb\"}");
    assertTrue(host.waitUntil(() -> host.top() instanceof QrCodeScannerActivity));
    Activity scanner = host.top();

    // The clock moves 19 s and then 2 s more, on either side of the 20 s timeout: the scanner is
    // still open at 19 s and finishing at 21 s.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
    assertFalse(scanner.isFinishing());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertTrue(scanner.isFinishing());
    assertEquals(256, shadowOf(scanner).getResultCode());

    assertTrue(host.waitUntil(() -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:")));
    assertEquals("javascript:cb('{\"resultCode\":1,\"result\":\"\"}')", shadowOf(webView).getLastLoadedUrl());
    assertEquals(home, host.top());
  }
}
