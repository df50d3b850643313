/*
 * Maps string resource names to the integer IDs that Android resource lookups such as
 * Context.getString take, so code refers to text by a constant instead of a literal. The class
 * holds only static final int fields, which are compile-time constants copied into each caller
 * when it is compiled.
 */
package com.norneVio.Vigame;

public final class R$string {
    /**
     * The private constructor keeps the class from being instantiated, so it is used only through
     * its static fields.
     */
    private R$string() {
    }

    /**
     * IDs rise in the same order as the names and must match the packaged resource table; editing
     * a value here without rebuilding resources makes a lookup return a different string or throw
     * Resources.NotFoundException.
     */
    public static final int abc_action_bar_home_description = 2131623936;
    public static final int abc_action_bar_up_description = 2131623937;
    public static final int abc_action_menu_overflow_description = 2131623938;
    public static final int abc_action_mode_done = 2131623939;
    public static final int abc_activity_chooser_view_see_all = 2131623940;
    public static final int abc_activitychooserview_choose_application = 2131623941;
    public static final int abc_capital_off = 2131623942;
    public static final int abc_capital_on = 2131623943;
    public static final int abc_menu_alt_shortcut_label = 2131623944;
    public static final int abc_menu_ctrl_shortcut_label = 2131623945;
    public static final int abc_menu_delete_shortcut_label = 2131623946;
    public static final int abc_menu_enter_shortcut_label = 2131623947;
    public static final int abc_menu_function_shortcut_label = 2131623948;
    public static final int abc_menu_meta_shortcut_label = 2131623949;
    public static final int abc_menu_shift_shortcut_label = 2131623950;
    public static final int abc_menu_space_shortcut_label = 2131623951;
    public static final int abc_menu_sym_shortcut_label = 2131623952;
    public static final int abc_prepend_shortcut_label = 2131623953;
    public static final int abc_search_hint = 2131623954;
    public static final int abc_searchview_description_clear = 2131623955;
    public static final int abc_searchview_description_query = 2131623956;
    public static final int abc_searchview_description_search = 2131623957;
    public static final int abc_searchview_description_submit = 2131623958;
    public static final int abc_searchview_description_voice = 2131623959;
    public static final int abc_shareactionprovider_share_with = 2131623960;
    public static final int abc_shareactionprovider_share_with_application = 2131623961;
    public static final int abc_toolbar_collapse_description = 2131623962;
    /**
     * Values are not contiguous: the ID after 2131623962 is 2131623964, so code must never compute
     * one ID from another by adding an offset.
     */
    public static final int age_appropriate_tips_title = 2131623964;
    public static final int age_limit_tips = 2131623965;
    public static final int app_name = 2131623967;
    public static final int confirm = 2131623981;
    public static final int decline = 2131623982;
    public static final int ijkplayer_dummy = 2131623992;
    public static final int permission_des_txt = 2131624118;
    public static final int search_menu_title = 2131624142;
    public static final int status_bar_notification_info_overflow = 2131624154;
    public static final int txt_logout_content1 = 2131624210;
    public static final int txt_logout_content2 = 2131624211;
    public static final int txt_logout_title1 = 2131624212;
    public static final int txt_logout_title2 = 2131624213;
    /**
     * The vigame_ entries, including vigame_download_prgress, are referenced by these exact field
     * names, so renaming one breaks compilation of every caller.
     */
    public static final int vigame_ad = 2131624219;
    public static final int vigame_download_finished = 2131624220;
    public static final int vigame_download_prgress = 2131624221;
    public static final int vigame_downloading = 2131624222;
    public static final int vigame_downloading_app = 2131624223;
    public static final int vigame_downloadstart = 2131624224;
    public static final int vigame_health_msg1 = 2131624225;
    public static final int vigame_health_msg2 = 2131624226;
    public static final int vigame_health_title = 2131624227;
    public static final int vigame_skip = 2131624228;
    public static final int vigame_skip_5s = 2131624229;

}
