/*
 * Inherits every timeout constant from GETimeoutDef and declares none of its own.
 */
package com.dortetix.geservice.service;

class GEEyeTimeoutDef extends GETimeoutDef {
}
