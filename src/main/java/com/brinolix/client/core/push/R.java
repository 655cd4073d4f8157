package com.brinolix.client.core.push;

public final class R {
  private R() {}

  public static final class color {
    public static int push_notification_accent = 0x7f060080;

    private color() {}
  }

  public static final class drawable {
    public static int ic_stat_notification = 0x7f080097;

    private drawable() {}
  }

  public static final class string {
    public static int push_channel_account = 0x7f1005b8;

    public static int push_channel_account_hint = 0x7f1005b9;

    public static int push_channel_news = 0x7f1005ba;

    public static int push_channel_news_hint = 0x7f1005bb;

    public static int push_channel_price_alerts = 0x7f1005bc;

    public static int push_channel_price_alerts_hint = 0x7f1005bd;

    public static int push_channel_support = 0x7f1005be;

    public static int push_channel_support_hint = 0x7f1005bf;

    public static int push_channel_trading = 0x7f1005c0;

    public static int push_channel_trading_hint = 0x7f1005c1;

    public static int push_prompt_allow = 0x7f1005c2;

    public static int push_prompt_body = 0x7f1005c3;

    public static int push_prompt_footnote = 0x7f1005c4;

    public static int push_prompt_not_now = 0x7f1005c5;

    public static int push_prompt_point_alerts = 0x7f1005c6;

    public static int push_prompt_point_funds = 0x7f1005c7;

    public static int push_prompt_point_support = 0x7f1005c8;

    public static int push_prompt_point_trading = 0x7f1005c9;

    public static int push_prompt_title = 0x7f1005ca;

    private string() {}
  }
}
