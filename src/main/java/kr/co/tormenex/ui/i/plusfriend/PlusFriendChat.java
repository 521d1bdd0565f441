/*
 * Opens a Kakao Plus Friend chat for the page's "plusFriendId" and logs any Kakao error, reporting
 * the call as handled either way. getKeyHash is a static helper the bridge method does not call:
 * it gives the app's signing key hash as a Base64 string of its SHA digest, or null.
 */
package kr.co.tormenex.ui.i.plusfriend;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import app.bridge.BridgeHandler;
import app.bridge.BridgeResponder;

import com.kakao.plusfriend.PlusFriendService;
import com.kakao.util.exception.KakaoException;
import com.kakao.util.helper.Utility;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class PlusFriendChat extends BridgeHandler {

	public static String getKeyHash(final Context context) {
		PackageInfo packageInfo = Utility.getPackageInfo(context, PackageManager.GET_SIGNATURES);
		if (packageInfo == null) return null;

		// It returns on the first signature that hashes; later ones are tried only if the digest
		// algorithm is unavailable, and null means none could be hashed.
		for (Signature signature : packageInfo.signatures) {
			try {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				// NO_WRAP yields the string without line breaks.
				return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
			} catch (NoSuchAlgorithmException e) {
				Log.w("kakaoPlusFriendChat", "Unable to get MessageDigest. signature=" + signature, e);
			}
		}
		return null;
	}

	@Override
	public boolean jsToNative(String functionName, JSONObject jsonObject, BridgeResponder responder) {
        if (getFunctionName().equals(functionName)) {
			try {
				// used when no plusFriendId is given
				String plusFriendId = "YOUR_PLUS_FRIEND_ID";
				try {
					plusFriendId = jsonObject.getString("plusFriendId");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				PlusFriendService.getInstance().chat(getActivity(), plusFriendId);

			} catch (KakaoException e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}
}
