// Stand-in for Facebook Account Kit's PhoneNumber.
package com.facebook.accountkit;

import java.io.Serializable;

public class PhoneNumber implements Serializable {

    private final String phoneNumber;

    /** Keeps the national number without its leading trunk 0s, as Account Kit answers it. */
    public PhoneNumber(String countryCode, String phoneNumber, String countryCodeIso) {
        this.phoneNumber = phoneNumber.replaceFirst("^0+", "");
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
