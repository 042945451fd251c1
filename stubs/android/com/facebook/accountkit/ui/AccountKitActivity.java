// Stand-in for Facebook Account Kit's sign-in screen: at once it confirms the phone number it was
// configured with as verified; without one it is cancelled.
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitLoginResult;

public class AccountKitActivity extends Activity {

    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration";

    public enum ResponseType { TOKEN }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountKitConfiguration configuration = (AccountKitConfiguration) getIntent().getSerializableExtra(ACCOUNT_KIT_ACTIVITY_CONFIGURATION);
        boolean verified = configuration.initialPhoneNumber != null;
        if (verified) {
            AccountKit.logIn(configuration.initialPhoneNumber);
        }
        setResult(verified ? RESULT_OK : RESULT_CANCELED,
                new Intent().putExtra(AccountKitLoginResult.RESULT_KEY, new AccountKitLoginResult(!verified)));
        finish();
    }
}
