/*
 * Runs a blocking UDP request and reply loop on one port. run opens the socket and then loops in
 * startService, which hands each datagram's text to the subclass's doService and sends the
 * returned string back to the sender. The receive buffer and packet are shared fields, reused for
 * every datagram. closeServer clears the flag that stops the loop.
 */
package com.nortator.comm;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

public abstract class AbstractUdpServer implements Runnable{
	/**
	 * Every datagram overwrites this buffer, so only the first serverPacket.getLength() bytes
	 * belong to the current one.
	 */
	protected byte[] serverBuf = null;//接收输入缓冲区 
	protected int bufferSize = 1024;//缓存区大小 
	protected DatagramSocket serverSocket = null; //udp端口 
	protected DatagramPacket serverPacket = null;
	protected DatagramPacket clientPacket = null;
	protected int port = 0;//监听端口 
	/**
	 * Volatile so that a closeServer call from another thread is seen by the loop in startService.
	 */
	protected volatile boolean isServerOpened = false;// UDP是否打开状态 
	
	public AbstractUdpServer(int port){
		this.port = port;
		// A datagram longer than bufferSize is cut to bufferSize bytes when received.
		serverBuf = new byte[bufferSize];
	}
	public AbstractUdpServer(int port, int bufferSize){
		this.port = port;
		this.bufferSize = bufferSize;
		serverBuf = new byte[bufferSize];
	}
	@Override
	public void run(){
		// openServer must run first, because it creates serverSocket and serverPacket and sets the
		// flag the loop depends on.
		try {  
		    //打开UDP服务  
            openServer();  
            //启动执行无线UDP连接  
            startService();  
        } catch (IOException e) {  
            System.out.println("运行udp服务出错：" + e.toString());  
            e.printStackTrace();  
        } 
	}

    /**
     * 运行UDP服务,阻塞式运行
     * @throws IOException
     */
	public void startService() 
	throws IOException{
        // The flag is checked only between datagrams. A blocked receive ends when another thread
        // closes the socket, which raises a SocketException that run catches and logs.
        while (isServerOpened) {
            System.out.println("端口" + this.port + "监听服务中...");
            // 阻塞接收请求
            serverSocket.receive(serverPacket);
            
            // Decodes only the bytes of this datagram, using the platform default charset. For
            // example, a 4-byte datagram that follows a 10-byte one yields 4 characters and
            // ignores the stale bytes behind them.
            String serverData = new String(serverBuf,0,serverPacket.getLength());

            String sendData = doService(serverData);
            
            // The reply goes back to the address and port of the datagram just received.
            InetAddress clientInetAddress = serverPacket.getAddress();
            int clientPort = serverPacket.getPort();
            
            // 响应客户端  
            byte[] clientSendData = sendData.getBytes();  
            clientPacket = new DatagramPacket(clientSendData, clientSendData.length, clientInetAddress, clientPort);  
            serverSocket.send(clientPacket);
        }

        //接收和发送数据操作完成后，关闭socket释放资源  
        if(serverSocket != null && !serverSocket.isClosed()){
        	serverSocket.close();
        }
		System.out.println("端口：" + this.port + "监听服务结束");

	}
    /** 
     * 打开UDP服务，创建可重用地址的serverSocket并绑定监听端口 
     *  
     * @throws SocketException 
     *             SocketException 
     */  
	public void openServer() 
	throws SocketException{
        // A second call while a socket exists does nothing.
        if (serverSocket == null) {
            // Created unbound so that setReuseAddress can take effect before bind.
            serverSocket = new DatagramSocket(null);// 先不绑定，以便设置地址重用
            serverSocket.setReuseAddress(true);//设置地址重用
            serverSocket.bind(new InetSocketAddress(this.port));
            // 创建空的DatagramPacket对象
            serverPacket = new DatagramPacket(serverBuf, bufferSize);
            isServerOpened = true;  
            System.out.println("UDP服务端口" + this.port + "打开");  
        }  
        
	}
    /** 
     * 关闭UDP服务  
     *  
     */  
	public void closeServer(){
        if(serverSocket != null && !serverSocket.isClosed()){
        	serverSocket.close();
        }
        isServerOpened = false;  
	}
	
	/**
	 * 处理接收到的数据,可以用不同的实现
	 * @param data 接收到的数据
	 * @return 处理后的结构数据
	 */
	protected abstract String doService(String data);
}
