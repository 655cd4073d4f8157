package com.brinolix.client.feature.home;

public final class R {
  private R() {
  }

  public static final class string {
    public static int home_error_generic = 2131755849;

    public static int home_error_network = 2131755850;

    public static int home_error_title = 2131755851;

    public static int home_mailbox_empty = 2131755852;

    public static int home_mailbox_from = 2131755853;

    public static int home_mailbox_open = 2131755854;

    public static int home_mailbox_sender = 2131755855;

    public static int home_mailbox_sender_alerts = 2131755856;

    public static int home_mailbox_sender_calendar = 2131755857;

    public static int home_mailbox_sender_offers = 2131755858;

    public static int home_mailbox_sender_payments = 2131755859;

    public static int home_mailbox_sender_security = 2131755860;

    public static int home_mailbox_sender_support = 2131755861;

    public static int home_mailbox_sender_system = 2131755862;

    public static int home_mailbox_sender_trading = 2131755863;

    public static int home_mailbox_sender_verification = 2131755864;

    public static int home_mailbox_title = 2131755865;

    public static int home_mailbox_title_unread = 2131755866;

    public static int home_next_step_percent = 2131755867;

    public static int home_notifications_delete = 2131755868;

    public static int home_notifications_empty_body = 2131755869;

    public static int home_notifications_mark_all_read = 2131755870;

    public static int home_referral_body = 2131755871;

    public static int home_referral_details = 2131755872;

    public static int home_referral_share = 2131755873;

    public static int home_referral_share_text = 2131755874;

    public static int home_referral_stats = 2131755875;

    public static int home_referral_title = 2131755876;

    public static int home_retry = 2131755877;

    public static int home_shell_in_review = 2131755878;

    public static int home_shell_rejected = 2131755879;

    public static int home_shell_transactions = 2131755880;

    public static int home_shell_verification_percent = 2131755881;

    public static int home_shell_verified = 2131755882;

    public static int home_step_account_action = 2131755883;

    public static int home_step_account_body = 2131755884;

    public static int home_step_account_title = 2131755885;

    public static int home_step_deposit_action = 2131755886;

    public static int home_step_deposit_body = 2131755887;

    public static int home_step_deposit_title = 2131755888;

    public static int home_step_documents_action = 2131755889;

    public static int home_step_documents_body = 2131755890;

    public static int home_step_documents_title = 2131755891;

    public static int home_step_legal_action = 2131755892;

    public static int home_step_legal_body = 2131755893;

    public static int home_step_legal_title = 2131755894;

    public static int home_step_profile_action = 2131755895;

    public static int home_step_profile_body = 2131755896;

    public static int home_step_profile_title = 2131755897;

    public static int home_step_review_action = 2131755898;

    public static int home_step_review_body = 2131755899;

    public static int home_step_review_title = 2131755900;

    public static int home_step_support_action = 2131755901;

    public static int home_step_support_body = 2131755902;

    public static int home_step_support_title = 2131755903;

    public static int home_step_test_action = 2131755904;

    public static int home_step_test_body = 2131755905;

    public static int home_step_test_title = 2131755906;

    public static int home_step_verify_email_action = 2131755907;

    public static int home_step_verify_email_body = 2131755908;

    public static int home_step_verify_email_title = 2131755909;

    public static int home_story_close = 2131755910;

    public static int home_story_new = 2131755911;

    public static int home_story_seen = 2131755912;

    public static int home_time_hours_ago = 2131755913;

    public static int home_time_just_now = 2131755914;

    public static int home_time_minutes_ago = 2131755915;

    public static int home_time_yesterday = 2131755916;

    public static int home_wallet_available = 2131755917;

    public static int home_wallet_deposit = 2131755918;

    public static int home_wallet_empty = 2131755919;

    public static int home_wallet_frozen = 2131755920;

    public static int home_wallet_hint_deposit_locked = 2131755921;

    public static int home_wallet_hint_withdraw_locked = 2131755922;

    public static int home_wallet_payment_methods = 2131755923;

    public static int home_wallet_payment_methods_hint = 2131755924;

    public static int home_wallet_pending_withdrawals = 2131755925;

    public static int home_wallet_title = 2131755926;

    public static int home_wallet_transfer = 2131755927;

    public static int home_wallet_withdraw = 2131755928;

    private string() {
    }
  }
}
