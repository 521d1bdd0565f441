/*
 * Copies the one generated style id the code names, the splash theme, into an int constant.
 */
package kr.co.tormenex.ui;

import kr.co.tormenex.solo.R;

/**
 * Int handles for the styles the code names, taken from the generated R.
 */
public final class Styles {
    public static final int AppTheme_Splash = R.style.AppTheme_Splash;
}
