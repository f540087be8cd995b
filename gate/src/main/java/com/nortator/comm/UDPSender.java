/*
 * Sends one UDP message to a host and port, then waits up to a timeout for a single reply and
 * returns it as text. run performs the same exchange on a thread and discards the reply.
 */
package com.nortator.comm;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UDPSender implements Runnable {
	
	/**
	 * Timeout in milliseconds for the reply. The constructor always overwrites this default.
	 */
	private int waitSocketTime = 500;
    private String targetAddr; // IP地址  
    private int targetPort;  // 端口  
    private String msg;  // 需要发送的消息 
	
	public UDPSender(String targetAddr, int targetPort, int waitSocketTime, String msg){
		this.targetAddr = targetAddr;  
        this.targetPort = targetPort;  
        this.waitSocketTime = waitSocketTime;
        this.msg = msg;
	}
	/** 
     * 功能:发送消息并等待返回<br> 
     * 返回:接收到的响应数据 
     */  
    public String sendMsg() 
    throws IOException {  

    	InetAddress serverAddress = InetAddress.getByName(targetAddr);//服务器地址  
        byte[] data = this.msg.getBytes();  // 消息编码  
        // A reply longer than 1024 bytes is cut to 1024 bytes.
        byte[] receMsg = new byte[1024];
        DatagramPacket sendPacket = new DatagramPacket(data, data.length, serverAddress, this.targetPort);//根据服务器的地址将数据打包  
        DatagramPacket revPacket = new DatagramPacket(receMsg, receMsg.length);
        DatagramSocket socket = null;
        try {
        	// Bound to an ephemeral local port, so the reply must be sent to the source port of
        	// the outgoing datagram.
        	socket = new DatagramSocket();
			// If no reply arrives within waitSocketTime ms (500 ms in main), receive throws
			// SocketTimeoutException, which is an IOException passed to the caller.
			socket.setSoTimeout( this.waitSocketTime );
			socket.send(sendPacket);//发送数据包  
			socket.receive( revPacket );
			return new String( revPacket.getData(), 0, revPacket.getLength() );
			
		} finally {
			socket.close();
		}
    }
    
	@Override
	public void run() {
		try {
			// Errors are only printed. The reply text is dropped.
			this.sendMsg();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void main( String[] args )
			throws IOException{
		
        // 实例化一个发送方法 这里需要注意IP地址  
        UDPSender sender = new UDPSender("localhost", 8080, 500, "test udp");  
        
    	System.out.println( sender.sendMsg() );
 
	}
    

}
