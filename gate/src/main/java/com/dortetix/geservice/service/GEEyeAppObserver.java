package com.dortetix.geservice.service;

/**
 * Marker type; it adds no methods.
 */
interface GEEyeAppObserver extends GEAppObserver
{
	// No UI callback for GEEye.
}
