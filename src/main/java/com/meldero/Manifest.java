/*
 * Holds permission name strings as constants, grouped in a nested permission class.
 */
package com.meldero;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.meldero.com.permission.C2D_MESSAGE";
    public static final String PAYMENT_BROADCAST_PERMISSION = "com.meldero.com.PAYMENT_BROADCAST_PERMISSION";
  }
}
