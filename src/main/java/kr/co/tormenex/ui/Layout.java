/*
 * Copies eleven generated layout ids into int constants, each the same value as its R.layout
 * field. Passing one to setContentView or an inflater behaves exactly like passing the R field.
 */
package kr.co.tormenex.ui;

import kr.co.tormenex.solo.R;

/**
 * Int handles for the layouts the code names, taken from the generated R.
 */
public final class Layout {
    public static final int activity_app = R.layout.activity_app;
    public static final int activity_app_xwalk = R.layout.activity_app_xwalk;
    public static final int activity_goolgle_login = R.layout.activity_goolgle_login;
    public static final int activity_intro = R.layout.activity_intro;
    public static final int activity_login = R.layout.activity_login;
    public static final int activity_my_info = R.layout.activity_my_info;
    public static final int activity_push_message = R.layout.activity_push_message;
    public static final int activity_qrscanner = R.layout.activity_qrscanner;
    public static final int popup_confirm = R.layout.popup_confirm;
    public static final int popup_engine_portal_settings = R.layout.popup_engine_portal_settings;
    public static final int splash_layout = R.layout.splash_layout;
}
