/*
 * Holds the int resource ids for the plugin's strings in the nested WeiboStrings class. Weibo
 * statically imports the p_weibo_* and plugin_weibo_* ids and passes them to getString and to the
 * download dialog's content. The p_weibo_* entries hold the SDK's app key, redirect URL and scope,
 * read by initSdk. The plugin_weibo_* entries are the user-facing messages for downloads, errors,
 * cancels and failures.
 */
package com.lt.plugin.weibo;

public final class WeiboResources {

    //region string
    public static final class WeiboStrings {

        /**
         * Ids set with a literal in their declaration are compile-time constants, so javac copies
         * their values into every class that reads them. Changing one here only takes effect in
         * classes that are compiled again.
         */
        public static final int abc_action_bar_home_description = 2131623960;
        public static final int abc_action_bar_up_description = 2131623961;
        public static final int abc_action_menu_overflow_description = 2131623962;
        public static final int abc_action_mode_done = 2131623963;
        public static final int abc_activity_chooser_view_see_all = 2131623964;
        public static final int abc_activitychooserview_choose_application = 2131623965;
        public static final int abc_capital_off = 2131623966;
        public static final int abc_capital_on = 2131623967;
        public static final int abc_font_family_body_1_material = 2131623968;
        public static final int abc_font_family_body_2_material = 2131623969;
        public static final int abc_font_family_button_material = 2131623970;
        public static final int abc_font_family_caption_material = 2131623971;
        public static final int abc_font_family_display_1_material = 2131623972;
        public static final int abc_font_family_display_2_material = 2131623973;
        public static final int abc_font_family_display_3_material = 2131623974;
        public static final int abc_font_family_display_4_material = 2131623975;
        public static final int abc_font_family_headline_material = 2131623976;
        public static final int abc_font_family_menu_material = 2131623977;
        public static final int abc_font_family_subhead_material = 2131623978;
        public static final int abc_font_family_title_material = 2131623979;
        public static final int abc_menu_alt_shortcut_label = 2131623980;
        public static final int abc_menu_ctrl_shortcut_label = 2131623981;
        public static final int abc_menu_delete_shortcut_label = 2131623982;
        public static final int abc_menu_enter_shortcut_label = 2131623983;
        public static final int abc_menu_function_shortcut_label = 2131623984;
        public static final int abc_menu_meta_shortcut_label = 2131623985;
        public static final int abc_menu_shift_shortcut_label = 2131623986;
        public static final int abc_menu_space_shortcut_label = 2131623987;
        public static final int abc_menu_sym_shortcut_label = 2131623988;
        public static final int abc_prepend_shortcut_label = 2131623989;
        public static final int abc_search_hint = 2131623990;
        public static final int abc_searchview_description_clear = 2131623991;
        public static final int abc_searchview_description_query = 2131623992;
        public static final int abc_searchview_description_search = 2131623993;
        public static final int abc_searchview_description_submit = 2131623994;
        public static final int abc_searchview_description_voice = 2131623995;
        public static final int abc_shareactionprovider_share_with = 2131623996;
        public static final int abc_shareactionprovider_share_with_application = 2131623997;
        public static final int abc_toolbar_collapse_description = 2131623998;
        public static final int plugin_cancel = 2131624141;
        public static final int plugin_go_setting = 2131624144;
        public static final int plugin_m_n = 2131624145;
        public static final int plugin_m_n2 = 2131624146;
        public static final int plugin_no_perm = 2131624147;
        public static final int plugin_no_perm_file = 2131624148;
        public static final int plugin_not_packaged = 2131624149;
        public static final int plugin_not_packaged2 = 2131624150;
        public static final int plugin_request_perm_setting = 2131624151;
        /**
         * Although set with a literal, unlike the other plugin_weibo_* ids that Weibo imports, it
         * is read the same way: initSdk passes it to getString when the redirect resource is
         * empty.
         */
        public static final int plugin_weibo_no_redirect = 2131624155;
        public static final int plugin_weibo_save = 2131624157;
        public static final int rationale_ask = 2131624163;
        public static final int rationale_ask_again = 2131624164;
        public static final int search_menu_title = 2131624177;
        public static final int status_bar_notification_info_overflow = 2131624200;
        public static final int title_settings_dialog = 2131624212;
        /**
         * These are blank finals with no initializer, so they are not compile-time constants.
         * Reading them loads WeiboStrings and returns the values assigned in the static block
         * below.
         */
        public static final int p_weibo_appkey;
        public static final int p_weibo_redirect;
        public static final int p_weibo_scope;

        public static final int plugin_weibo_down;
        public static final int plugin_weibo_down_fail;
        public static final int plugin_weibo_no_appkey;
        public static final int plugin_weibo_no_weibo;
        public static final int plugin_weibo_share_cancel;
        public static final int plugin_weibo_share_fail;
        public static final int plugin_weibo_sso_cancel;
        public static final int plugin_weibo_sso_fail;

        static {
            // Java requires every blank final above to be assigned exactly once here. Adding a
            // field without an initializer means adding its assignment here too, or the class will
            // not compile.
            p_weibo_appkey = 2131624124;
            p_weibo_redirect = 2131624125;
            p_weibo_scope = 2131624126;
            plugin_weibo_down = 2131624152;
            plugin_weibo_down_fail = 2131624153;
            plugin_weibo_no_appkey = 2131624154;
            plugin_weibo_no_weibo = 2131624156;
            plugin_weibo_share_cancel = 2131624158;
            plugin_weibo_share_fail = 2131624159;
            plugin_weibo_sso_cancel = 2131624160;
            plugin_weibo_sso_fail = 2131624161;
        }
    }
    //endregion
}
