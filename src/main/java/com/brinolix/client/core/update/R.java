package com.brinolix.client.core.update;

public final class R {
  private R() {}

  public static final class string {
    public static int update_cancel = 2131757650;

    public static int update_channel_description = 2131757651;

    public static int update_channel_name = 2131757652;

    public static int update_download_website = 2131757653;

    public static int update_downloading = 2131757654;

    public static int update_error_blocked = 2131757655;

    public static int update_error_cancelled = 2131757656;

    public static int update_error_conflict = 2131757657;

    public static int update_error_corrupt = 2131757658;

    public static int update_error_incompatible = 2131757659;

    public static int update_error_invalid_package = 2131757660;

    public static int update_error_network = 2131757661;

    public static int update_error_not_found = 2131757662;

    public static int update_error_storage = 2131757663;

    public static int update_error_unknown = 2131757664;

    public static int update_install_now = 2131757665;

    public static int update_installed_body = 2131757666;

    public static int update_installed_title = 2131757667;

    public static int update_installing = 2131757668;

    public static int update_later = 2131757669;

    public static int update_menu_available = 2131757670;

    public static int update_menu_downloading = 2131757671;

    public static int update_menu_failed = 2131757672;

    public static int update_menu_hint = 2131757673;

    public static int update_menu_installing = 2131757674;

    public static int update_menu_permission = 2131757675;

    public static int update_menu_ready = 2131757676;

    public static int update_now = 2131757677;

    public static int update_open_settings = 2131757678;

    public static int update_permission_body = 2131757679;

    public static int update_permission_title = 2131757680;

    public static int update_prompt_notes = 2131757681;

    public static int update_prompt_title = 2131757682;

    public static int update_prompt_version = 2131757683;

    public static int update_ready = 2131757684;

    public static int update_required_body = 2131757685;

    public static int update_required_title = 2131757686;

    public static int update_settings_check = 2131757687;

    public static int update_settings_checking = 2131757688;

    public static int update_settings_failed = 2131757689;

    public static int update_settings_latest = 2131757690;

    public static int update_settings_section = 2131757691;

    public static int update_settings_version = 2131757692;

    public static int update_size_mb = 2131757693;

    public static int update_try_again = 2131757694;

    public static int update_verifying = 2131757695;

    private string() {}
  }
}
