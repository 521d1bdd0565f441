package kr.co.tormenex.ui.bridges.scanQRCode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.tormenex.AppHost;
import kr.co.tormenex.ui.AppActivity;

/** Job 11: the page's "scanQRCode" -> QrCodeScannerActivity -> the text back to the page; the timeout. */
@RunWith(RobolectricTestRunner.class)
public class QrScanTest {
  private final AppHost host = new AppHost();
  private AppActivity home;

  @Before
  public void setUp() throws Exception {
    host.startServer();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    home = host.openHome(host.server.url() + "/sites/tormenex/solo/home/index.html");
  }

  @After
  public void tearDown() {
    System.clearProperty("scanner.frame");
    host.stop();
  }

  @Test
  public void scannedTextComesBackToThePage() throws Exception {
    writeFrame();
    String reply = host.callBridge(home, "scanQRCode", "{\"callback\":\"cb\"}");
    assertEquals("javascript:cb('{\"resultCode\":0,\"result\":\"https:\\\\/\\\\/example.com\\\\/item?id=42\"}')", reply);
    assertEquals(home, host.top());
  }

  /** The user leaves the scanner a moment (pause, stop) and comes back: its camera scans again. */
  @Test
  public void scannerScansAgainWhenTheUserComesBack() throws Exception {
    AppHost.jsToNative(home, "scanQRCode", "{\"callback\":\"cb\"}");
    assertTrue(host.waitUntil(() -> host.top() instanceof QrCodeScannerActivity));
    writeFrame();
    host.screens.peek().pause().stop().restart().resume();
    WebView webView = (WebView) home.mClientEngine.getWebView();
    assertTrue(host.waitUntil(() -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:cb('{\"resultCode\":0")));
  }

  /** Writes a QR code of a URL into an image file the scanner's camera stand-in reads. */
  private static void writeFrame() throws Exception {
    BitMatrix matrix = new QRCodeWriter().encode("https://example.com/item?id=42", BarcodeFormat.QR_CODE, 200, 200);
    Bitmap image = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
    for (int y = 0; y < 200; y++) {
      for (int x = 0; x < 200; x++) {
        image.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
      }
    }
    File frame = File.createTempFile("frame", ".png");
    frame.deleteOnExit();
    try (FileOutputStream out = new FileOutputStream(frame)) {
      image.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.setProperty("scanner.frame", frame.getPath());
  }

  /** No frame: ScannerLifecycle closes the scanner after 20 s with 256 and the page hears resultCode 1. */
  @Test
  public void scannerClosesAfterTwentySeconds() throws Exception {
    WebView webView = (WebView) home.mClientEngine.getWebView();
    AppHost.jsToNative(home, "scanQRCode", "{\"callback\":\"cb\"}");
    assertTrue(host.waitUntil(() -> host.top() instanceof QrCodeScannerActivity));
    Activity scanner = host.top();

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
