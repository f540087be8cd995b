/*
 * Typed wrapper around a SWIG void pointer; getKey returns its raw address as a long.
 */
package com.dortetix.geservice.service;

import com.dortetix.gesua2.SWIGTYPE_p_void;

class GEToken extends SWIGTYPE_p_void {

	public GEToken(SWIGTYPE_p_void rhs){
		super(SWIGTYPE_p_void.getCPtr(rhs), false);
	}
	
	public GEToken(long l){
		super(l, false);
	}
	
	
	public long getKey(){
		return SWIGTYPE_p_void.getCPtr(this);
	}
}
