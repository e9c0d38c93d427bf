/*
 * Holds the fixed resource ids the mail module passes to layout inflation, view lookup and string
 * loading, grouped by resource kind. FileSaveDialog uses the send dialog layout, its three view
 * ids and the mail_to, mail_file_name and mail_send_to strings. SmtpSettings uses
 * mail_smtp_unavailable.
 */
package com.galtanix.mail;

/**
 * Resource ids used by the mail module.
 */
public final class Resources {
    /**
     * Every value in a group shares its upper 16 bits: 0x7F04 for xml, 0x7F05 for strings, 0x7F03
     * for layouts and 0x7F0C for view ids. Each value has to equal the id the packaged resources
     * use, or a lookup returns another item or throws Resources.NotFoundException.
     */
    public static final class Xml {
        /**
         * The only id in the xml group.
         */
        public static final int mail_smtp_settings = 0x7F040000;
    }
    
    /**
     * String ids; within this group no two constants share a value, and each is passed to
     * Context.getString or to dialog builders.
     */
    public static final class Strings {
        /**
         * Declaration order does not follow value order here: commons_about is declared first but
         * holds a higher value than commons_accept, which is harmless because only the values
         * matter.
         */
        public static final int commons_about = 0x7F05002A;
        
        public static final int commons_accept = 0x7F050025;
        
        public static final int commons_close = 0x7F05002B;
        
        public static final int commons_decline = 0x7F050026;
        
        public static final int commons_fb = 0x7F050027;
        
        public static final int commons_license = 0x7F050028;
        
        public static final int commons_rate_it = 0x7F050029;
        
        public static final int commons_network_unavailable = 0x7F05002C;
        
        public static final int commons_no_available_app = 0x7F05002D;
        
        public static final int commons_oops = 0x7F05002E;
        
        public static final int commons_settings = 0x7F05002F;
        
        public static final int commons_tips = 0x7F050030;
        
        public static final int commons_yes = 0x7F050031;
        
        public static final int end_date = 0x7F050032;
        
        public static final int filter_date = 0x7F050033;
        
        public static final int filter_date_no = 0x7F050034;
        
        public static final int filter_date_yes1 = 0x7F050035;
        
        public static final int filter_date_yes2 = 0x7F050036;
        
        public static final int mail_account = 0x7F050037;
        
        public static final int mail_auth = 0x7F050038;
        
        public static final int mail_conn_timeout = 0x7F050039;
        
        public static final int mail_email_address = 0x7F05003A;
        
        /**
         * Label text for the file name field; FileSaveDialog appends a colon to it.
         */
        public static final int mail_file_name = 0x7F05003B;
        
        public static final int mail_incorrect_auth = 0x7F05003C;
        
        public static final int mail_input_email = 0x7F05003D;
        
        public static final int mail_invalid_email = 0x7F05003E;
        
        public static final int mail_not_set = 0x7F05003F;
        
        public static final int mail_outgoing_mail_server = 0x7F050040;
        
        public static final int mail_password = 0x7F050041;
        
        public static final int mail_port = 0x7F050042;
        
        public static final int mail_security_type = 0x7F050043;
        
        public static final int mail_send_test = 0x7F050044;
        
        /**
         * Title of the send dialog, passed straight to AlertDialog.Builder.setTitle.
         */
        public static final int mail_send_to = 0x7F050045;
        
        public static final int mail_sending_email = 0x7F050046;
        
        public static final int mail_sending_test = 0x7F050047;
        
        public static final int mail_sent_success = 0x7F050048;
        
        public static final int mail_server = 0x7F050049;
        
        public static final int mail_server_auth = 0x7F05004A;
        
        public static final int mail_smtp_provider = 0x7F05004B;
        
        /**
         * Message SmtpSettings.isReadyToSend shows when the settings are incomplete.
         */
        public static final int mail_smtp_unavailable = 0x7F05004C;
        
        public static final int mail_test = 0x7F05004D;
        
        public static final int mail_test_body = 0x7F05004E;
        
        public static final int mail_test_subject = 0x7F05004F;
        
        /**
         * Prefix for the recipient line in the send dialog, joined as label, colon, space and
         * address.
         */
        public static final int mail_to = 0x7F050050;
        
        public static final int mail_username = 0x7F050051;
        
        public static final int preset_range = 0x7F050052;
        
        public static final int sdio_confirm_save_as = 0x7F050053;
        
        public static final int sdio_file_exist = 0x7F050054;
        
        public static final int sdio_file_name = 0x7F050055;
        
        public static final int sdio_folder_exist = 0x7F050056;
        
        public static final int sdio_make_new_folder = 0x7F050057;
        
        public static final int sdio_save_as = 0x7F050058;
        
        public static final int sdio_sd_card = 0x7F050059;
        
        public static final int sdio_sd_folder = 0x7F05005A;
        
        public static final int sdio_sd_unavailable = 0x7F05005B;
        
        public static final int sdio_up = 0x7F05005C;
        
        public static final int sdio_up_one_level = 0x7F05005D;
        
        public static final int start_date = 0x7F05005E;
    }
    
    /**
     * Layout ids for LayoutInflater.inflate; no two constants in this group share a value.
     */
    public static final class Layouts {
        public static final int date_filter = 0x7F030003;
        
        public static final int date_filter_date = 0x7F030004;
        
        public static final int date_filter_main = 0x7F030005;
        
        public static final int mail_email_dialog = 0x7F030008;
        
        /**
         * Inflated by FileSaveDialog.showSendDialog, and it must contain the three
         * mail_sendto_dialog view ids, or findViewById returns null and setText throws.
         */
        public static final int mail_sendto_dialog = 0x7F030009;
        
        public static final int sdio_choose_file = 0x7F03000B;
        
        public static final int sdio_choose_folder = 0x7F03000C;
        
        public static final int sdio_file = 0x7F03000D;
        
        public static final int sdio_saveas_dialog = 0x7F03000E;
    }
    
    /**
     * View ids looked up with findViewById; no two constants in this group share a value, though
     * declaration order does not always follow value order.
     */
    public static final class Ids {
        public static final int date_filter_checkbox = 0x7F0C0010;
        
        public static final int date_filter_date_name = 0x7F0C0011;
        
        public static final int date_filter_date_summary = 0x7F0C0012;
        
        /**
         * Declared between ids with lower values, which does not matter since lookups use the
         * value alone.
         */
        public static final int date_filter_end_date = 0x7F0C0016;
        
        public static final int date_filter_ok = 0x7F0C0017;
        
        public static final int date_filter_preset_range = 0x7F0C0013;
        
        public static final int date_filter_preset_range_summary = 0x7F0C0014;
        
        public static final int date_filter_start_date = 0x7F0C0015;
        
        public static final int date_filter_icon = 0x7F0C000E;
        
        public static final int date_filter_summary = 0x7F0C000F;
        
        public static final int mail_email_dialog_email = 0x7F0C001A;
        
        /**
         * FileSaveDialog casts this view to EditText and reads the typed file name from it.
         */
        public static final int mail_sendto_dialog_file = 0x7F0C001D;
        
        /**
         * FileSaveDialog casts this view and the next one to TextView to show the recipient and
         * the file name label.
         */
        public static final int mail_sendto_dialog_text1 = 0x7F0C001B;
        
        public static final int mail_sendto_dialog_text2 = 0x7F0C001C;
        
        public static final int sdio_choose_file_up = 0x7F0C0027;
        
        public static final int sdio_choose_file_label = 0x7F0C0028;
        
        public static final int sdio_choose_file_list = 0x7F0C0029;
        
        public static final int sdio_choose_folder_up = 0x7F0C002A;
        
        public static final int sdio_choose_folder_make = 0x7F0C002B;
        
        public static final int sdio_choose_folder_ok = 0x7F0C002C;
        
        public static final int sdio_choose_folder_label = 0x7F0C002D;
        
        public static final int sdio_choose_folder_list = 0x7F0C002E;
        
        public static final int sdio_file_label = 0x7F0C002F;
        
        public static final int sdio_saveas_dialog_text1 = 0x7F0C0030;
        
        public static final int sdio_saveas_dialog_text2 = 0x7F0C0031;
        
        public static final int sdio_saveas_dialog_file = 0x7F0C0032;
    }
}
