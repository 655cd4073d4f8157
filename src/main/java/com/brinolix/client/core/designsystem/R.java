package com.brinolix.client.core.designsystem;

public final class R {
    private R() {
    }

    public static final class string {
        public static int tx_buy = 2131757622;
        public static int tx_market_closed = 2131757633;
        public static int tx_only_pending_orders = 2131757634;
        public static int tx_range_high = 2131757636;
        public static int tx_range_low = 2131757637;
        public static int tx_reconnecting = 2131757638;
        public static int tx_sell = 2131757640;
        public static int tx_today_change = 2131757648;
        public static int tx_today_range = 2131757649;
        public static int tx_back = 2131757621;
        public static int tx_switch_account = 2131757647;
        public static int tx_shell_account_chip_description = 2131757642;
        public static int tx_account_real = 2131757620;
        public static int tx_account_demo = 2131757619;
        public static int tx_shell_no_account = 2131757643;
        public static int tx_hide_password = 2131757632;
        public static int tx_show_password = 2131757644;
        public static int tx_otp_field_label = 2131757635;
        public static int tx_buy_pending = 2131757623;
        public static int tx_sell_pending = 2131757641;
        public static int tx_discard_confirm = 2131757628;
        public static int tx_discard_keep = 2131757629;
        public static int tx_discard_title = 2131757631;
        public static int tx_discard_text = 2131757630;
        public static int tx_step_done = 2131757645;
        public static int tx_step_failed = 2131757646;
        public static int tx_search = 2131757639;
        public static int tx_coach_progress = 2131757627;
        public static int tx_coach_close = 2131757624;
        public static int tx_coach_next = 2131757626;
        public static int tx_coach_done = 2131757625;
        public static int glossary_title = 2131755848;
        public static int glossary_chips_title = 2131755822;
        public static int glossary_lot_title = 2131755829;
        public static int glossary_lot_body = 2131755828;
        public static int glossary_leverage_title = 2131755827;
        public static int glossary_leverage_body = 2131755826;
        public static int glossary_margin_title = 2131755833;
        public static int glossary_margin_body = 2131755830;
        public static int glossary_pip_title = 2131755837;
        public static int glossary_pip_body = 2131755836;
        public static int glossary_spread_title = 2131755839;
        public static int glossary_spread_body = 2131755838;
        public static int glossary_swap_title = 2131755845;
        public static int glossary_swap_body = 2131755844;
        public static int glossary_stop_loss_title = 2131755841;
        public static int glossary_stop_loss_body = 2131755840;
        public static int glossary_take_profit_title = 2131755847;
        public static int glossary_take_profit_body = 2131755846;
        public static int glossary_free_margin_title = 2131755825;
        public static int glossary_free_margin_body = 2131755824;
        public static int glossary_margin_level_title = 2131755832;
        public static int glossary_margin_level_body = 2131755831;
        public static int glossary_stop_out_title = 2131755843;
        public static int glossary_stop_out_body = 2131755842;
        public static int glossary_open_term = 2131755835;
        public static int glossary_open = 2131755834;
        public static int glossary_close = 2131755823;

        private string() {
        }
    }

    public static final class id {
        public static int tx_secure_flag_counter = 2131296557;

        private id() {
        }
    }

    public static final class plurals {
        public static int tx_open_trades = 2131623961;

        private plurals() {
        }
    }
}
