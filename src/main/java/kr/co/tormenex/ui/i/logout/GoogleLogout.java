/*
 * Signs the user out of Google Sign-In when the page calls this handler's function, then
 * broadcasts the "com.example.logout" intent. A new client is built on each call with the default
 * sign-in options plus email.
 */
package kr.co.tormenex.ui.i.logout;

import android.content.Intent;

import app.bridge.BridgeHandler;
import app.bridge.BridgeResponder;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

public class GoogleLogout extends BridgeHandler {

	@Override
	public boolean jsToNative(String functionName, JSONObject jsonObject, BridgeResponder responder) {
		if (getFunctionName().equals(functionName)) {

			GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();

			GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
			// The broadcast fires on completion whether sign-out succeeded or failed; the listener
			// is tied to the activity, so it is dropped if the activity stops first.
			mGoogleSignInClient.signOut().addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
				@Override
				public void onComplete(Task<Void> task) {
					getActivity().sendBroadcast(new Intent("com.example.logout"));
				}
			});

			return true;
		}
		return false;
	}
}
