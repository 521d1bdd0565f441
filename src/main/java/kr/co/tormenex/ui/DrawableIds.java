/*
 * Holds fixed integer drawable resource ids, referenced as ic_launcher and noti.
 */
package kr.co.tormenex.ui;

public final class DrawableIds {
    public static final int ic_launcher = 0x7f0e0000;
    public static final int noti = 0x7f0e0001;
}
