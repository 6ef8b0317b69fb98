/*
 * Build switches held as static constants; debug and isClone are boxed Boolean, so unlike the
 * three primitive flags they are not compile-time constants.
 */
package com.app.config;

public class BuildFlags {
    public static final Boolean debug = false;
    public static final Boolean isClone = false;
    public static final boolean sureWinClone = false;
    public static final boolean crashReportingEnabled = true;
    public static final boolean showServerChooser = false;
}
