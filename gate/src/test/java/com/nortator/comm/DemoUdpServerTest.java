package com.nortator.comm;

import static org.junit.Assert.assertEquals;

import java.net.DatagramSocket;

import org.junit.Test;

public class DemoUdpServerTest {

	@Test
	public void senderGetsWhatDoServiceReturns() throws Exception {
		int port;
		// The probe socket is closed before the server binds the same free port.
		try (DatagramSocket probe = new DatagramSocket(0)) {
			port = probe.getLocalPort();
		}
		DemoUdpServer server = new DemoUdpServer(port, 1024);
		server.openServer();
		new Thread(server, "udpServer").start();
		try {
			assertEquals("doService", new UDPSender("127.0.0.1", port, 5000, "test udp").sendMsg());
		} finally {
			server.closeServer();
		}
	}
}
