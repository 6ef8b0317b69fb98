// Stand-in for com.facebook.accountkit.PhoneNumber (Facebook Account Kit).
package com.facebook.accountkit;

public final class PhoneNumber {
    private final String countryCode;
    private final String phoneNumber;

    public PhoneNumber(String countryCode, String phoneNumber) {
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
    }

    /** The country code followed by the number, as typed. */
    public String getRawPhoneNumber() {
        return countryCode + phoneNumber;
    }
}
