/*
 * Runs a full-screen ZXing camera scanner and returns the first decoded text to the caller.
 * onCreate sets a layout, then QrScanner replaces it with the scanner view and starts the camera.
 * handleResult puts the text under the extra "result" with RESULT_OK and finishes. The camera
 * stops on pause and starts again on resume, and on destroy the ScannerLifecycle is shut down and
 * the view is released.
 */
package kr.co.tormenex.ui.bridges.scanQRCode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import kr.co.tormenex.ui.Layout;
import app.util.Logger;

public class QrCodeScannerActivity extends Activity implements ZXingScannerView.ResultHandler {
    private ZXingScannerView scannerView;
    private ScannerLifecycle lifecycle;
    private boolean cameraStopped;

    public void QrScanner() {
        scannerView = new ZXingScannerView(this);
        setContentView(scannerView);
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    public void handleResult(Result scanResult) {
        Logger.debug("QrCodeScanner",scanResult.getText());

        // 발송
        String result = scanResult.getText();
        Intent data = new Intent();
        data.putExtra("result", result);
        setResult(RESULT_OK, data);
        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layout.activity_qrscanner);
        // Created before QrScanner starts the camera; onPause and onDestroy both call into it.
        lifecycle = new ScannerLifecycle(this, 20);
        QrScanner();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lifecycle.shutdown();
        if(scannerView != null){
            scannerView.stopCamera();
            scannerView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        lifecycle.onPause();
        scannerView.stopCamera();
        // Set only here, so the first resume after onCreate does not start a camera QrScanner
        // already started.
        cameraStopped = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera stopped in onPause starts again.
        if (cameraStopped) {
            cameraStopped = false;
            scannerView.startCamera();
        }
    }
}
