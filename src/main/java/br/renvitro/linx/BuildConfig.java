package br.renvitro.linx;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "br.renvitro.linx.volkswagen";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "volkswagen";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "20261109.1 106f1db74dcf2dac521f72bfbf86f3fe dvi 10/11/2026";
  public static final String APP_SECRET = "YOUR_APP_SECRET";
  public static final String APP_NAME_BUILD = "RENVITRO";
  public static final String OUTPUT_NAME = "RenvitroMobile_VW.apk";
}
