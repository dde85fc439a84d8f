/*
 * Holds one constant, _all, equal to 0.
 */
package com.rentanex.activity;

public class BR {
  public static final int _all = 0;
}
