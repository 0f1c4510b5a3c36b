/*
 * Holds the name of the app's C2D_MESSAGE permission as a constant.
 */
package com.syvalin.TouchCMSLite;

public final class Manifest
{
  private Manifest() {}
  public static final class permission
  {
    private permission() {}
    public static final String C2D_MESSAGE="com.syvalin.TouchCMSLite.permission.C2D_MESSAGE";
  }
}
