/*
 * Copies the generated view ids the code names into int constants, each equal to its R.id field.
 * findViewById calls and id checks in click handlers read these values.
 */
package kr.co.tormenex.ui;

import kr.co.tormenex.solo.R;

/**
 * Int handles for the view ids the code names, taken from the generated R.
 */
public final class Ids {
    public static final int changePassLayout = R.id.changePassLayout;
    public static final int checkbox_id = R.id.checkbox_id;
    public static final int confirm_cancel = R.id.confirm_cancel;
    public static final int confirm_line = R.id.confirm_line;
    /**
     * MainActivity.onClick compares clicks against this id and then reads the ConfirmDialog from
     * the clicked view's tag.
     */
    public static final int confirm_ok = R.id.confirm_ok;
    public static final int curPass = R.id.curPass;
    public static final int edit_id = R.id.edit_id;
    public static final int edit_password = R.id.edit_password;
    public static final int email = R.id.email;
    public static final int floating_action_menu = R.id.floating_action_menu;
    /**
     * AppBridgesTest finds this view and checks that the menu bridge switches its visibility
     * between GONE and VISIBLE.
     */
    public static final int floating_action_menu_drag = R.id.floating_action_menu_drag;
    public static final int floating_action_menu_mam = R.id.floating_action_menu_mam;
    public static final int floating_action_menu_my_info = R.id.floating_action_menu_my_info;
    public static final int floating_action_menu_settings = R.id.floating_action_menu_settings;
    public static final int group = R.id.group;
    public static final int menu_layout = R.id.menu_layout;
    public static final int message = R.id.message;
    public static final int name = R.id.name;
    public static final int name2 = R.id.name2;
    public static final int newPass = R.id.newPass;
    public static final int progress = R.id.progress;
    public static final int rePass = R.id.rePass;
    public static final int root_layout = R.id.root_layout;
    public static final int setting_check_use_home = R.id.setting_check_use_home;
    public static final int setting_input = R.id.setting_input;
    public static final int setting_input_common = R.id.setting_input_common;
    public static final int sign_in_button = R.id.sign_in_button;
    public static final int signin = R.id.signin;
    public static final int splash_image = R.id.splash_image;
    public static final int splash_progress = R.id.splash_progress;
    public static final int splash_progress_byte = R.id.splash_progress_byte;
    public static final int splash_progress_layout = R.id.splash_progress_layout;
    public static final int splash_progress_pecent = R.id.splash_progress_pecent;
    public static final int title = R.id.title;
}
