/*
 * On each timer firing it packs the inherited type and delay into an OnGETimerParam, registers the
 * timer thread with the engine, and passes the parameter to onTimer of the target object, choosing
 * by its gate class. Targets of any other class get nothing.
 */
package com.dortetix.geservice.service;

class GEGateTimerTask extends GETimerTask {
	
	@Override
	public void run() {
		
		OnGETimerParam param = new OnGETimerParam();
		param.setType(type);
		param.setMsecDelay(delay);
		
		GEEngine.regThread();

		GEEngine.println("GEGateTimerTask " + obj.toString() + " type=" + type);
		
	    if (obj instanceof GEGateCall){

			((GEGateCall)obj).onTimer(param);
	    	
	    }else if (obj instanceof GEGateAccount) {
	
			((GEGateAccount)obj).onTimer(param);
			
		} else if (obj instanceof GEGateEndpoint) {
	
			((GEGateEndpoint)obj).onTimer(param);
			
		} else if (obj instanceof GEGateKnock) {
	
			((GEGateKnock)obj).onTimer(param);
			
		} else if (obj instanceof GEGateEngine) {
	
			((GEGateEngine)obj).onTimer(param);
		}
	}

	
	public GEGateTimerTask(Object obj, int type, long delay)
	{
	   super(obj, type, delay);
	}
	
}
