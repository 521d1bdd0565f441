/*
 * Runs a Google sign-in screen. A wide sign-in button launches the Google sign-in intent with
 * email requested, and the returned account is read in onActivityResult. A successful sign-in ends
 * the activity with result code 4104 and no transition animation; a failure is only logged and the
 * screen stays open. An account that is already signed in is logged at start but does not skip the
 * button.
 */
package kr.co.tormenex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.tasks.Task;

public class GoogleLoginActivity extends AppCompatActivity {

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request code 1000, the one the button uses, is handled.
    switch (requestCode) {
      case 1000: {
        try {
          Task<GoogleSignInAccount> task =
              GoogleSignIn.getSignedInAccountFromIntent(data);
          Log.d("##GoogleLoginActivity", "onActivityResult: task : " + task.getResult());

          // getResult throws when sign-in failed or was cancelled. The catch only logs it, so no
          // result is set and the activity stays open.
          GoogleSignInAccount account = task.getResult();
          String email = account.getEmail();
          Log.d("##GoogleLoginActivity", "onActivityResult: " + email);

          String id = account.getId();
          Log.d("##GoogleLoginActivity", "onActivityResult: " + id);

          String name = account.getDisplayName();
          Log.d("##GoogleLoginActivity", "onActivityResult: " + name);

          setResult(4104);
          this.finish();
          // Zero animation resources make the exit immediate.
          overridePendingTransition(0, 0);
        } catch (Exception e) {
          Log.d("##GoogleLoginActivity", "onActivityResult: e : " + e.getMessage());
        }
        break;
      }
    }

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(Layout.activity_goolgle_login);

    GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
    if (account != null) {
      String email = account.getEmail();
      Log.d("##GoogleLoginActivity", "onCreate: " + email);

      String id = account.getId();
      Log.d("##GoogleLoginActivity", "onCreate: " + id);

      String name = account.getDisplayName();
      Log.d("##GoogleLoginActivity", "onCreate: " + name);
    }

    GoogleSignInOptions gso = new GoogleSignInOptions
        .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestEmail()
        .build();
    // The click listener captures this client, so each press builds a fresh sign-in intent from
    // the same options.
    GoogleSignInClient client = GoogleSignIn.getClient(this, gso);

    SignInButton button = (SignInButton) findViewById(Ids.sign_in_button);
    button.setSize(SignInButton.SIZE_WIDE);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = client.getSignInIntent();
        startActivityForResult(intent, 1000);
      }
    });
  }
}
