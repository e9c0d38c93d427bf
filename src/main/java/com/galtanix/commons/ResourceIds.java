/*
 * Holds integer resource identifiers, grouped into nested classes by resource kind: string arrays,
 * drawables, view ids, layouts and strings. Other classes pass these values wherever the platform
 * expects a resource id. Every field is a static final int set from a constant, so Java inlines
 * the value into each caller at compile time. Changing a value here therefore has no effect on
 * callers that are already compiled until they are rebuilt.
 */
package com.galtanix.commons;

public final class ResourceIds {
    /**
     * Each nested class is its own namespace, so the same field name can appear in two groups with
     * different values, and callers must always qualify a name with its group.
     */
    public static final class Arrays {

        public static final int date_filter_preset_range_keys = 0x7f060000;
        public static final int date_filter_preset_range_values = 0x7f060001;
    }
    public static final class Drawables {

        /**
         * commons_fb also exists in Strings with a different value. Taking it from the wrong group
         * passes an id of the wrong resource kind.
         */
        public static final int commons_fb = 0x7f02002b;
        public static final int commons_placeholder = 0x7f02002c;
        public static final int commons_star = 0x7f02002d;
        /**
         * sdio_file also appears in Layouts with its own value.
         */
        public static final int sdio_file = 0x7f020034;
        public static final int sdio_folder = 0x7f020035;
    }
    /**
     * Fields are listed by name, not by value, so their numbers are not ascending;
     * date_filter_icon, for example, holds a smaller value than date_filter_checkbox above it.
     */
    public static final class Ids {

        public static final int date_filter_checkbox = 0x7f0c0010;
        public static final int date_filter_date_name = 0x7f0c0011;
        public static final int date_filter_date_summary = 0x7f0c0012;
        public static final int date_filter_end_date = 0x7f0c0016;
        public static final int date_filter_icon = 0x7f0c000e;
        public static final int date_filter_ok = 0x7f0c0017;
        public static final int date_filter_preset_range = 0x7f0c0013;
        public static final int date_filter_preset_range_summary = 0x7f0c0014;
        public static final int date_filter_start_date = 0x7f0c0015;
        public static final int date_filter_summary = 0x7f0c000f;
        public static final int sdio_choose_file_label = 0x7f0c0028;
        public static final int sdio_choose_file_list = 0x7f0c0029;
        public static final int sdio_choose_file_up = 0x7f0c0027;
        public static final int sdio_choose_folder_label = 0x7f0c002d;
        public static final int sdio_choose_folder_list = 0x7f0c002e;
        public static final int sdio_choose_folder_make = 0x7f0c002b;
        public static final int sdio_choose_folder_ok = 0x7f0c002c;
        public static final int sdio_choose_folder_up = 0x7f0c002a;
        public static final int sdio_file_label = 0x7f0c002f;
        public static final int sdio_saveas_dialog_file = 0x7f0c0032;
        public static final int sdio_saveas_dialog_text1 = 0x7f0c0030;
        public static final int sdio_saveas_dialog_text2 = 0x7f0c0031;
    }
    public static final class Layouts {

        public static final int date_filter = 0x7f030003;
        public static final int date_filter_date = 0x7f030004;
        public static final int date_filter_main = 0x7f030005;
        public static final int sdio_choose_file = 0x7f03000b;
        public static final int sdio_choose_folder = 0x7f03000c;
        public static final int sdio_file = 0x7f03000d;
        public static final int sdio_saveas_dialog = 0x7f03000e;
    }
    public static final class Strings {
        public static final int commons_about = 0x7f05002a;
        /**
         * DialogUtils uses commons_close as the neutral button label and commons_oops as the fixed
         * title of its error-style alert.
         */
        public static final int commons_accept = 0x7f050025;
        public static final int commons_close = 0x7f05002b;
        public static final int commons_decline = 0x7f050026;
        public static final int commons_fb = 0x7f050027;
        public static final int commons_license = 0x7f050028;
        public static final int commons_network_unavailable = 0x7f05002c;
        public static final int commons_no_available_app = 0x7f05002d;
        public static final int commons_oops = 0x7f05002e;
        public static final int commons_rate_it = 0x7f050029;
        public static final int commons_settings = 0x7f05002f;
        public static final int commons_tips = 0x7f050030;
        public static final int commons_yes = 0x7f050031;
        public static final int end_date = 0x7f050032;
        public static final int filter_date = 0x7f050033;
        public static final int filter_date_no = 0x7f050034;
        public static final int filter_date_yes1 = 0x7f050035;
        public static final int filter_date_yes2 = 0x7f050036;
        public static final int preset_range = 0x7f050052;
        public static final int sdio_confirm_save_as = 0x7f050053;
        public static final int sdio_file_exist = 0x7f050054;
        public static final int sdio_file_name = 0x7f050055;
        public static final int sdio_folder_exist = 0x7f050056;
        public static final int sdio_make_new_folder = 0x7f050057;
        public static final int sdio_save_as = 0x7f050058;
        public static final int sdio_sd_card = 0x7f050059;
        public static final int sdio_sd_folder = 0x7f05005a;
        public static final int sdio_sd_unavailable = 0x7f05005b;
        public static final int sdio_up = 0x7f05005c;
        public static final int sdio_up_one_level = 0x7f05005d;
        public static final int start_date = 0x7f05005e;
    }
}
