package com.pelririx.gamadaptor;

public final class R {
  private R() {}
}
