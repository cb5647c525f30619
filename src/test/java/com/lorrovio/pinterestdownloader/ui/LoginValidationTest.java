/*
 * Calls LoginActivity.validateInputs directly in three steps to show that the email and password
 * errors are set and cleared independently of each other.
 */
package com.lorrovio.pinterestdownloader.ui;

import com.lorrovio.pinterestdownloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginValidationTest {
    @Test
    public void eachFieldErrorIsSetAndClearedOnItsOwn() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a._emailText.setText("user@example");
        a._passwordText.setText("");
        assertFalse(a.validateInputs());
        assertEquals(a.getString(R.string.email_failed_prompt), String.valueOf(a._emailText.getError()));
        assertEquals(a.getString(R.string.password_failed_prompt), String.valueOf(a._passwordText.getError()));

        // Fixing only the email clears its error but keeps the password error, so validateInputs
        // stays false until both fields pass.
        a._emailText.setText("user@example.com");
        assertFalse(a.validateInputs());
        assertNull(a._emailText.getError());
        assertEquals(a.getString(R.string.password_failed_prompt), String.valueOf(a._passwordText.getError()));

        a._passwordText.setText("secret");
        assertTrue(a.validateInputs());
        assertNull(a._passwordText.getError());
    }
}
