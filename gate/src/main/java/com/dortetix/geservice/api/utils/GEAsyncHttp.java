package com.dortetix.geservice.api.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Sends the first request off the main thread and hands its JSON body to onPostExecute on the
 * main thread; the body is read whatever the HTTP status, since the NMS tells its own result in
 * "code". A failed request or a body that is no JSON object gives null.
 */
public class GEAsyncHttp extends AsyncTask<HttpUriRequest, Void, JSONObject> {

	/** The callers hand over their context; the request needs none. */
	public GEAsyncHttp(Context context) {
	}

	/**
	 * Only requests[0] is sent and further requests are ignored. Each run builds its own client
	 * and closes it in finally, so no connection outlives the task.
	 */
	@Override
	protected JSONObject doInBackground(HttpUriRequest... requests) {
		// The platform keeps its own older org.apache.http.conn.ssl classes, which httpclient's
		// SSLConnectionSocketFactory cannot run against, so TLS goes through TlsSocketFactory.
		CloseableHttpClient client = HttpClients.custom()
				.setConnectionManager(new BasicHttpClientConnectionManager(
						RegistryBuilder.<ConnectionSocketFactory>create()
								.register("http", PlainConnectionSocketFactory.getSocketFactory())
								.register("https", new TlsSocketFactory())
								.build()))
				.build();
		try {
			// Running with no request throws ArrayIndexOutOfBoundsException here, and the catch
			// turns that into null.
			HttpResponse response = client.execute(requests[0]);
			// UTF-8 is used only when the response names no charset. A response without a body
			// throws, which also ends in null.
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			return new JSONObject(body);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				// Closing the client also shuts down its connection manager, so the socket is
				// freed after an exception too.
				client.close();
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * Does nothing here. Subclasses such as GENmsHttp pass the result on.
	 */
	@Override
	protected void onPostExecute(JSONObject result) {
	}

	/**
	 * TLS over the platform's default SSL socket factory, the host name checked by
	 * TrustAnyHostnameVerifier.
	 */
	private static class TlsSocketFactory implements LayeredConnectionSocketFactory {

		/**
		 * An unconnected plain socket. connectSocket connects it and then wraps it in TLS.
		 */
		@Override
		public Socket createSocket(HttpContext context) {
			return new Socket();
		}

		@Override
		public Socket connectSocket(int connectTimeout, Socket sock, HttpHost host,
				InetSocketAddress remoteAddress, InetSocketAddress localAddress, HttpContext context)
				throws IOException {
			// A socket handed in by the connection manager is reused rather than replaced.
			Socket socket = (sock != null) ? sock : createSocket(context);
			if (localAddress != null) {
				socket.bind(localAddress);
			}
			socket.connect(remoteAddress, connectTimeout);
			// The host name, not the resolved address, is passed to the TLS layer.
			return createLayeredSocket(socket, host.getHostName(), remoteAddress.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
				throws IOException {
			javax.net.ssl.SSLSocketFactory factory =
					(javax.net.ssl.SSLSocketFactory) javax.net.ssl.SSLSocketFactory.getDefault();
			// With autoClose true, closing the TLS socket also closes the plain socket beneath it.
			SSLSocket ssl = (SSLSocket) factory.createSocket(socket, target, port, true);
			// The handshake runs here, so a TLS failure surfaces in connectSocket rather than on
			// the first write.
			ssl.startHandshake();
			if (!new TrustAnyHostnameVerifier().verify(target, ssl.getSession())) {
				ssl.close();
				throw new SSLPeerUnverifiedException("host name " + target + " not verified");
			}
			return ssl;
		}
	}
}
