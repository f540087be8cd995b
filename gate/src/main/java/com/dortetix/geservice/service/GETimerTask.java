/*
 * Timer task that, when it fires, packs its type and delay into an OnGETimerParam and passes it to
 * the onTimer method of its target object.
 */
package com.dortetix.geservice.service;

import java.util.TimerTask;

class GETimerTask extends TimerTask{
	protected Object obj;
	protected int type;
	protected long delay;
	
	public GETimerTask(Object obj, int type, long delay){
		this.obj = obj;
		this.type = type;
		this.delay = delay;
	}
	
	public void run(){
		
		OnGETimerParam param = new OnGETimerParam();
		param.setType(type);
		param.setMsecDelay(delay);
		
		// The timer thread is registered with the engine before any engine object is called; a
		// target of another type gets no callback.
		GEEngine.regThread();
		GEEngine.println("TimerTask " + this.obj.toString() + " type=" + this.type);
		
		if(obj instanceof GECall)
			((GECall)obj).onTimer(param);
		else if(obj instanceof GEAccount)
			((GEAccount)obj).onTimer(param);
		else if(obj instanceof GEEndpoint)
			((GEEndpoint)obj).onTimer(param);
		else if(obj instanceof GEEngine)
			((GEEngine)obj).onTimer(param);
	}
	
	
	
}
