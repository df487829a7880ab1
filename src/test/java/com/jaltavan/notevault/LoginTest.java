/*
 * Robolectric tests for the login and registration dialog, opened from the auth_action menu item
 * and found by the tag "loginDialog". A successful login closes the dialog, sets the drawer header
 * name and shows a welcome toast. A wrong password or a repeated registration leaves the dialog
 * open. Every test instance uses a fresh random email, so registrations never collide with earlier
 * runs.
 */
package com.jaltavan.notevault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;
import com.jaltavan.notevault.network.APICallback;
import com.jaltavan.notevault.network.auth.AuthService;
import com.jaltavan.notevault.network.auth.LoginResponse;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

public class LoginTest extends AppTest {
    /**
     * A random email keeps each test's registration new, since a second registration for the same
     * address is refused, as the last test shows.
     */
    private final String email = UUID.randomUUID() + "@example.com";

    @Test
    public void aRegisteredUserLogsInAndTheDrawerHeaderShowsTheName() {
        // Registration goes straight through AuthService, so only the login path is driven by the
        // UI.
        register("Clara", "secret1");
        MainActivity activity = startApp();
        Dialog dialog = openDialog(activity);

        type(dialog, email, "secret1");
        dialog.findViewById(R.id.buttonAction).performClick();

        // The dialog closing is the sign that the login succeeded.
        waitFor(() -> !dialog.isShowing());
        TextView header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.textView);
        assertEquals("Clara", header.getText().toString());
        // The toast reads "Welcome " followed by the registered username.
        assertEquals("Welcome Clara", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongPasswordLeavesTheUserLoggedOut() throws Exception {
        register("Clara", "secret1");
        MainActivity activity = startApp();
        Dialog dialog = openDialog(activity);

        type(dialog, email, "wrong-password");
        dialog.findViewById(R.id.buttonAction).performClick();
        // A failed login leaves nothing to wait for, so the test sleeps, drains the main looper
        // and then checks that the dialog is still open.
        Thread.sleep(300);
        idle();

        assertTrue(dialog.isShowing());
        TextView header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.textView);
        // "Not Logged In" is the header text while no user is logged in.
        assertEquals("Not Logged In", header.getText().toString());
    }

    @Test
    public void invalidInputShowsTheFormErrorsAndKeepsTheButtonDisabled() {
        Dialog dialog = openDialog(startApp());
        EditText emailField = dialog.findViewById(R.id.editTextEmail);
        EditText passwordField = dialog.findViewById(R.id.editTextPassword);
        View button = dialog.findViewById(R.id.buttonAction);

        // "user@host" must set the invalid_username error on the email field and keep the button
        // disabled.
        type(dialog, "user@host", "secret1");
        assertEquals(context.getString(R.string.invalid_username), emailField.getError().toString());
        assertFalse(button.isEnabled());

        // With a valid email that error clears, but the three-character password now gets
        // invalid_password.
        type(dialog, email, "abc");
        assertNull(emailField.getError());
        assertEquals(context.getString(R.string.invalid_password), passwordField.getError().toString());
        assertFalse(button.isEnabled());

        // Only when both fields are valid does the button become enabled.
        type(dialog, email, "secret1");
        assertNull(passwordField.getError());
        assertTrue(button.isEnabled());
    }

    @Test
    public void registrationSendsEmailUsernameAndPasswordAndASecondOneIsRefused() throws Exception {
        MainActivity activity = startApp();
        Dialog dialog = openDialog(activity);
        // The switch toggles the dialog into registration mode, which shows the username field.
        dialog.findViewById(R.id.textViewSwitch).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.editTextUsername).getVisibility());
        ((EditText) dialog.findViewById(R.id.editTextUsername)).setText("Robert");
        type(dialog, email, "secret2");
        dialog.findViewById(R.id.buttonAction).performClick();
        waitFor(() -> !dialog.isShowing());

        AtomicReference<String> username = new AtomicReference<>();
        // Logging in directly confirms which username the server stored. onError writes its
        // message into the same reference, so a failure shows up as a mismatch instead of an
        // endless wait.
        new AuthService(context).performLogin(email, "secret2", new AuthService.LoginCallback() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                username.set(loginResponse.getUsername());
            }

            @Override
            public void onError(String errorMessage) {
                username.set(errorMessage);
            }
        });
        waitFor(() -> username.get() != null);
        assertEquals("Robert", username.get());

        // A second registration with the same email but another name must fail and leave the
        // dialog showing.
        Dialog again = openDialog(activity);
        again.findViewById(R.id.textViewSwitch).performClick();
        ((EditText) again.findViewById(R.id.editTextUsername)).setText("Someone else");
        type(again, email, "secret3");
        again.findViewById(R.id.buttonAction).performClick();
        Thread.sleep(300);
        idle();
        assertTrue(again.isShowing());
    }

    private void register(String username, String password) {
        // The value stays null until a callback runs, then holds true on success or false on
        // error.
        AtomicReference<Boolean> done = new AtomicReference<>();
        new AuthService(context).performRegistration(email, username, password, new APICallback() {
            @Override
            public void onSuccess() {
                done.set(true);
            }

            @Override
            public void onError(String message) {
                done.set(false);
            }
        });
        waitFor(() -> done.get() != null);
        assertTrue(done.get());
    }

    private static Dialog openDialog(MainActivity activity) {
        // The dialog is opened by clicking the auth_action item in the activity's options menu.
        shadowOf(activity).clickMenuItem(R.id.auth_action);
        idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("loginDialog")).getDialog();
    }

    private static void type(Dialog dialog, String email, String password) {
        ((EditText) dialog.findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) dialog.findViewById(R.id.editTextPassword)).setText(password);
        // The looper is drained after typing, so the form's reaction is processed before callers
        // assert on errors or the button state.
        idle();
    }
}
