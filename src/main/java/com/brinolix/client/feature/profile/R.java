package com.brinolix.client.feature.profile;

/**
 * Android resource ids for the profile feature module.
 */
public final class R {

    private R() {
    }

    public static final class string {
        private string() {
        }

        // Section headers.
        public static int profile_title = 2131756460;
        public static int profile_menu_personal = 2131756330;
        public static int profile_menu_verification = 2131756332;
        public static int profile_menu_security = 2131756331;
        public static int profile_personal_title = 2131756366;
        public static int profile_security_title = 2131756394;
        public static int profile_more = 2131756334;

        public static int profile_section_account = 2131756384;
        public static int profile_section_email = 2131756389;
        public static int profile_section_devices = 2131756388;
        public static int profile_section_app_notifications = 2131756385;
        public static int profile_section_device_notifications = 2131756387;
        public static int profile_section_system = 2131756390;
        public static int profile_section_danger = 2131756386;

        // Header card + verification banner.
        public static int profile_name = 2131756335;
        public static int profile_kyc_status = 2131756280;
        public static int profile_member_since = 2131756329;
        public static int profile_log_out = 2131756322;
        public static int profile_log_out_title = 2131756328;
        public static int profile_log_out_body = 2131756327;
        public static int profile_banner_title = 2131756125;
        public static int profile_banner_body = 2131756122;
        public static int profile_banner_review_title = 2131756124;
        public static int profile_banner_review_body = 2131756123;
        public static int profile_verified = 2131756468;
        public static int profile_not_verified = 2131756338;
        public static int profile_verify = 2131756469;

        // Personal details.
        public static int profile_first_name = 2131756261;
        public static int profile_last_name = 2131756306;
        public static int profile_middle_name = 2131756333;
        public static int profile_date_of_birth = 2131756198;
        public static int profile_nationality = 2131756336;
        public static int profile_place_of_birth = 2131756370;
        public static int profile_occupation = 2131756351;
        public static int profile_email = 2131756236;
        public static int profile_phone = 2131756367;
        public static int profile_phone_none = 2131756369;
        public static int profile_edit = 2131756232;
        public static int profile_add = 2131756110;
        public static int profile_edit_name = 2131756233;
        public static int profile_edit_name_hint = 2131756234;
        public static int profile_edit_phone = 2131756235;

        // Address dialog fields.
        public static int profile_address_line1 = 2131756112;
        public static int profile_address_line2 = 2131756113;
        public static int profile_address_city = 2131756111;
        public static int profile_address_region = 2131756115;
        public static int profile_address_postal_code = 2131756114;
        public static int profile_country = 2131756196;

        // Password sections.
        public static int profile_set_password = 2131756397;
        public static int profile_change_password = 2131756127;
        public static int profile_set_password_hint = 2131756398;
        public static int profile_set_password_note = 2131756399;
        public static int profile_change_password_hint = 2131756128;
        public static int profile_change_password_note = 2131756129;

        // Two-factor.
        public static int profile_two_factor = 2131756461;
        public static int profile_2fa_off_title = 2131756103;
        public static int profile_2fa_on_title = 2131756105;
        public static int profile_2fa_off_summary = 2131756102;
        public static int profile_2fa_explainer = 2131756097;
        public static int profile_2fa_method = 2131756098;
        public static int profile_2fa_method_sms = 2131756100;
        public static int profile_2fa_method_email = 2131756099;
        public static int profile_2fa_app_summary = 2131756095;
        public static int profile_2fa_email_summary = 2131756096;
        public static int profile_2fa_sms_summary = 2131756107;
        public static int profile_2fa_sms_needs_phone = 2131756106;
        public static int profile_2fa_on = 2131756104;
        public static int profile_2fa_off = 2131756101;
        public static int profile_2fa_turn_on = 2131756109;
        public static int profile_2fa_turn_off = 2131756108;

        // Sessions & devices.
        public static int profile_this_device = 2131756432;
        public static int profile_last_active = 2131756305;
        public static int profile_session_revoke = 2131756396;
        public static int profile_log_out_all = 2131756323;
        public static int profile_log_out_all_hint = 2131756326;
        public static int profile_log_out_all_confirm = 2131756325;
        public static int profile_log_out_all_action = 2131756324;

        // Notification preferences.
        public static int profile_notify_trading = 2131756349;
        public static int profile_notify_trading_hint = 2131756350;
        public static int profile_notify_funds = 2131756342;
        public static int profile_notify_funds_hint = 2131756343;
        public static int profile_notify_news = 2131756344;
        public static int profile_notify_news_hint = 2131756345;
        public static int profile_notify_price_alerts = 2131756346;
        public static int profile_notify_price_alerts_hint = 2131756347;
        public static int profile_notify_events = 2131756340;
        public static int profile_notify_events_hint = 2131756341;
        public static int profile_email_marketing = 2131756237;
        public static int profile_email_marketing_hint = 2131756238;
        public static int profile_system_notifications = 2131756413;
        public static int profile_system_notifications_hint = 2131756414;
        public static int profile_notify_security_note = 2131756348;
        // Per-device (push) delivery channels.
        public static int profile_device_channel_on = 2131756200;
        public static int profile_device_channel_off = 2131756199;
        public static int profile_device_notifications_off = 2131756201;
        public static int profile_device_notifications_off_hint = 2131756202;
        public static int profile_device_push_not_configured = 2131756203;
        public static int profile_device_unknown = 2131756204;

        // Verification → KYC wizard.
        public static int profile_verification_title = 2131756467;
        public static int profile_level_title = 2131756321;
        public static int profile_level_none = 2131756319;
        public static int profile_level_none_body = 2131756320;
        public static int profile_level_basic = 2131756315;
        public static int profile_level_basic_body = 2131756316;
        public static int profile_level_full = 2131756317;
        public static int profile_level_full_body = 2131756318;
        public static int profile_kyc_step_identity = 2131756294;
        public static int profile_kyc_step_selfie = 2131756300;
        public static int profile_kyc_step_address = 2131756287;
        public static int profile_kyc_step_fund = 2131756293;
        public static int profile_kyc_step_legal = 2131756295;
        public static int profile_kyc_step_pending = 2131756296;
        public static int profile_kyc_step_done = 2131756290;
        public static int profile_kyc_step_rejected = 2131756299;
        public static int profile_kyc_step_todo = 2131756302;
        public static int profile_kyc_already_submitted = 2131756269;
        public static int profile_kyc_rejected_title = 2131756279;
        public static int profile_kyc_incomplete = 2131756273;
        public static int profile_kyc_step_personal = 2131756297;
        public static int profile_kyc_step_financial = 2131756292;
        public static int profile_kyc_step_email = 2131756291;
        public static int profile_kyc_step_appropriateness = 2131756289;
        public static int profile_kyc_step_address_document = 2131756288;
        public static int profile_kyc_step_tax = 2131756301;
        public static int profile_kyc_step_real_account = 2131756298;
        public static int profile_doc_rules = 2131756216;
        public static int profile_kyc_address_intro = 2131756268;
        public static int profile_kyc_help = 2131756272;
        public static int profile_kyc_financial_intro = 2131756271;
        public static int profile_kyc_status_not_started = 2131756284;
        public static int profile_kyc_status_in_progress = 2131756282;
        public static int profile_kyc_status_pending_review = 2131756285;
        public static int profile_kyc_status_info_required = 2131756283;
        public static int profile_kyc_status_rejected = 2131756286;
        public static int profile_kyc_status_approved = 2131756281;
        public static int profile_kyc_personal_intro = 2131756278;
        public static int profile_kyc_checklist = 2131756270;
        public static int profile_kyc_submit = 2131756303;
        public static int profile_kyc_optional = 2131756277;
        public static int profile_documents_title = 2131756230;
        public static int profile_documents_intro = 2131756228;
        public static int profile_documents_row_hint = 2131756229;
        public static int profile_doc_side_title = 2131756221;
        public static int profile_doc_side_front = 2131756219;
        public static int profile_doc_side_back = 2131756218;
        public static int profile_doc_side_single = 2131756220;
        public static int profile_doc_passport = 2131756211;
        public static int profile_doc_national_id = 2131756208;
        public static int profile_doc_residence_permit = 2131756215;
        public static int profile_doc_driving_license = 2131756207;
        public static int profile_doc_selfie = 2131756217;
        public static int profile_doc_proof_of_address = 2131756214;
        public static int profile_doc_bank_statement = 2131756205;
        public static int profile_doc_other = 2131756210;
        public static int profile_doc_none = 2131756209;
        public static int profile_doc_status_pending = 2131756223;
        public static int profile_doc_status_approved = 2131756222;
        public static int profile_doc_status_rejected = 2131756224;
        public static int profile_doc_upload = 2131756225;
        public static int profile_doc_uploaded = 2131756226;
        public static int profile_doc_uploading = 2131756227;
        public static int profile_doc_pick_pdf = 2131756212;
        public static int profile_doc_delete = 2131756206;
        public static int profile_doc_pick_photo = 2131756213;
        public static int profile_kyc_locked_review = 2131756276;
        public static int profile_kyc_locked_approved = 2131756275;
        public static int profile_kyc_info_request_title = 2131756274;
        public static int profile_employment = 2131756239;
        public static int profile_employment_employed = 2131756240;
        public static int profile_employment_self_employed = 2131756242;
        public static int profile_employment_student = 2131756243;
        public static int profile_employment_retired = 2131756241;
        public static int profile_employment_unemployed = 2131756244;
        public static int profile_income = 2131756262;
        public static int profile_income_under_10k = 2131756267;
        public static int profile_income_10k_50k = 2131756264;
        public static int profile_income_50k_100k = 2131756265;
        public static int profile_income_100k_250k = 2131756263;
        public static int profile_income_over_250k = 2131756266;
        public static int profile_source_of_funds = 2131756403;
        public static int profile_source_salary = 2131756405;
        public static int profile_source_savings = 2131756406;
        public static int profile_source_business = 2131756400;
        public static int profile_source_investments = 2131756402;
        public static int profile_source_inheritance = 2131756401;
        public static int profile_source_other = 2131756404;
        public static int profile_experience = 2131756256;
        public static int profile_experience_none = 2131756259;
        public static int profile_experience_less_1 = 2131756258;
        public static int profile_experience_1_3 = 2131756257;
        public static int profile_experience_over_3 = 2131756260;
        public static int profile_verify_email_title = 2131756470;
        public static int profile_otp_resend = 2131756353;
        public static int profile_otp_resend_in = 2131756354;
        public static int profile_verify_phone_title = 2131756471;
        public static int profile_phone_hint = 2131756368;
        public static int profile_select = 2131756395;
        public static int profile_search = 2131756383;
        public static int profile_legal_title = 2131756312;
        public static int profile_legal_version = 2131756314;
        public static int profile_legal_accept = 2131756307;
        public static int profile_legal_accepted = 2131756308;
        public static int profile_legal_company = 2131756309;
        public static int profile_legal_to_accept = 2131756313;
        public static int profile_legal_open_file = 2131756310;
        public static int profile_legal_pending = 2131756311;
        public static int profile_test_intro = 2131756421;
        public static int profile_test_question = 2131756425;
        public static int profile_test_multiple = 2131756422;
        public static int profile_test_submit = 2131756431;
        public static int profile_test_score = 2131756430;
        public static int profile_test_passed_title = 2131756424;
        public static int profile_test_failed_title = 2131756420;
        public static int profile_test_passed_body = 2131756423;
        public static int profile_test_failed_body = 2131756419;
        public static int profile_test_retake_at = 2131756427;
        public static int profile_test_retake_too_soon = 2131756428;
        public static int profile_test_retake = 2131756426;
        public static int profile_test_acknowledge = 2131756418;
        public static int profile_test_risk_warning = 2131756429;
        public static int profile_answer_yes = 2131756117;
        public static int profile_answer_no = 2131756116;
        public static int profile_percent = 2131756365;
        public static int profile_kyc_tax_intro = 2131756304;
        public static int profile_us_person = 2131756465;
        public static int profile_us_person_hint = 2131756466;
        public static int profile_tax_country = 2131756415;
        public static int profile_tax_id = 2131756416;
        public static int profile_tax_id_hint = 2131756417;
        public static int profile_passcode = 2131756355;
        public static int profile_passcode_hint = 2131756356;
        public static int profile_referral_code = 2131756371;
        public static int profile_ok = 2131756352;
        public static int profile_cancel = 2131756126;
        public static int profile_confirm = 2131756193;
        public static int profile_continue = 2131756195;
        public static int profile_save = 2131756382;
        public static int profile_done = 2131756231;
        public static int profile_confirm_password = 2131756194;
        public static int profile_current_password = 2131756197;
        public static int profile_new_password = 2131756337;

        // Avatar.
        public static int profile_avatar_add = 2131756118;
        public static int profile_avatar_change = 2131756119;
        public static int profile_avatar_remove = 2131756120;
        public static int profile_avatar_unreadable = 2131756121;

        // Security tips and support tickets.
        public static int profile_security_tip_title = 2131756393;
        public static int profile_security_tip_body = 2131756392;
        public static int profile_security_tip_action = 2131756391;
        public static int profile_support_contact = 2131756409;
        public static int profile_support_title = 2131756412;
        public static int profile_support_empty_title = 2131756411;
        public static int profile_support_empty_body = 2131756410;
        public static int profile_ticket_new = 2131756446;
        public static int profile_ticket_status_new = 2131756453;
        public static int profile_ticket_status_open = 2131756454;
        public static int profile_ticket_status_waiting = 2131756456;
        public static int profile_ticket_status_resolved = 2131756455;
        public static int profile_ticket_status_closed = 2131756452;
        public static int profile_ticket_reply_expected = 2131756449;
        public static int profile_ticket_reply_overdue = 2131756450;
        public static int profile_ticket_waiting_you = 2131756459;
        public static int profile_ticket_subject = 2131756457;
        public static int profile_ticket_category = 2131756436;
        public static int profile_ticket_category_technical = 2131756440;
        public static int profile_ticket_category_verification = 2131756442;
        public static int profile_ticket_category_account = 2131756437;
        public static int profile_ticket_category_funds = 2131756438;
        public static int profile_ticket_category_trading = 2131756441;
        public static int profile_ticket_category_other = 2131756439;
        public static int profile_ticket_message = 2131756445;
        public static int profile_ticket_attach_photo = 2131756434;
        public static int profile_ticket_attach_pdf = 2131756433;
        public static int profile_ticket_remove_attachment = 2131756447;
        public static int profile_ticket_send = 2131756451;
        public static int profile_ticket_attach_rules = 2131756435;
        public static int profile_ticket_reply = 2131756448;
        public static int profile_ticket_close = 2131756443;
        public static int profile_ticket_closed = 2131756444;
        public static int profile_ticket_updated = 2131756458;

        // In-app support chat.
        public static int profile_chat_open_tickets = 2131756145;
        public static int profile_chat_title = 2131756153;
        public static int profile_chat_hours = 2131756140;
        public static int profile_chat_offline = 2131756144;
        public static int profile_chat_typing = 2131756161;
        public static int profile_chat_closed = 2131756134;
        public static int profile_chat_unread = 2131756164;
        public static int profile_chat_read = 2131756148;
        public static int profile_chat_sent = 2131756152;
        public static int profile_chat_delete = 2131756135;
        public static int profile_chat_queued = 2131756147;
        public static int profile_chat_retry_now = 2131756150;
        public static int profile_chat_retry = 2131756149;
        public static int profile_chat_failed = 2131756138;
        public static int profile_chat_failed_closed = 2131756139;
        public static int profile_chat_uploading = 2131756165;
        public static int profile_chat_intro = 2131756143;
        public static int profile_chat_input = 2131756142;
        public static int profile_chat_attach = 2131756130;
        public static int profile_chat_attach_photo = 2131756132;
        public static int profile_chat_attach_pdf = 2131756131;
        public static int profile_chat_send = 2131756151;
        public static int profile_chat_image = 2131756141;
        public static int profile_chat_close_viewer = 2131756133;
        public static int profile_chat_today = 2131756154;
        public static int profile_chat_yesterday = 2131756166;
        public static int profile_chat_pick_topic = 2131756146;
        public static int profile_chat_topic_label = 2131756157;
        public static int profile_chat_topic_trading = 2131756159;
        public static int profile_chat_topic_deposit = 2131756156;
        public static int profile_chat_topic_withdrawal = 2131756160;
        public static int profile_chat_topic_account = 2131756155;
        public static int profile_chat_topic_other = 2131756158;
        public static int profile_chat_entry_title = 2131756137;
        public static int profile_chat_entry_body = 2131756136;
        public static int profile_chat_unavailable_title = 2131756163;
        public static int profile_chat_unavailable_body = 2131756162;

        // Close-account request (danger zone).
        public static int profile_close_account = 2131756167;
        public static int profile_close_account_hint = 2131756168;
        public static int profile_closure_reason = 2131756180;
        public static int profile_closure_reason_broker = 2131756182;
        public static int profile_closure_reason_fees = 2131756184;
        public static int profile_closure_reason_features = 2131756183;
        public static int profile_closure_reason_app = 2131756181;
        public static int profile_closure_reason_stop = 2131756186;
        public static int profile_closure_reason_other = 2131756185;
        public static int profile_closure_comment = 2131756171;
        public static int profile_closure_delete_data = 2131756175;
        public static int profile_closure_delete_data_hint = 2131756176;
        public static int profile_closure_confirm_label = 2131756172;
        public static int profile_closure_consequences_title = 2131756174;
        public static int profile_closure_consequences = 2131756173;
        public static int profile_closure_submit = 2131756188;
        public static int profile_closure_pending_title = 2131756179;
        public static int profile_closure_pending_body = 2131756177;
        public static int profile_closure_pending_delete = 2131756178;
        public static int profile_status_pending_closure = 2131756408;
        public static int profile_status_blocked = 2131756407;
        public static int profile_closure_rejected = 2131756187;
        public static int profile_closure_cancel = 2131756170;
        public static int profile_closure_alternative = 2131756169;

        public static int profile_notifications_title = 2131756339;

        // Password set/change results.
        public static int profile_password_set_title = 2131756364;
        public static int profile_password_set_body = 2131756363;
        public static int profile_password_changed_title = 2131756359;
        public static int profile_password_changed_body = 2131756357;
        public static int profile_password_changed_hint = 2131756358;
        public static int profile_password_current_wrong = 2131756360;
        public static int profile_password_same = 2131756362;
        public static int profile_password_mismatch = 2131756361;

        // Verification-code and error messages.
        public static int profile_code_sent_email = 2131756190;
        public static int profile_code_sent_sms = 2131756192;
        public static int profile_code_sent_generic = 2131756191;
        public static int profile_code_not_sent = 2131756189;
        public static int profile_error_title = 2131756255;
        public static int profile_error_network = 2131756248;
        public static int profile_error_rate_limited = 2131756253;
        public static int profile_error_otp_expired = 2131756249;
        public static int profile_error_otp_invalid = 2131756250;
        public static int profile_error_otp_too_many = 2131756251;
        public static int profile_error_phone_invalid = 2131756252;
        public static int profile_error_name_required = 2131756247;
        public static int profile_error_required = 2131756254;
        public static int profile_error_choose_yes_no = 2131756245;
        public static int profile_error_generic = 2131756246;

        // KYC rejection reasons.
        public static int profile_reject_country = 2131756373;
        public static int profile_reject_underage = 2131756378;
        public static int profile_reject_expired = 2131756374;
        public static int profile_reject_fraud = 2131756375;
        public static int profile_reject_unreadable = 2131756379;
        public static int profile_reject_mismatch = 2131756376;
        public static int profile_reject_address = 2131756372;
        public static int profile_reject_unsupported = 2131756380;
        public static int profile_reject_other = 2131756377;

        // Upload errors and retry.
        public static int profile_retry = 2131756381;
        public static int profile_upload_too_large = 2131756462;
        public static int profile_upload_unreadable = 2131756463;
        public static int profile_upload_unsupported = 2131756464;
    }

    public static final class plurals {
        private plurals() {
        }

        /** Minimum-age error. */
        public static int profile_error_underage = 2131623952;

        /** Password length rules. */
        public static int profile_password_rules = 2131623953;
    }
}
