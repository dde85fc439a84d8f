/*
 * Holds no members or behaviour.
 */
package com.rentanex.activity;

public class DataBindingInfo {
}
