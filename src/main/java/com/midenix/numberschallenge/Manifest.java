/*
 * Holds the app's permission name string for C2D messages.
 */
package com.midenix.numberschallenge;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.midenix.numberschallenge.permission.C2D_MESSAGE";
  }
}
