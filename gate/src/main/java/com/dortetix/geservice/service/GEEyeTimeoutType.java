/*
 * Adds the TIMEOUT_TYPE_KNOCK_GOT_1XX timer type code to those of GETimeoutType.
 */
package com.dortetix.geservice.service;

class GEEyeTimeoutType extends GETimeoutType {
    final public static int TIMEOUT_TYPE_KNOCK_GOT_1XX = 101;
}
