// Stand-in for Facebook Account Kit: keeps the account whose phone number the sign-in screen verified.
package com.facebook.accountkit;

import java.util.UUID;

public class AccountKit {

    private static Account currentAccount;

    /** Called by the sign-in screen once it has verified the number. */
    public static void logIn(PhoneNumber phoneNumber) {
        currentAccount = new Account(UUID.randomUUID().toString(), phoneNumber);
    }

    public static void getCurrentAccount(AccountKitCallback<Account> callback) {
        if (currentAccount != null) {
            callback.onSuccess(currentAccount);
        } else {
            callback.onError(new AccountKitError(AccountKitError.Type.LOGIN_INVALIDATED));
        }
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccount == null ? null : new AccessToken();
    }
}
