package com.brinolix.client.feature.widgets;

public final class R {
	private R() {
	}

	public static final class drawable {
		private drawable() {
		}

		public static int launcher_shortcut_deposit = 2131230872;
		public static int launcher_shortcut_gold = 2131230873;
		public static int launcher_shortcut_new_order = 2131230874;
		public static int launcher_shortcut_positions = 2131230875;
		public static int launcher_shortcut_recent = 2131230876;
	}

	public static final class string {
		private string() {
		}

		public static int launcher_shortcut_deposit = 2131755931;
		public static int launcher_shortcut_deposit_long = 2131755932;
		public static int launcher_shortcut_gold = 2131755933;
		public static int launcher_shortcut_gold_long = 2131755934;
		public static int launcher_shortcut_new_order = 2131755935;
		public static int launcher_shortcut_new_order_long = 2131755936;
		public static int launcher_shortcut_positions = 2131755937;
		public static int launcher_shortcut_positions_long = 2131755938;
		public static int launcher_shortcut_recent_long = 2131755939;
		public static int launcher_widget_account_demo = 2131755940;
		public static int launcher_widget_account_description = 2131755941;
		public static int launcher_widget_account_label = 2131755942;
		public static int launcher_widget_account_real = 2131755943;
		public static int launcher_widget_account_title = 2131755944;
		public static int launcher_widget_equity = 2131755945;
		public static int launcher_widget_margin_level = 2131755946;
		public static int launcher_widget_no_account = 2131755947;
		public static int launcher_widget_no_quotes = 2131755948;
		public static int launcher_widget_not_updated = 2131755949;
		public static int launcher_widget_open_app = 2131755950;
		public static int launcher_widget_pnl = 2131755951;
		public static int launcher_widget_sign_in = 2131755952;
		public static int launcher_widget_updated = 2131755953;
		public static int launcher_widget_updated_stale = 2131755954;
		public static int launcher_widget_watchlist_description = 2131755955;
		public static int launcher_widget_watchlist_label = 2131755956;
		public static int launcher_widget_watchlist_title = 2131755957;
	}

	public static final class xml {
		private xml() {
		}

		public static int launcher_widget_account = 2131951618;
		public static int launcher_widget_watchlist = 2131951619;
	}
}
