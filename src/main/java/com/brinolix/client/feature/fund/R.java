package com.brinolix.client.feature.fund;

public final class R {
  private R() { }

  public static final class string {
    private string() { }

    public static int fund_action_deposit = 2131755555;

    public static int fund_action_transfer = 2131755556;

    public static int fund_action_withdraw = 2131755557;

    public static int fund_amount_above_available = 2131755558;

    public static int fund_amount_above_max = 2131755559;

    public static int fund_amount_below_min = 2131755560;

    public static int fund_amount_decimals = 2131755561;

    public static int fund_amount_fee_too_high = 2131755562;

    public static int fund_amount_invalid = 2131755563;

    public static int fund_amount_label = 2131755564;

    public static int fund_amount_limits = 2131755565;

    public static int fund_amount_max = 2131755566;

    public static int fund_amount_required = 2131755567;

    public static int fund_bonus_account_label = 2131755568;

    public static int fund_bonus_account_option = 2131755569;

    public static int fund_bonus_body = 2131755570;

    public static int fund_bonus_ended = 2131755571;

    public static int fund_bonus_estimate = 2131755572;

    public static int fund_bonus_granted = 2131755573;

    public static int fund_bonus_money_goes = 2131755574;

    public static int fund_bonus_no_account = 2131755575;

    public static int fund_bonus_pending = 2131755576;

    public static int fund_bonus_skipped = 2131755577;

    public static int fund_bonus_terms = 2131755578;

    public static int fund_bonus_title = 2131755579;

    public static int fund_copy_reference = 2131755580;

    public static int fund_deposit_cancel = 2131755581;

    public static int fund_deposit_cancel_confirm = 2131755582;

    public static int fund_deposit_cancel_message = 2131755583;

    public static int fund_deposit_cancel_title = 2131755584;

    public static int fund_deposit_cancelled = 2131755585;

    public static int fund_deposit_confirm_message = 2131755586;

    public static int fund_deposit_confirm_title = 2131755587;

    public static int fund_deposit_confirmed = 2131755588;

    public static int fund_deposit_continue = 2131755589;

    public static int fund_deposit_continue_payment = 2131755590;

    public static int fund_deposit_credited = 2131755591;

    public static int fund_deposit_how_to_pay = 2131755592;

    public static int fund_deposit_i_have_paid = 2131755593;

    public static int fund_deposit_method_unavailable = 2131755594;

    public static int fund_deposit_methods = 2131755595;

    public static int fund_deposit_note = 2131755596;

    public static int fund_deposit_own_account = 2131755597;

    public static int fund_deposit_pay_before = 2131755598;

    public static int fund_deposit_pay_to = 2131755599;

    public static int fund_deposit_pay_to_qr = 2131755600;

    public static int fund_deposit_proof = 2131755601;

    public static int fund_deposit_send_for_review = 2131755602;

    public static int fund_deposit_status_awaiting_payment = 2131755603;

    public static int fund_deposit_status_under_review = 2131755604;

    public static int fund_deposit_title = 2131755605;

    public static int fund_deposit_tracker_title = 2131755606;

    public static int fund_deposit_txhash = 2131755607;

    public static int fund_deposit_txhash_hint = 2131755608;

    public static int fund_detail_amount = 2131755609;

    public static int fund_detail_completed = 2131755610;

    public static int fund_detail_created = 2131755611;

    public static int fund_detail_fee = 2131755612;

    public static int fund_detail_from = 2131755613;

    public static int fund_detail_method = 2131755614;

    public static int fund_detail_to = 2131755615;

    public static int fund_done = 2131755616;

    public static int fund_duration_days_hours = 2131755617;

    public static int fund_duration_hours_minutes = 2131755618;

    public static int fund_duration_minutes = 2131755619;

    public static int fund_duration_under_minute = 2131755620;

    public static int fund_error_currency_mismatch = 2131755621;

    public static int fund_error_insufficient_funds = 2131755622;

    public static int fund_error_method_not_available = 2131755623;

    public static int fund_error_network = 2131755624;

    public static int fund_error_not_enough_margin = 2131755625;

    public static int fund_error_otp_attempts = 2131755626;

    public static int fund_error_otp_expired = 2131755627;

    public static int fund_error_otp_invalid = 2131755628;

    public static int fund_error_payout_not_verified = 2131755629;

    public static int fund_error_rate_limited = 2131755630;

    public static int fund_error_status_changed = 2131755631;

    public static int fund_error_trading_disabled = 2131755632;

    public static int fund_error_unexpected = 2131755633;

    public static int fund_error_wallet_frozen = 2131755634;

    public static int fund_fee_estimated = 2131755635;

    public static int fund_field_example = 2131755636;

    public static int fund_field_invalid_email = 2131755637;

    public static int fund_field_invalid_format = 2131755638;

    public static int fund_field_invalid_number = 2131755639;

    public static int fund_field_invalid_option = 2131755640;

    public static int fund_field_invalid_phone = 2131755641;

    public static int fund_field_optional = 2131755642;

    public static int fund_field_required = 2131755643;

    public static int fund_field_too_long = 2131755644;

    public static int fund_field_too_short = 2131755645;

    public static int fund_file_attach = 2131755646;

    public static int fund_file_none = 2131755647;

    public static int fund_file_replace = 2131755648;

    public static int fund_file_rules = 2131755649;

    public static int fund_filter_all_statuses = 2131755650;

    public static int fund_filter_all_types = 2131755651;

    public static int fund_filter_period = 2131755652;

    public static int fund_filter_reset = 2131755653;

    public static int fund_filter_status = 2131755654;

    public static int fund_filter_type = 2131755655;

    public static int fund_gate_deposit_message = 2131755656;

    public static int fund_gate_deposit_title = 2131755657;

    public static int fund_gate_open_profile = 2131755658;

    public static int fund_gate_withdraw_message = 2131755659;

    public static int fund_gate_withdraw_title = 2131755660;

    public static int fund_in_progress = 2131755661;

    public static int fund_keep = 2131755662;

    public static int fund_load_failed = 2131755663;

    public static int fund_method_category_bank = 2131755664;

    public static int fund_method_category_card = 2131755665;

    public static int fund_method_category_crypto = 2131755666;

    public static int fund_method_category_e_wallet = 2131755667;

    public static int fund_method_category_local_agent = 2131755668;

    public static int fund_method_category_qr = 2131755669;

    public static int fund_method_fee = 2131755670;

    public static int fund_method_no_fee = 2131755671;

    public static int fund_method_recommended = 2131755672;

    public static int fund_methods_empty = 2131755673;

    public static int fund_methods_show_less = 2131755674;

    public static int fund_next_accept_legal = 2131755675;

    public static int fund_next_appropriateness = 2131755676;

    public static int fund_next_complete_profile = 2131755677;

    public static int fund_next_contact_support = 2131755678;

    public static int fund_next_create_account = 2131755679;

    public static int fund_next_deposit = 2131755680;

    public static int fund_next_upload_documents = 2131755681;

    public static int fund_next_verify_email = 2131755682;

    public static int fund_next_wait_review = 2131755683;

    public static int fund_no_wallet = 2131755684;

    public static int fund_notes_title = 2131755685;

    public static int fund_payout_accounts_subtitle = 2131755686;

    public static int fund_payout_accounts_title = 2131755687;

    public static int fund_payout_add = 2131755688;

    public static int fund_payout_default = 2131755689;

    public static int fund_payout_delete = 2131755690;

    public static int fund_payout_delete_message = 2131755691;

    public static int fund_payout_delete_title = 2131755692;

    public static int fund_payout_deleted = 2131755693;

    public static int fund_payout_empty_subtitle = 2131755694;

    public static int fund_payout_empty_title = 2131755695;

    public static int fund_payout_hint = 2131755696;

    public static int fund_payout_kind = 2131755697;

    public static int fund_payout_label = 2131755698;

    public static int fund_payout_label_hint = 2131755699;

    public static int fund_payout_label_required = 2131755700;

    public static int fund_payout_make_default = 2131755701;

    public static int fund_payout_no_methods = 2131755702;

    public static int fund_payout_save = 2131755703;

    public static int fund_payout_status_pending = 2131755704;

    public static int fund_payout_status_verified = 2131755705;

    public static int fund_payout_type_bank = 2131755706;

    public static int fund_payout_type_card = 2131755707;

    public static int fund_payout_type_crypto = 2131755708;

    public static int fund_payout_type_e_wallet = 2131755709;

    public static int fund_payout_verification_note = 2131755710;

    public static int fund_period_30_days = 2131755711;

    public static int fund_period_7_days = 2131755712;

    public static int fund_period_90_days = 2131755713;

    public static int fund_period_all_time = 2131755714;

    public static int fund_period_today = 2131755715;

    public static int fund_processing_time = 2131755716;

    public static int fund_reason = 2131755717;

    public static int fund_recent_transactions = 2131755718;

    public static int fund_reference = 2131755719;

    public static int fund_reference_copied = 2131755720;

    public static int fund_request_deposit = 2131755721;

    public static int fund_request_withdrawal = 2131755722;

    public static int fund_retry = 2131755723;

    public static int fund_sign_in = 2131755724;

    public static int fund_signed_out_subtitle = 2131755725;

    public static int fund_signed_out_title = 2131755726;

    public static int fund_sla_breached = 2131755727;

    public static int fund_sla_expected_by = 2131755728;

    public static int fund_status_cancelled = 2131755729;

    public static int fund_status_completed = 2131755730;

    public static int fund_status_expired = 2131755731;

    public static int fund_status_failed = 2131755732;

    public static int fund_status_pending = 2131755733;

    public static int fund_status_processing = 2131755734;

    public static int fund_status_rejected = 2131755735;

    public static int fund_status_title = 2131755736;

    public static int fund_transaction_open_deposit = 2131755737;

    public static int fund_transaction_open_withdrawal = 2131755738;

    public static int fund_transaction_title = 2131755739;

    public static int fund_transactions_empty_filtered = 2131755740;

    public static int fund_transactions_empty_subtitle = 2131755741;

    public static int fund_transactions_empty_title = 2131755742;

    public static int fund_transactions_none_yet = 2131755743;

    public static int fund_transactions_title = 2131755744;

    public static int fund_transfer_account = 2131755745;

    public static int fund_transfer_account_balances = 2131755746;

    public static int fund_transfer_again = 2131755747;

    public static int fund_transfer_available = 2131755748;

    public static int fund_transfer_bonus_note = 2131755749;

    public static int fund_transfer_choose_account = 2131755750;

    public static int fund_transfer_choose_wallet = 2131755751;

    public static int fund_transfer_currency_hint = 2131755752;

    public static int fund_transfer_done = 2131755753;

    public static int fund_transfer_failed = 2131755754;

    public static int fund_transfer_from = 2131755755;

    public static int fund_transfer_margin_note = 2131755756;

    public static int fund_transfer_no_accounts_subtitle = 2131755757;

    public static int fund_transfer_no_accounts_title = 2131755758;

    public static int fund_transfer_no_matching_account = 2131755759;

    public static int fund_transfer_open_trade = 2131755760;

    public static int fund_transfer_submit = 2131755761;

    public static int fund_transfer_swap = 2131755762;

    public static int fund_transfer_title = 2131755763;

    public static int fund_transfer_to = 2131755764;

    public static int fund_tx_type_adjustment = 2131755765;

    public static int fund_tx_type_credit = 2131755766;

    public static int fund_tx_type_deposit = 2131755767;

    public static int fund_tx_type_partner_commission = 2131755768;

    public static int fund_tx_type_referral_commission = 2131755769;

    public static int fund_tx_type_transfer = 2131755770;

    public static int fund_tx_type_withdrawal = 2131755771;

    public static int fund_upload_too_large = 2131755772;

    public static int fund_upload_type = 2131755773;

    public static int fund_upload_unreadable = 2131755774;

    public static int fund_view_all = 2131755775;

    public static int fund_wallet_add = 2131755776;

    public static int fund_wallet_available = 2131755777;

    public static int fund_wallet_frozen = 2131755778;

    public static int fund_wallet_label = 2131755779;

    public static int fund_wallet_on_hold = 2131755780;

    public static int fund_withdraw_add_method_action = 2131755781;

    public static int fund_withdraw_add_method_body = 2131755782;

    public static int fund_withdraw_add_method_title = 2131755783;

    public static int fund_withdraw_available = 2131755784;

    public static int fund_withdraw_choose_account = 2131755785;

    public static int fund_withdraw_code_sent = 2131755786;

    public static int fund_withdraw_code_title = 2131755787;

    public static int fund_withdraw_confirm = 2131755788;

    public static int fund_withdraw_continue = 2131755789;

    public static int fund_withdraw_destination = 2131755790;

    public static int fund_withdraw_done_message = 2131755791;

    public static int fund_withdraw_done_title = 2131755792;

    public static int fund_withdraw_hold_note = 2131755793;

    public static int fund_withdraw_manage_accounts = 2131755794;

    public static int fund_withdraw_new_details = 2131755795;

    public static int fund_withdraw_new_details_hint = 2131755796;

    public static int fund_withdraw_no_methods = 2131755797;

    public static int fund_withdraw_notify = 2131755798;

    public static int fund_withdraw_own_account = 2131755799;

    public static int fund_withdraw_receive = 2131755800;

    public static int fund_withdraw_resend = 2131755801;

    public static int fund_withdraw_resend_in = 2131755802;

    public static int fund_withdraw_review = 2131755803;

    public static int fund_withdraw_send_code = 2131755804;

    public static int fund_withdraw_step = 2131755805;

    public static int fund_withdraw_title = 2131755806;

    public static int fund_withdraw_track = 2131755807;

    public static int fund_withdrawal_cancel = 2131755808;

    public static int fund_withdrawal_cancel_confirm = 2131755809;

    public static int fund_withdrawal_cancel_message = 2131755810;

    public static int fund_withdrawal_cancel_title = 2131755811;

    public static int fund_withdrawal_cancelled = 2131755812;

    public static int fund_withdrawal_status_approved = 2131755813;

    public static int fund_withdrawal_status_requested = 2131755814;

    public static int fund_withdrawal_tracker_title = 2131755815;
  }

  public static final class plurals {
    private plurals() { }

    public static int fund_methods_show_more = 2131623951;
  }
}
