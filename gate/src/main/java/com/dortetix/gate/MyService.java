/*
 * Background service that links a lock board on a serial port with the SIP call side. On creation
 * it opens the serial port chosen in settings, starts a heartbeat timer, starts GEGateService and
 * registers a permission-guarded receiver for unlock, knock, port-switch and face-mode-stop
 * broadcasts. Serial results reach messageHandler, which shows port status toasts or passes the
 * received text to parseContent. Parsed commands trigger calls, hang-ups, unlock status reports
 * and replies back over serial. The allowcheck flag is shared by the receiver, the parser and the
 * timer and pauses heartbeats during a call, while hasReact lets the parser tell the timer that a
 * heartbeat reply arrived.
 */
package com.dortetix.gate;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.dortetix.gate.serial.SerialClockUnitl;
import com.dortetix.geservice.api.utils.SipUri;
import com.dortetix.geservice.service.GEGateService;

import java.util.Timer;
import java.util.TimerTask;

public class MyService extends Service{
	private SerialClockUnitl serialUntil;
	private Timer mTimer;
	private String number;
	private TimerTask checktask;
	/**
	 * Cleared by the timer thread before each heartbeat round and set by parseContent on a
	 * heartbeat reply; volatile so the timer thread sees the reply.
	 */
	private volatile boolean hasReact=false;
	public GateApplication mApplication;
	/**
	 * Cleared while a call is active (a call request from serial, or a knock in progress) and set
	 * again on hang-up or an ended knock; while false the heartbeat task skips its round.
	 */
	protected boolean allowcheck=true;
	public class MyServiceBinder extends Binder{
		public MyService getService(){
			return MyService.this;
		}
	}
	@Override
	public IBinder onBind(Intent intent) {
		// The binder's getService gives bound callers this instance directly, so they can call
		// unlock, setCenterNumber or setSipSerivce.
		return aliveBinder;
	}
	
	public MyServiceBinder aliveBinder;
	@Override
	public void onCreate() {
		super.onCreate();
		mApplication=(GateApplication) getApplication();
		Log.d("tag", "MyService create");
		aliveBinder=new MyServiceBinder();
		// The port must be open before the timer starts, because the first heartbeat runs at once
		// (delay 0) and uses serialUntil.
		openSerialPort();
		setChckTimer();
		startService(new Intent(getApplicationContext(),GEGateService.class));
		IntentFilter aliveserviceactions=new IntentFilter();
		aliveserviceactions.addAction("com.dortetix.geservice.action.unlock_action");
		aliveserviceactions.addAction("com.dortetix.geservice.action.knock_action");
		aliveserviceactions.addAction(GateApplication.ACTION_SETTING_SERIAL_PORT);
		aliveserviceactions.addAction("com.memmo.gate.StartFaceMode.stop");
		// Broadcasts only reach myReceiver if the sender holds
		// GateApplication.PERMISSION_GATE_BROADCAST; the receiver is removed again in onDestroy.
		registerReceiver(myReceiver, aliveserviceactions, GateApplication.PERMISSION_GATE_BROADCAST, null);
	}
	private void openSerialPort(){
		String sp=mApplication.getUserInfo(GateApplication.SERIAL_PORT_CHOOSE_KEY);
		// An unset or empty saved choice falls back to the application's default port.
		if(sp==null||sp.isEmpty()){
			sp=mApplication.serialDefault;
		}
		serialUntil=SerialClockUnitl.getInstance(this,messageHandler, sp);
	}
	@Override
	public void onDestroy() {
		unregisterReceiver(myReceiver);
		mTimer.cancel();
		super.onDestroy();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each startService call reads the saved port choice again and reopens the serial
		// connection.
		openSerialPort();
		return super.onStartCommand(intent, flags, startId);
	}
	/**
	 * 定时发送串口心跳检测
	 */
	private void setChckTimer() {
		mTimer=new Timer(true);
		checktask=new TimerTask() {
			@Override
			public void run() {
				if(!allowcheck)return;
				Log.d("send", "定时器");
				hasReact=false;
				// Up to three attempts, 2 s apart; the loop ends as soon as parseContent sets
				// hasReact, so a round takes 2 to 6 s.
				for(int i=0;i<3;i++){
				serialUntil.sendSerialMessage(SerialClockUnitl.KB_LOCK_CMD_HEARTBEAT_REQ, "0",i);
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(hasReact)break;
				}
			}
		};
		// Runs at once, then repeats about every 10 s on a daemon timer thread.
		mTimer.schedule(checktask, 0, 10000);
	}
	/**
	 * 拨打前台中心号码
	 */
	protected void callCenterNumber() {
		doCall(number);
	}
	/**
	 * 拨打电话
	 * @param number
	 */
	protected void doCall(String number) {
		// A number of "0" starts face mode instead of placing a call; any other value goes out as
		// a call-number broadcast.
		if(number.equals("0"))
			sendBroadcast(new Intent("com.memmo.gate.StartFaceMode"));
		else{
			sendBroadcast(new Intent("com.menmo.gate.CALL_NUMBER").putExtra("callnumber", number));
		}
	}
	/**
	 * Created during field initialisation, so it runs on the thread that built the service. FAILED
	 * and SUCCESS report port status, and any other what carries received serial text under
	 * "content".
	 */
	private Handler messageHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==SerialClockUnitl.FAILED){
				Toast.makeText(getApplicationContext(), "串口启动失败", Toast.LENGTH_SHORT).show();
			}else if(msg.what==SerialClockUnitl.SUCCESS){
				//串口切换成功提示
				String sp=mApplication.getUserInfo(GateApplication.SERIAL_PORT_CHOOSE_KEY);
				if(sp==null||sp.isEmpty()){
					sp=mApplication.serialDefault;
				}
				Toast.makeText(getApplicationContext(), "串口切换到"+sp, Toast.LENGTH_SHORT).show();
			}else{
				parseContent(msg.getData().getString("content"));
			}
		}
	};
	/**
	 * 挂断电话
	 */	
	protected void doHangupCall(){
		// Does nothing until setSipSerivce has supplied the remote service.
		if(mApplication.remoteService!=null){
			try {
				mApplication.remoteService.hangup(-1);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 绑定服务类
	 * @param remoteSip
	 */
	public void setSipSerivce(GEGateService remoteSip) {
		mApplication.remoteService=remoteSip;
	}
	
	/**
	 * 开锁
	 */
	public void unlock() {
		serialUntil.sendSerialMessage(SerialClockUnitl.KB_LOCK_CMD_OPENDOOR_REQ,"*0#",0);
	}
	public void rspHangup(String remote){
		serialUntil.sendSerialMessage(SerialClockUnitl.KB_LOCK_CMD_HUNGUP_REQ, remote, 0);
	}
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.dortetix.geservice.action.unlock_action".equals(intent.getAction())){
				//开锁
				unlock();
			}else if("com.dortetix.geservice.action.knock_action".equals(intent.getAction())){
			   	Bundle buddle=intent.getExtras();
			   	String remote=buddle.getString("knock_remote");
			   	String stage=buddle.getString("stage");
			   	Log.d("call", remote+stage);
			   	SipUri.ParsedSipContactInfos cinfos=SipUri.parseSipContact(remote);
			   	// Any knock stage pauses heartbeats; only the "ended" stage resumes them and sends
			   	// a hang-up carrying the phone number parsed from the SIP contact.
			   	allowcheck=false;
			   	if (stage.equalsIgnoreCase("ended")){
			   		allowcheck=true;
					rspHangup(SipUri.getPhoneNumber(cinfos));
			   	}
			}else if(intent.getAction().equals(GateApplication.ACTION_SETTING_SERIAL_PORT)){
				//切换串口
				openSerialPort();
			}else if("com.memmo.gate.StartFaceMode.stop".equals(intent.getAction())){
				// Leaving face mode is reported to the board as a hang-up with "0", the same value
				// doCall uses to start face mode.
				rspHangup("0");
			}
			
		}
	};
	public void setCenterNumber(String number) {
		this.number=number;
	}
	private void parseContent(String data) {
		// Frame layout as read here: a 9-character header that starts with the magic string, with
		// the command at index 6 and a hex body length at index 8, followed by the body. For
		// example, a header ending in 'A' means a 10-character body; if fewer characters are
		// present, the frame is dropped.
		if(data.startsWith(SerialClockUnitl.KB_LOCK_MAGIC_STR)&&data.length()>9){
			String header=data.substring(0, 9);
			String msgbody=data.substring(9);
			String command=String.valueOf(header.charAt(6));
			String lengthDigit=String.valueOf(header.charAt(header.length()-1));
			int length=Integer.parseInt(lengthDigit, 16);
			if(msgbody.length()<length)return;//帧不完整,丢弃
			msgbody=msgbody.substring(0,length);
			String realstring=header+msgbody;
			// The checksum is recomputed from the upper-cased header plus body and appended; the
			// resulting length is used below to find where any following frame starts in data.
			String cs=SerialClockUnitl.makeChecksum(SerialClockUnitl.toHexString(realstring.toUpperCase())).toUpperCase();
			realstring+=SerialClockUnitl.toStringHex(cs);
			Log.d("tag", "real order string ==>"+realstring);
			Intent intent =new Intent(GateApplication.ACTION_SERVICE_SERIAL_STATUS);
			Log.d("tag", "收到消息"+command+"==>"+msgbody);
			// Each request from the board is acted on and then answered with its matching response
			// command.
			if(command.equals(SerialClockUnitl.KB_LOCK_CMD_CALL_REQ)){//呼叫号码
				allowcheck=false;
				Log.d("tag", "呼叫号码"+msgbody);
				doCall(msgbody);//呼叫
				serialUntil.sendSerialMessage(SerialClockUnitl.KB_LOCK_CMD_CALL_RSP,msgbody,0);
			}else if(command.equals(SerialClockUnitl.KB_LOCK_CMD_HUNGUP_REQ)){//挂断
				allowcheck=true;
				doHangupCall(); //挂断
				serialUntil.sendSerialMessage(SerialClockUnitl.KB_LOCK_CMD_HUNGUP_RSP, "0", 0);
			}else if(command.equals(SerialClockUnitl.KB_LOCK_CMD_OPENDOOR_RSP)){//开门状态
				// A body of "ok" (any case) counts as a successful unlock; the result goes to the
				// remote service if it is bound, and is broadcast with type "6".
				try {
					if(mApplication.remoteService!=null)
					mApplication.remoteService.setUnlockStatus(msgbody.equalsIgnoreCase("ok"));
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				Bundle mybundle=new Bundle();
				mybundle.putString("type", "6");
				mybundle.putBoolean("state", msgbody.equalsIgnoreCase("ok"));
				intent.putExtras(mybundle);
				sendBroadcast(intent);
			}else if(command.equals(SerialClockUnitl.KB_LOCK_CMD_HEARTBEAT_REQ)){//心跳
				serialUntil.sendSerialMessage(SerialClockUnitl.KB_LOCK_CMD_HEARTBEAT_RSP, "*0#", 0);
			}else if(command.equals(SerialClockUnitl.KB_LOCK_CMD_ALARM_REQ)){//呼中心号码
				// Alarm: broadcasts type "9" with the stored center number, then calls that number
				// through doCall.
				Bundle mybundle=new Bundle();
				mybundle.putString("type", "9");
				mybundle.putString("number", number);
				intent.putExtras(mybundle);
				sendBroadcast(intent);
				callCenterNumber();
				serialUntil.sendSerialMessage(SerialClockUnitl.KB_LOCK_CMD_ALARM_RSP, "0", 0);
			}else if(command.equals(SerialClockUnitl.KB_LOCK_CMD_HEARTBEAT_RSP)){//收到心跳回复
				hasReact=true;
			}
			// Text left after this frame is parsed recursively, so one serial read can carry
			// several commands.
			if(realstring.length()<data.length()){
				String reststr=data.substring(realstring.length());
				Log.d("tag", "other message ==>"+reststr);
				if(reststr.length()>0)
				parseContent(reststr);
			}
		}
	}
}
