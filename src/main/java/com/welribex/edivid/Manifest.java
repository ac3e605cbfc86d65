/*
 * Holds the permission name that guards cloud-to-device messages sent to this package.
 */
package com.welribex.edivid;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.welribex.edivid.permission.C2D_MESSAGE";
  }
}
