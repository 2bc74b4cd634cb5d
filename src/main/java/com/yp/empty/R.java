package com.yp.empty;

public final class R {
  private R() {}
}
