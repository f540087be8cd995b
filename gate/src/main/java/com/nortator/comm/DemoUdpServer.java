/*
 * Echo-style UDP server that logs the sender and payload of each datagram and always replies with
 * the fixed text "doService"; main starts it on port 8080 in its own thread.
 */
package com.nortator.comm;

import java.net.InetAddress;

public class DemoUdpServer extends AbstractUdpServer{

	public DemoUdpServer(int port, int bufferSize) {
		super(port, bufferSize);
	}

	@Override
	protected String doService(String data) {
		
		String backData = "doService";
		
		// Valid here because startService calls doService right after receive, while serverPacket
		// still holds the sender.
		InetAddress clientInetAddress = serverPacket.getAddress();
        int clientPort = serverPacket.getPort();
        System.out.println("客户端地址：" + clientInetAddress.toString()+":" + clientPort);
		System.out.println("处理收到的数据：" + data);
		System.out.println("送出返回数据：" + backData);
		
		return backData;
	}
	public static void main(String[] args){
		
        // 定义服务端口 
        int port = 8080;  
        
		DemoUdpServer dus = new DemoUdpServer(port, 1024);
		new Thread( dus, "udpServer" ).start();  // 启动服务线程   
	}

}
