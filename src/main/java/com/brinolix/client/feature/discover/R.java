package com.brinolix.client.feature.discover;

public final class R {
    private R() {}

    public static final class plurals {
        private plurals() {}

        public static int discover_countries_selected = 2131623945;

        public static int discover_impacts_selected = 2131623946;

        public static int discover_reminder_minutes_before = 2131623947;

        public static int discover_reminder_set = 2131623948;

        public static int discover_reminder_set_message = 2131623949;

        public static int discover_trades = 2131623950;
    }

    public static final class string {
        private string() {}

        public static int discover_analysis = 2131755418;

        public static int discover_article_instruments = 2131755419;

        public static int discover_articles_empty_subtitle = 2131755420;

        public static int discover_articles_empty_title = 2131755421;

        public static int discover_category_all = 2131755422;

        public static int discover_category_crypto = 2131755423;

        public static int discover_category_energies = 2131755424;

        public static int discover_category_etfs = 2131755425;

        public static int discover_category_forex = 2131755426;

        public static int discover_category_futures = 2131755427;

        public static int discover_category_indices = 2131755428;

        public static int discover_category_metals = 2131755429;

        public static int discover_category_stocks = 2131755430;

        public static int discover_countries_all = 2131755431;

        public static int discover_countries_none = 2131755432;

        public static int discover_countries_search = 2131755433;

        public static int discover_countries_title = 2131755434;

        public static int discover_direction_both = 2131755435;

        public static int discover_direction_down = 2131755436;

        public static int discover_direction_up = 2131755437;

        public static int discover_disclaimer = 2131755438;

        public static int discover_error_network = 2131755439;

        public static int discover_error_sign_in = 2131755440;

        public static int discover_error_unexpected = 2131755441;

        public static int discover_event_actual = 2131755442;

        public static int discover_event_details = 2131755443;

        public static int discover_event_forecast = 2131755444;

        public static int discover_event_just_now = 2131755445;

        public static int discover_event_past = 2131755446;

        public static int discover_event_previous = 2131755447;

        public static int discover_events = 2131755448;

        public static int discover_events_empty_subtitle = 2131755449;

        public static int discover_events_empty_title = 2131755450;

        public static int discover_filter_assets = 2131755451;

        public static int discover_filter_direction = 2131755452;

        public static int discover_filter_impact = 2131755453;

        public static int discover_filter_period = 2131755454;

        public static int discover_filter_reset = 2131755455;

        public static int discover_horizon_intraday = 2131755456;

        public static int discover_horizon_medium_term = 2131755457;

        public static int discover_horizon_short_term = 2131755458;

        public static int discover_impact_any = 2131755459;

        public static int discover_impact_high = 2131755460;

        public static int discover_impact_low = 2131755461;

        public static int discover_impact_medium = 2131755462;

        public static int discover_market_empty_subtitle = 2131755463;

        public static int discover_market_empty_title = 2131755464;

        public static int discover_market_period_day = 2131755465;

        public static int discover_market_period_month = 2131755466;

        public static int discover_market_period_week = 2131755467;

        public static int discover_most_traded = 2131755468;

        public static int discover_news = 2131755469;

        public static int discover_now_line = 2131755470;

        public static int discover_open_instrument = 2131755471;

        public static int discover_period_last_week = 2131755472;

        public static int discover_period_next_7_days = 2131755473;

        public static int discover_period_next_week = 2131755474;

        public static int discover_period_this_week = 2131755475;

        public static int discover_period_today = 2131755476;

        public static int discover_period_tomorrow = 2131755477;

        public static int discover_period_yesterday = 2131755478;

        public static int discover_reminder_add = 2131755479;

        public static int discover_reminder_change = 2131755480;

        public static int discover_reminder_minutes = 2131755481;

        public static int discover_reminder_none = 2131755482;

        public static int discover_reminder_remove = 2131755483;

        public static int discover_reminder_removed = 2131755484;

        public static int discover_reminder_sign_in = 2131755485;

        public static int discover_reminder_title = 2131755486;

        public static int discover_reminders_browse = 2131755487;

        public static int discover_reminders_empty_subtitle = 2131755488;

        public static int discover_reminders_empty_title = 2131755489;

        public static int discover_reminders_title = 2131755490;

        public static int discover_retry = 2131755491;

        public static int discover_search_clear = 2131755492;

        public static int discover_search_empty_subtitle = 2131755493;

        public static int discover_search_titles = 2131755494;

        public static int discover_section_empty = 2131755495;

        public static int discover_sentiment_buy = 2131755496;

        public static int discover_sentiment_sell = 2131755497;

        public static int discover_show_results = 2131755498;

        public static int discover_sign_in = 2131755499;

        public static int discover_signal_entry = 2131755500;

        public static int discover_signal_stop = 2131755501;

        public static int discover_signal_target = 2131755502;

        public static int discover_signal_title = 2131755503;

        public static int discover_signal_valid_until = 2131755504;

        public static int discover_signals = 2131755505;

        public static int discover_signals_empty_subtitle = 2131755506;

        public static int discover_signals_empty_title = 2131755507;

        public static int discover_signals_sign_in_body = 2131755508;

        public static int discover_signals_sign_in_title = 2131755509;

        public static int discover_source = 2131755510;

        public static int discover_starts_in = 2131755511;

        public static int discover_title = 2131755512;

        public static int discover_today_at = 2131755513;

        public static int discover_tomorrow_at = 2131755514;

        public static int discover_top_movers = 2131755515;

        public static int discover_view_all = 2131755516;

        public static int discover_watch_video = 2131755517;

        public static int discover_yesterday_at = 2131755518;
    }
}
