/*
 * Shared-preference keys, Intent extra names, list-title prefixes and the RequestCode enum, whose
 * numeric codes serve as request codes and Intent action strings.
 */
package com.talvito.vhk;

public final class Constants {

    public static final String SHARED_PREFS = "shared_prefs";
    public static final String APP = "app";
    public static final String APP_DEFAULT = "app_default";
    public static final String FIRST_RUN = "first_run";
    public static final String FIXED_VOLUME = "fixed_volume";

    public static final String TYPE_MODE = "mode";
    public static final String TYPE_TIM = "tim";
    public static final String TYPE_CURRENT = "current";

    public static final String IS_FIRST_RUN = "isFirstRun";
    public static final String MAIN_FROM_BOOT = "mainFromBoot";
    public static final String EXIT = "exit";

    public static final String PREFIX_MODE_LIST_TITLE = "mode_list_title_";
    public static final String PREFIX_TIM_LIST_TITLE = "tim_list_title_";
    public static final String PREFIX_TIM_LIST_WEEK = "tim_list_week_";
    public static final String PREFIX_TIM_LIST_WEEK_LONG = "tim_list_week_long_";

    /**
     * Codes are grouped by tens: 1 to 8 for adding and editing timers, modes and volumes, 11 to 16
     * for timer states, 21 and 22 to show and hide notifications, 31 for UI refresh.
     */
    public enum RequestCode {

        //others use request to specify special actual action
        //request is just for constance

        ADD_TIM(1),
        EDIT_TIM(2),
        ADD_VOLUME_FROM_TIM(3),
        EDIT_VOLUME_FROM_TIM(4),
        ADD_MODE(5),
        EDIT_MODE(6),
        ADD_VOLUME_FROM_MODE(7),
        EDIT_VOLUME_FROM_MODE(8),

        TIMER_ON(11),
        TIMER_OFF(12),
        TIMER_RUNNING(13),
        TIMER_WAITING(14),
        TIMER_ON_RUNNING(15),
        TIMER_ON_WAITING(16),

        NTF_SHOW(21),
        NTF_HIDE(22),

        UPDATE_UI(31)
        ;

        private int reqCode;

        private RequestCode(int reqCode) {
            this.reqCode = reqCode;
        }

        @Override
        public String toString() {
            return String.valueOf(reqCode);
        }

        public int toInt() {
            return reqCode;
        }

        public static String getName(int code) {
            // Linear scan over all constants that returns the first whose code matches, or null
            // when none does; getName(11) is "TIMER_ON" and getName(10) is null.
            for (RequestCode c : RequestCode.values()) {
                if (code == c.reqCode) {
                    return c.name();
                }
            }
            return null;
        }
    }
}
