/*
 * Collects an email and password, checks their format, then posts the login through PinDownloader
 * on a worker thread. A reply of "ok", in any case, saves the credentials in AppSettings and
 * finishes with RESULT_OK. Pressing back finishes with RESULT_CANCELED, so the caller learns the
 * outcome from the result code. A failure puts an error on the password field and re-enables the
 * button.
 */
package com.lorrovio.pinterestdownloader.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrovio.pinterestdownloader.BaseActivity;
import com.lorrovio.pinterestdownloader.R;
import com.lorrovio.pinterestdownloader.download.PinDownloader;
import com.lorrovio.pinterestdownloader.settings.AppSettings;

public class LoginActivity extends BaseActivity {
    EditText _emailText;
    EditText _passwordText;
    Button _loginButton;
    TextView _signupLink;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        // Runs after setContentView so the layout's views exist when ButterKnife looks them up.
        ButterKnife.bind(this);

        AppSettings settings = AppSettings.getInstance();
        _emailText.setText(settings.email);

        _loginButton.setOnClickListener(view -> {

            attemptLogin();
        });
        _signupLink.setOnClickListener(view -> {
            // Opens a fixed web address in whichever app handles ACTION_VIEW.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://bit.ly/19hW6EE"));
            startActivity(intent);
        });
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        this.setResult(RESULT_CANCELED, returnIntent);
        finish();
    }

    /**
     * Posts to the UI thread so the login worker thread can call it; re-enabling the button allows
     * another attempt.
     */
    public void showError(String errorMessage) {
        runOnUiThread(()-> {
            _passwordText.setError(errorMessage);
            _loginButton.setEnabled(true);
        });

    }

    public void onLoginSucceeded() {

        Intent returnIntent = new Intent();
        this.setResult(RESULT_OK, returnIntent);
        finish();
    }

    public void attemptLogin() {
        Log.d("LoginActivity", "Login");
        // Invalid input stops here, before the button is disabled, so no request is sent.
        if (!validateInputs()) {
            showError(getString(R.string.login_failed));
            return;
        }

        // Stays disabled until showError re-enables it, which keeps a second tap from starting a
        // parallel login.
        _loginButton.setEnabled(false);

        // Perform the login in another thread
        new Thread(()-> {
            String email = _emailText.getText().toString();
            String password = _passwordText.getText().toString();

            PinDownloader downloader = new PinDownloader();
            downloader.refreshClientContext();
            String status = downloader.postLogin(email, password);
            // Only a status equal to "ok" ignoring case, such as "OK", counts as success; any
            // other reply is a failure.
            if (status.equalsIgnoreCase("ok")) {

                AppSettings settings = AppSettings.getInstance();
                settings.saveCredentials(this, email, password);
                onLoginSucceeded();
            } else {
                showError(getString(R.string.login_failed));
            }
        }).start();
    }

    public boolean validateInputs() {
       // validate the user inputs using regular expressions and set appropriate error messages when applicable
        boolean valid = true;

        String email = _emailText.getText().toString();
        String password = _passwordText.getText().toString();

        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            _emailText.setError(getString(R.string.email_failed_prompt));
            valid = false;
        } else {
            // Clearing matters on a retry, where an earlier error would otherwise stay shown.
            _emailText.setError(null);
        }

        if (password.isEmpty()) {
            _passwordText.setError(getString(R.string.password_failed_prompt));
            valid = false;
        } else {
            _passwordText.setError(null);
        }

        return valid;
    }

}
