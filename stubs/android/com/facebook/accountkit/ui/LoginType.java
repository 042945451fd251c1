// Stand-in for Facebook Account Kit's LoginType: the stand-in signs in by phone only.
package com.facebook.accountkit.ui;

public enum LoginType { PHONE }
