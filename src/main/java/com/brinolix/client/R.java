package com.brinolix.client;

public final class R {
  private R() {}

  public static final class color {
    public static int ic_launcher_background = 0x7f060069;

    public static int window_background = 0x7f060091;

    private color() {}
  }

  public static final class drawable {
    public static int ic_launcher_foreground = 0x7f080093;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0d0000;

    public static int ic_launcher_round = 0x7f0d0001;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 0x7f10001e;

    public static int drawer_account_description = 0x7f1001ff;

    public static int drawer_account_option = 0x7f100200;

    public static int drawer_app_tour = 0x7f100201;

    public static int drawer_close = 0x7f100202;

    public static int drawer_deposit = 0x7f100203;

    public static int drawer_equity = 0x7f100204;

    public static int drawer_group_account = 0x7f100205;

    public static int drawer_group_funds = 0x7f100206;

    public static int drawer_group_help = 0x7f100207;

    public static int drawer_group_trading = 0x7f100208;

    public static int drawer_invite_friends = 0x7f100209;

    public static int drawer_journal = 0x7f10020a;

    public static int drawer_log_out = 0x7f10020b;

    public static int drawer_mailbox = 0x7f10020c;

    public static int drawer_new_order = 0x7f10020d;

    public static int drawer_no_account = 0x7f10020e;

    public static int drawer_performance = 0x7f10020f;

    public static int drawer_pnl = 0x7f100210;

    public static int drawer_price_alerts = 0x7f100211;

    public static int drawer_security = 0x7f100212;

    public static int drawer_settings = 0x7f100213;

    public static int drawer_switch_account = 0x7f100214;

    public static int drawer_switch_account_sheet = 0x7f100215;

    public static int drawer_transactions = 0x7f100216;

    public static int drawer_transfer = 0x7f100217;

    public static int drawer_view_profile = 0x7f100218;

    public static int drawer_withdraw = 0x7f100219;

    public static int menu_discover = 0x7f1003f9;

    public static int menu_economic_calendar = 0x7f1003fa;

    public static int menu_group_markets = 0x7f1003fb;

    public static int menu_legal_documents = 0x7f1003fc;

    public static int menu_live_chat = 0x7f1003fd;

    public static int menu_payment_details = 0x7f1003fe;

    public static int menu_practice_trade = 0x7f1003ff;

    public static int menu_profile = 0x7f100400;

    public static int menu_support_tickets = 0x7f100401;

    public static int menu_unread_description = 0x7f100402;

    public static int menu_version = 0x7f100403;

    public static int tab_charts = 0x7f10063e;

    public static int tab_history = 0x7f10063f;

    public static int tab_menu = 0x7f100640;

    public static int tab_menu_unread = 0x7f100641;

    public static int tab_quotes = 0x7f100642;

    public static int tab_trade = 0x7f100643;

    public static int tab_trade_balance = 0x7f100644;

    public static int tab_trade_profit = 0x7f100645;

    private string() {}
  }

  public static final class style {
    public static int Theme_App = 0x7f110118;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 0x7f130000;

    public static int data_extraction_rules = 0x7f130001;

    public static int network_security_config = 0x7f130004;

    private xml() {}
  }
}
