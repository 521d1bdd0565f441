/*
 * Handles the page's photo call in three steps. It keeps the responder, checks the camera
 * permission, then either launches the camera intent or requests the permission with request code
 * 0 and launches the camera once that is granted. The camera's answer arrives in onActivityResult,
 * is compressed to JPEG and sent to the kept responder.
 */
package app.bridge.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Base64;

import app.bridge.BridgeHandler;
import app.bridge.BridgeResponder;
import app.bridge.BridgeResult;
import app.util.AppUtils;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes a picture with the device's camera app and answers with it as Base64 JPEG text:
 * resultCode 0 with the picture, or 1 with an empty string when no picture came back.
 */
public class TakePhotoBridge extends BridgeHandler {
    /**
     * Responder of the latest call; a second call before the first one finishes replaces it, so
     * only the later caller gets the answer.
     */
    BridgeResponder callback;

    @Override
    public boolean jsToNative(String name, JSONObject args, BridgeResponder responder) {
        if (getFunctionName().equals(name)) {
            this.callback = responder;
            boolean grantCamera = getManager().hasPermission(Manifest.permission.CAMERA);
            // Without the permission, it is asked for only when the manifest declares it, as
            // QrCodeScannerPlugin does.
            if (!grantCamera) {
                grantCamera = !AppUtils.isPermissionRequested(getActivity(), Manifest.permission.CAMERA);
            }
            if (grantCamera) {
                takePhoto();
            } else {
                getManager().requestPermission(this, 0, Manifest.permission.CAMERA);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 4101 must match the request code used in takePhoto. The camera app returns a small
        // bitmap in the "data" extra.
        if (requestCode == 4101) {
            // A cancelled capture or a missing result intent leaves photo null, which leads to
            // resultCode 1.
            Bitmap photo = resultCode == Activity.RESULT_OK && data != null ? (Bitmap) data.getParcelableExtra("data") : null;
            JSONObject result = new JSONObject();
            try {
                if (photo != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // Quality 100 keeps the most detail; the Base64 text is about four thirds of
                    // the JPEG's byte size.
                    photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    result.put("resultCode", 0);
                    result.put("result", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
                } else {
                    result.put("resultCode", 1);
                    result.put("result", "");
                }
            } catch (JSONException e) {
                // When put fails, the reply still goes out with whatever keys were already set.
                e.printStackTrace();
            }
            callback.success(result);
        }
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // A single denial ends the call with an ERROR result and no photo. An empty grantResults
        // array passes the loop and goes on to the request-code check.
        for (int checkResult : grantResults) {
            if (checkResult == PackageManager.PERMISSION_DENIED) {
                callback.sendResult(new BridgeResult(BridgeResult.ResultStatus.ERROR, "permission denied"));
                return;
            }
        }

        // 0 is the request code that jsToNative passes to requestPermission.
        if (requestCode == 0) {
            takePhoto();
        }
    }

    public void takePhoto() {
        getManager().startActivityForResult(this, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 4101);
    }
}
