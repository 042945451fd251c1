// Stand-in for Facebook Account Kit's AccountKitError.
package com.facebook.accountkit;

/**
 * Only one error type, with its message, exists here.
 */
public class AccountKitError {

    public enum Type {
        LOGIN_INVALIDATED("No account is signed in");

        private final String message;

        Type(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    private final Type errorType;

    AccountKitError(Type errorType) {
        this.errorType = errorType;
    }

    public Type getErrorType() {
        return errorType;
    }
}
