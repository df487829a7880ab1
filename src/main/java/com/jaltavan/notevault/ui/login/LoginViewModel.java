/*
 * Holds the login screen's state: the form validation result, the displayed username and a
 * logged-in flag, each exposed as LiveData. Login and registration are delegated to an AuthService
 * supplied through setAuthService. A successful login stores the returned username, sets the flag,
 * and then calls the caller's callback. Errors from either request are only logged, and the
 * caller's callback is not called for them.
 */
package com.jaltavan.notevault.ui.login;

import android.util.Log;
import android.util.Patterns;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.jaltavan.notevault.R;
import com.jaltavan.notevault.network.APICallback;
import com.jaltavan.notevault.network.auth.AuthService;
import com.jaltavan.notevault.network.auth.LoginResponse;

public class LoginViewModel extends ViewModel {

    /**
     * This stays null until the first call to updateLoginData.
     */
    private MutableLiveData<LoginFormState> loginFormState = new MutableLiveData<>();
    /**
     * This is the text shown until a successful login replaces it with the server's username.
     */
    private final MutableLiveData<String> username = new MutableLiveData<>("Not Logged In");
    private final MutableLiveData<Boolean> isLoggedIn = new MutableLiveData<>(false);

    private AuthService authService;

    /**
     * Login fails fast with a RuntimeException when no AuthService has been set.
     */
    public void performLogin(String email, String password, SuccessFullLoginCallback successFullLoginCallback) {
        if (authService == null) {
            throw new RuntimeException("AuthService is not provided to LoginViewModel");
        }
        authService.performLogin(email, password, new LoginCallBackImpl(successFullLoginCallback));
    }

    public void performRegistration(String email, String password, String username, SuccessFullLoginCallback successFullLoginCallback) {
        // Registration, unlike login, does nothing when AuthService is missing. It passes the
        // arguments to the service in the order email, username, password. Success calls the
        // callback but leaves username and isLoggedIn unchanged.
        if(authService != null){
            authService.performRegistration(email, username, password, new APICallback() {
                @Override
                public void onSuccess() {
                    successFullLoginCallback.onSuccess();
                }

                @Override
                public void onError(String errorMessage) {
                    Log.d("LoginService", errorMessage);
                }
            });
        }
    }

    public void setAuthService(AuthService authService) {
        this.authService = authService;
    }

    public MutableLiveData<Boolean> getIsLoggedIn() {
        return isLoggedIn;
    }

    public MutableLiveData<String> getUsername() {
        return username;
    }

    public interface SuccessFullLoginCallback {
        void onSuccess();
    }

    /**
     * This is an inner class so its success path can write the outer view model's LiveData fields.
     * Both setValue calls require the main thread.
     */
    public class LoginCallBackImpl implements AuthService.LoginCallback {
        private final SuccessFullLoginCallback successFullLoginCallback;

        public LoginCallBackImpl(SuccessFullLoginCallback successFullLoginCallback) {
            this.successFullLoginCallback = successFullLoginCallback;
        }

        @Override
        public void onSuccess(LoginResponse loginResponse) {
            username.setValue(loginResponse.getUsername());
            isLoggedIn.setValue(true);
            successFullLoginCallback.onSuccess();
        }

        @Override
        public void onError(String errorMessage) {
            Log.d("LoginService", errorMessage);
        }
    }
    /**
     * The checks run in order and only the first failure is reported. An invalid username
     * therefore hides any password error, and the unused error slot is null.
     */
    public void updateLoginData(String username, String password){
        if(!isUserNameValid(username)){
            loginFormState.setValue(new LoginFormState(R.string.invalid_username, null));
        } else if(!isPasswordValid(password)){
            loginFormState.setValue(new LoginFormState(null, R.string.invalid_password));
        } else {
            loginFormState.setValue(new LoginFormState(true));
        }
    }
    public MutableLiveData<LoginFormState> getLoginFormState() {
        return loginFormState;
    }

    /**
     * Input containing "@" must match the platform email pattern; any other input only needs to be
     * non-blank. For example, "a@b" fails the pattern, while "alex" passes.
     */
    private boolean isUserNameValid(String username) {
        if (username == null) {
            return false;
        }
        if (username.contains("@")) {
            return Patterns.EMAIL_ADDRESS.matcher(username).matches();
        } else {
            return !username.trim().isEmpty();
        }
    }

    // A placeholder password validation check
    private boolean isPasswordValid(String password) {
        // Length is counted after trimming, so "abc12 " trims to 5 characters and fails, while
        // "abcdef" passes.
        return password != null && password.trim().length() > 5;
    }
}
