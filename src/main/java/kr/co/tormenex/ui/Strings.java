/*
 * Copies the generated string ids the code names into int constants. getString on one returns the
 * same text as on its R.string field.
 */
package kr.co.tormenex.ui;

import kr.co.tormenex.solo.R;

/**
 * Int handles for the strings the code names, taken from the generated R.
 */
public final class Strings {
    public static final int app_name = R.string.app_name;
    /**
     * MainActivity shows this text when provisioning reports no authority.
     */
    public static final int login_auth = R.string.login_auth;
    public static final int login_blocked = R.string.login_blocked;
    public static final int login_check_guide = R.string.login_check_guide;
    public static final int login_fail = R.string.login_fail;
    public static final int popup_fields_different = R.string.popup_fields_different;
    public static final int popup_fill_all = R.string.popup_fill_all;
    public static final int popup_msg_logout = R.string.popup_msg_logout;
    public static final int popup_msg_server_error = R.string.popup_msg_server_error;
    /**
     * MainActivity shows this with confirm id 101, whose OK opens the download URL.
     */
    public static final int popup_msg_version_mismatch = R.string.popup_msg_version_mismatch;
    public static final int popup_password_changed = R.string.popup_password_changed;
    public static final int popup_password_mismatch = R.string.popup_password_mismatch;
    /**
     * Shown for provisioning network failures and for any response error MainActivity does not
     * single out.
     */
    public static final int popup_text_network_error = R.string.popup_text_network_error;
    /**
     * Used as the dialog title only for confirm id 107, the network failure.
     */
    public static final int popup_title_error = R.string.popup_title_error;
    public static final int progress_addition_file_decompress_text = R.string.progress_addition_file_decompress_text;
    public static final int progress_addition_file_download_text = R.string.progress_addition_file_download_text;
    public static final int progress_addition_file_wifi_warning_text = R.string.progress_addition_file_wifi_warning_text;
    public static final int progress_percent = R.string.progress_percent;
    public static final int text_for_permission = R.string.text_for_permission;
}
