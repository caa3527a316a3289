package com.youzan.mobile.ebizcore.support.web;

public final class R {
  private R() {
  }

  public static final class string {
    public static final int app_name = 2131820643;

    private string() {
    }
  }
}
