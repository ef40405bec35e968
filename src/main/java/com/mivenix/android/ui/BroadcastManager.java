/*
 * Holds only string constants: status names, event names, a message key and a task name, grouped
 * by prefix. The class has no state and no methods, so senders and receivers agree only by using
 * the same constant.
 */
package com.mivenix.android.ui;

public class BroadcastManager {

    public static final String STATUS_SHOW_RATE_DIALOG = "show_rate_prompt";
    public static final String STATUS_NOTIFY_LIBRARY = "library_notify_dataset_changed";
    public static final String STATUS_FETCH_BROWSE = "fetch_browse";
    public static final String STATUS_FETCH_HOME = "fetch_home";
    /**
     * The value names a library fetch, not just the bare word in the constant's name, so matching
     * code must compare against the constant and not a typed string.
     */
    public static final String STATUS_FETCH = "library_fetch_needed";
    public static final String STATUS_LOGOUT_SUCCESS = "logout_success";
    public static final String STATUS_LOGIN_SUCCESS = "login_success";
    public static final String STATUS_CHECK_PARENTAL_CONTROLS_SWITCH = "check_parental_controls_switch";
    public static final String STATUS_UNCHECK_PARENTAL_CONTROLS_SWITCH = "uncheck_parental_controls_switch";
    public static final String STATUS_SELECT_LIBRARY = "select_library";
    public static final String STATUS_LZ_GRAMS_CHANGED = "lz_grams_changed";
    public static final String STATUS_LISTEN_FOR_NETWORK_CHANGES = "listen_for_network_changes";
    /**
     * EVENT_ values differ from STATUS_ values with similar names; for example the two LZ_GRAMS
     * constants hold different strings, so each one matches only itself.
     */
    public static final String EVENT_REQUEST_FAILED = "request_failed";
    public static final String EVENT_LOGIN_LOGOUT = "login_logout_event";
    public static final String EVENT_PARENTAL_CONTROLS_CHANGED = "parental_controls_changed";
    public static final String EVENT_LIBRARY_CHANGED = "library_broadcast_event";
    public static final String EVENT_SHOW_RATING = "show_rating_event";
    public static final String EVENT_LZ_GRAMS_CHANGED = "lz_grams_broadcast_event";

    public static final String BROADCAST_MESSAGE = "broadcast_message";
    public static final String TASK_CHECK_NETWORK_CONNECTED = "task_check_network_state";

}
