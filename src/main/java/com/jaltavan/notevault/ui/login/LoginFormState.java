/*
 * One result of checking the login form: either error resource ids with isDataValid false, or a
 * validity flag with both errors null.
 */
package com.jaltavan.notevault.ui.login;

/**
 * The login form's check: the string resource of the field's error, or valid data.
 */
public class LoginFormState {
    private Integer usernameError;
    private Integer passwordError;
    private boolean isDataValid;

    public LoginFormState(Integer usernameError, Integer passwordError) {
        this.usernameError = usernameError;
        this.passwordError = passwordError;
        this.isDataValid = false;
    }

    /**
     * Both errors stay null here, so observers clear the fields' errors.
     */
    public LoginFormState(boolean isDataValid) {
        this.isDataValid = isDataValid;
    }

    public Integer getUsernameError() {
        return usernameError;
    }

    public Integer getPasswordError() {
        return passwordError;
    }

    public boolean isDataValid() {
        return isDataValid;
    }
}
