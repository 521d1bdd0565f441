/*
 * Lets the web page scan a QR code. On a call with its own function name it checks the camera
 * permission, asks for it if needed, then launches a scanner activity with request code 4099. The
 * result comes back in onActivityResult and is sent to the stored responder as JSON: resultCode 0
 * with the text, or 1 with an empty string. callback and arguments are kept between the call and
 * these later callbacks, so a second call before the first ends replaces them.
 */
package kr.co.tormenex.ui.bridges.scanQRCode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.bridge.BridgeHandler;
import app.bridge.BridgeResponder;
import app.bridge.BridgeResult;
import app.util.AppUtils;
import kr.co.tormenex.ui.popup.AppConfig;

import org.chromium.base.ContextUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeScannerPlugin extends BridgeHandler {
    BridgeResponder callback;
    JSONObject arguments;
    @Override
    public boolean jsToNative(String name, JSONObject args, BridgeResponder responder) {

        if(getFunctionName().equals(name)){
            this.callback = responder;
            this.arguments = args;
            boolean grantCamera = getManager().hasPermission(Manifest.permission.CAMERA);
            // 권한이 없을 때 매니페스트에 카메라 권한이 선언되어 있는 경우에만 권한을 요청한다.
            if( !grantCamera ) {
                // 요구하지 않는다면 그대로 실행 진행
                grantCamera = !AppUtils.isPermissionRequested(this.getActivity().getApplicationContext(), Manifest.permission.CAMERA);
            }
            if(grantCamera){
                scanQRCode(this.arguments);
            } else {
                // get permission
                getManager().requestPermission(this, 0, Manifest.permission.CAMERA);
            }

            // Returns true for its own name even while permission is pending; the reply is sent
            // later.
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 4099){
            // 발송
            JSONObject result = new JSONObject();
            if (resultCode == Activity.RESULT_OK) {
                // The intent is read only on RESULT_OK, where the scanner always attaches
                // "result".
                String scanResult = data.getStringExtra("result");
                try {
                    result.put("resultCode", 0);
                    result.put("result", scanResult);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                try {
                    result.put("resultCode", 1);
                    result.put("result", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            callback.success(result);
        }
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any denied entry, or none at all (the request was interrupted), reports an error and stops.
        if (grantResults.length == 0) {
            callback.sendResult(new BridgeResult(BridgeResult.ResultStatus.ERROR, "permission denied"));
            return;
        }
        for(int checkResult : grantResults){
            if(checkResult == PackageManager.PERMISSION_DENIED){
                callback.sendResult(new BridgeResult(BridgeResult.ResultStatus.ERROR, "permission denied"));
                return;
            }
        }

        // With every permission granted, only request code 0 starts a scan; any other code sends
        // no reply.
        if(requestCode == 0){
            scanQRCode(arguments);
        }
    }

    public void scanQRCode(JSONObject arguments) {

        // A class found by AppConfig.getActiveClass takes priority; the built-in scanner is used
        // only when the lookup returns null.
        Class targetClass = AppConfig.getActiveClass(ContextUtils.getApplicationContext(), ".QrCodeScannerActivity", 0);

        if(targetClass == null){
            targetClass = QrCodeScannerActivity.class;
        }

        Intent i = new Intent(getActivity(), targetClass);
        // Started through the manager with this handler, and the result is matched by code 4099 in
        // onActivityResult.
        getManager().startActivityForResult(this, i, 4099);
    }

}
