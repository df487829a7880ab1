/*
 * Builds a dialog with email, password and a username field that shows only while registering, all
 * bound to the activity's LoginViewModel. Every edit of email or password feeds updateLoginData.
 * The LoginFormState that comes back enables the action button and sets the field errors. A link
 * flips the mode, which changes the labels and the username field's visibility. The action button
 * starts a login or a registration and hands the view model a callback that closes the dialog.
 */
package com.jaltavan.notevault.ui.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.jaltavan.notevault.R;

/**
 * Logs in, or after textViewSwitch registers, through the activity's LoginViewModel. The dialog
 * closes on success.
 */
public class LoginDialogFragment extends DialogFragment {
    /**
     * Starts false, which is login mode. The switchMode click listener is its only writer.
     */
    private boolean registering;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Scoping to the activity returns MainActivity's instance, whose AuthService was set in
        // its onCreate.
        LoginViewModel loginViewModel = new ViewModelProvider(requireActivity()).get(LoginViewModel.class);
        // Inflated with no parent, because the AlertDialog takes the view through setView.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_login_dialog, null);
        TextView title = view.findViewById(R.id.textViewTitle);
        EditText email = view.findViewById(R.id.editTextEmail);
        EditText password = view.findViewById(R.id.editTextPassword);
        EditText username = view.findViewById(R.id.editTextUsername);
        Button action = view.findViewById(R.id.buttonAction);
        TextView switchMode = view.findViewById(R.id.textViewSwitch);

        // Only afterTextChanged acts. After a change to either field it sends both current texts,
        // so each check sees the whole pair. The username field has no watcher, so its text never
        // reaches updateLoginData.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                loginViewModel.updateLoginData(email.getText().toString(), password.getText().toString());
            }
        };
        email.addTextChangedListener(watcher);
        password.addTextChangedListener(watcher);

        // The error values are string resource ids, and null clears a field's error. The state's
        // usernameError is shown on the email field.
        loginViewModel.getLoginFormState().observe(this, state -> {
            action.setEnabled(state.isDataValid());
            email.setError(state.getUsernameError() == null ? null : getString(state.getUsernameError()));
            password.setError(state.getPasswordError() == null ? null : getString(state.getPasswordError()));
        });

        // Switching modes keeps whatever text is already typed.
        switchMode.setOnClickListener(v -> {
            registering = !registering;
            username.setVisibility(registering ? View.VISIBLE : View.GONE);
            title.setText(registering ? R.string.register : R.string.login);
            action.setText(registering ? R.string.register : R.string.action_sign_in);
            switchMode.setText(registering ? R.string.switch_to_login : R.string.switch_to_register);
        });

        action.setOnClickListener(v -> {
            String emailText = email.getText().toString();
            String passwordText = password.getText().toString();
            if (registering) {
                // The dialog closes only when the view model invokes the dismiss callback.
                loginViewModel.performRegistration(emailText, passwordText, username.getText().toString(), this::dismiss);
            } else {
                loginViewModel.performLogin(emailText, passwordText, () -> {
                    // The welcome string and the current username are joined with no separator in
                    // between.
                    Toast.makeText(requireContext(), getString(R.string.welcome) + loginViewModel.getUsername().getValue(), Toast.LENGTH_SHORT).show();
                    dismiss();
                });
            }
        });

        return new AlertDialog.Builder(getContext()).setView(view).create();
    }
}
