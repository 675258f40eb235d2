package tech.jalvalor.customadapter;

public final class R {
  private R() {}

  public static final class id {
    private id() {}

    public static final int crackle_ad_view_tag = 2131362016;
  }
}
