// Stand-in for Facebook Account Kit's AccessToken: the session of the signed-in account.
package com.facebook.accountkit;

public class AccessToken {
}
