/*
 * Two colour ids copied from R into int constants, each equal to its R.color field.
 */
package kr.co.tormenex.ui;

import kr.co.tormenex.solo.R;

/**
 * Int handles for the colours the code names, taken from the generated R.
 */
public final class ColorResources {
    public static final int colorPrimary = R.color.colorPrimary;
    public static final int colorPrimaryTrans = R.color.colorPrimaryTrans;
}
