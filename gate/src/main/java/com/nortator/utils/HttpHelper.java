/*
 * Sends signed request data to a configured cloud endpoint over mutually authenticated HTTPS and
 * returns the response body as text. At class load, a static initializer reads an encrypted
 * key-store password and endpoint address from ParasLoader and decrypts them with DataProcessor's
 * AES helpers. Each send builds, or reuses, a cached TLS socket factory from ContextBuilder. It
 * signs the datagram with an RSA key from a JKS key store, posts the datagram and Base64 signature
 * as URL-encoded form fields, and maps the HTTP outcome to a string. The static initializer must
 * succeed before any send can work, because both the TLS setup and signing read keyPassword.
 */
package com.nortator.utils;

import android.util.Base64;
import android.util.Log;

import com.nortator.face.cloud.utils.Base64Util;
import com.nortator.face.cloud.utils.FileUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;

public class HttpHelper {

	private static final String TAG = "HttpHelper";
	/**
	 * Plain-text password for the key store and the private key entry, used by both ContextBuilder
	 * and DataSigner; it holds the still-encrypted value until the static initializer replaces it.
	 */
	private static String keyPassword = null;
	/**
	 * Default POST target for the overloads that take no URI; it holds plain text only after the
	 * static initializer decrypts it.
	 */
	private static String cloudUri = "";
	/**
	 * AES password for the ck and cloudUri parameters; those values must have been produced by
	 * ecryptStr with this same password for decryptStr to recover them.
	 */
	private static String appSecret = "YOUR_APP_SECRET";
	
	static {
		// trim() is called on the result directly, so the ck and cloudUri parameters must both be
		// present, or class initialization fails.
		keyPassword = ParasLoader.getParameter("ck").trim();
		cloudUri = ParasLoader.getParameter("cloudUri").trim();
		Log.d(TAG,"secret云地址:"+cloudUri);
		// Decryption runs after trimming, because stray whitespace would change the Base64 input
		// given to decryptStr; the first cloudUri log line therefore shows the encrypted form.
		keyPassword = DataProcessor.decryptStr(keyPassword, appSecret);
		cloudUri = DataProcessor.decryptStr(cloudUri, appSecret);
		Log.d(TAG, "cloudUri"+cloudUri);
	}
	
	/**
	 * Encrypts a fixed sample address with appSecret and passes the ciphertext to decryptStr,
	 * logging each result; it returns true whatever either call produced.
	 */
	public static boolean test() {
		String u = "https://gateway.example:8081/cdg/srg";
		String ecrptU = DataProcessor.ecryptStr(u, appSecret);
		Log.d(TAG, "test:"+ecrptU);
		String decrptU = DataProcessor.decryptStr(ecrptU, "test:"+appSecret);
		Log.d(TAG, decrptU);
		return true;
	}
	

	/**
	 * Builds the client-certificate TLS socket factory once and caches it in a static field for
	 * all later sends.
	 */
	private static class ContextBuilder {
		private static SSLConnectionSocketFactory sslsf = null;

		public static SSLConnectionSocketFactory buildContext()
				throws NoSuchAlgorithmException, KeyStoreException, CertificateException, IOException, UnrecoverableKeyException, KeyManagementException, InvalidKeyException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
			// Later calls return the cached factory, so edits to the gc or ts files, or to
			// keyPassword, have no effect until the process restarts.
			if (sslsf != null) {
				return sslsf;
			}
			SSLContextBuilder sslContextBuilder = SSLContexts.custom();
			// The client key store must be in JKS format and readable with keyPassword as its
			// store password.
			KeyStore keyStore = KeyStore.getInstance("jks");
			try {
				Log.d(TAG,"加载密钥库");
				keyStore.load(new BufferedInputStream(new FileInputStream(
						ParasLoader.getParameter("gc"))), keyPassword.toCharArray());
			} catch (IOException e) {
				throw e;
			}
			// The same keyPassword unlocks the private key entries, so the key password must equal
			// the store password.
			sslContextBuilder.loadKeyMaterial(keyStore,
					keyPassword.toCharArray());
			// server certificates are checked against the configured trust store
			sslContextBuilder.loadTrustMaterial(
					new File(ParasLoader.getParameter("ts")),
					keyPassword.toCharArray(), null);
			SSLContext sc = sslContextBuilder.build();
			// Only these three protocol versions are offered in the handshake; the null argument
			// leaves cipher suites at their defaults.
			String[] protocols = new String[]{"TLSv1","TLSv1.1","TLSv1.2"};
			// The default verifier rejects a server whose certificate does not match the host name
			// in the request URI.
			sslsf = new SSLConnectionSocketFactory(sc, protocols, null,
					SSLConnectionSocketFactory.getDefaultHostnameVerifier());
			return sslsf;
		}
	}

	/**
	 * 加签、加密
	 */
	private static class DataProcessor {

		/**
		 * 签名
		 * 
		 * @param data
		 *            待签名数据
		 * @return 签名结果
		 * @throws NoSuchAlgorithmException
		 *             没有该算法异常
		 * @throws NoSuchProviderException
		 *             没有该提供者异常
		 * @throws UnrecoverableKeyException
		 *             不可恢复的秘钥异常
		 * @throws InvalidKeyException
		 *             无效的秘钥异常
		 * @throws KeyStoreException
		 *             秘钥库异常
		 * @throws CertificateException
		 *             证书异常
		 * @throws SignatureException
		 *             签名异常
		 * @throws IOException
		 *             IO异常
		 */
		public static String sign(String data)
				throws NoSuchAlgorithmException, NoSuchProviderException,
				UnrecoverableKeyException, InvalidKeyException,
				KeyStoreException, CertificateException, SignatureException,
				IOException {
			// Gets a new SHA512withRSA signer for each call and Base64-encodes the raw signature
			// bytes for use as a form field.
			return byteArrToStrByBase64(DataSigner.getInstance()
					.sign(data));
		}


		/**
		 * base64字符串转byte[]
		 * 
		 * @param base64Str
		 *            字符串
		 * @return byte数组
		 * @throws Exception 异常
		 */
		@SuppressWarnings("unused")
		private static byte[] stringToByteArrByBase64(String base64Str)
				throws Exception {
			return Base64.decode(base64Str, Base64.DEFAULT);
		}

		/**
		 * byte[]转base64
		 * 
		 * @param b
		 *            byte数组
		 * @return base64字符串
		 */
		private static String byteArrToStrByBase64(byte[] b) {
			// Android's DEFAULT flag inserts a line break every 76 output characters and at the
			// end, so the signature text contains newlines; the form encoding carries them
			// through.
			return Base64.encodeToString(b, Base64.DEFAULT);
		}
		
		
		/**
		 * @param content 密文字符串
		 * @param password 密码
		 * @return 明文字符串
		 */
		public static String decryptStr(String content,String password) {
			// Derives a 128-bit AES key by seeding a SecureRandom with the password's UTF-8 bytes,
			// then Base64-decodes content and decrypts it. Failures are logged rather than thrown,
			// so the caller gets an empty or partial result instead of an exception.
			KeyGenerator keyGen = null;
			try {
				keyGen = KeyGenerator.getInstance("AES");
			} catch (NoSuchAlgorithmException e) {
				Log.e(TAG,"加载AES算法出错："+e.toString());
			}
			try {
				keyGen.init(128, new SecureRandom(password.getBytes("UTF-8")));
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG,"密码转换字节数组错："+e.toString());
			}
			byte[] raw = keyGen.generateKey().getEncoded();
			SecretKeySpec key = new SecretKeySpec(raw, "AES");
			Cipher cipher = null;
		
			try {
				cipher = Cipher.getInstance("AES");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			}
			// Starts empty so that a failed decode still leaves a byte array to decrypt.
			byte[] tb = new byte[0];
			try {
				tb = Base64.decode(content.getBytes("UTF-8"),Base64.DEFAULT);
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
			}
			
			try {
				cipher.init(Cipher.DECRYPT_MODE, key);
			} catch (InvalidKeyException e1) {
				Log.e(TAG,"错误密钥"+e1.toString());
			}
			// If doFinal fails with a padding or block-size error, b stays empty and the method
			// returns a string built from zero bytes.
			byte[] b= new byte[0];
			try {
				b= cipher.doFinal(tb);
			} catch (IllegalBlockSizeException e) {
				Log.e(TAG,"解密报错："+e.toString());
			} catch (BadPaddingException e) {
				Log.e(TAG,"解密报错："+e.toString());
			}
			String res = null;
			try {
				res = new String(b, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG,"字节数组转换字符串出错："+e.toString());
			}
			return res;
		} 
		
		/**
		 * Mirror of decryptStr: derives the key the same way from the password, encrypts the UTF-8
		 * bytes of content, and Base64-encodes the ciphertext with line breaks.
		 */
		public static String ecryptStr(String content,String password) {
			KeyGenerator keyGen = null;
			try {
				keyGen = KeyGenerator.getInstance("AES");
			} catch (NoSuchAlgorithmException e) {
				Log.e(TAG,"加载AES算法出错："+e.toString());
			}
			try {
				keyGen.init(128, new SecureRandom(password.getBytes("UTF-8")));
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG,"密码转换字节数组错："+e.toString());
			}
			byte[] raw = keyGen.generateKey().getEncoded();
			SecretKeySpec key = new SecretKeySpec(raw, "AES");
			Cipher cipher = null;
		
			try {
				cipher = Cipher.getInstance("AES");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			}
			byte[] tb = new byte[0];
			try {
				// Unlike decryptStr, the input here is plain text, so it is only converted to
				// bytes and not Base64-decoded.
				tb = content.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
			}
			
			try {
				cipher.init(Cipher.ENCRYPT_MODE, key);
			} catch (InvalidKeyException e1) {
				Log.e(TAG,"错误密钥"+e1.toString());
			}
			byte[] b= new byte[0];
			try {
				b= cipher.doFinal(tb);
			} catch (IllegalBlockSizeException e) {
				Log.e(TAG,"解密报错："+e.toString());
			} catch (BadPaddingException e) {
				Log.e(TAG,"解密报错："+e.toString());
			}
			String res = null;
			try {
				// The Base64 output is ASCII, so decoding it as UTF-8 gives the text that
				// decryptStr expects as its content argument.
				res = new String(Base64.encode(b,Base64.DEFAULT), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG,"字节数组转换字符串出错："+e.toString());
			}
			Log.d(TAG, "密码"+res);
			return res;
		} 
		

		/**
		 * 数据签名、验签
		 */
		private static class DataSigner {
			/**
			 * One Signature object per DataSigner; initSign or initVerify resets it, so each sign
			 * or verify call starts from a clean state.
			 */
			private Signature signature;

			DataSigner(String algorithm) throws NoSuchAlgorithmException {
				signature = Signature.getInstance(algorithm);
			}

			DataSigner(String algorithm, String provider)
					throws NoSuchAlgorithmException, NoSuchProviderException {
				signature = Signature.getInstance(algorithm, provider);
			}

			DataSigner(String algorithm, Provider provider)
					throws NoSuchAlgorithmException {
				signature = Signature.getInstance(algorithm, provider);
			}

			public static DataSigner getInstance(String alogrithm)
					throws NoSuchAlgorithmException {
				return new DataSigner(alogrithm);
			}

			/**
			 * Default algorithm for the no-argument factory, which is the one DataProcessor.sign
			 * uses.
			 */
			public static DataSigner getInstance()
					throws NoSuchAlgorithmException, NoSuchProviderException {
				return getInstance("SHA512withRSA");
			}

			public static DataSigner getInstance(String algorithm,
					String provider) throws NoSuchAlgorithmException,
					NoSuchProviderException {
				return new DataSigner(algorithm, provider);
			}

			public static DataSigner getInstance(String algorithm,
					Provider provider) throws NoSuchAlgorithmException {
				return new DataSigner(algorithm, provider);
			}

			/**
			 * Loads the key store on every call, takes the private key under the gateClient alias,
			 * and signs the UTF-8 bytes of data. The stream is closed in finally, even when
			 * loading or signing throws.
			 */
			public byte[] sign(String data) throws KeyStoreException,
					NoSuchAlgorithmException, CertificateException,
					IOException, UnrecoverableKeyException,
					InvalidKeyException, SignatureException {
				KeyStore keyStore = KeyStore.getInstance("jks");
				InputStream in = null;
				try {
					in = new BufferedInputStream(DataSigner.class
							.getResourceAsStream("gc"));
					// The store here comes from a class-path resource named gc, resolved relative
					// to this class's package, not from the file path that ContextBuilder reads.
					keyStore.load(in, keyPassword.toCharArray());
					// The entry must exist under this alias and be a private key; a missing alias
					// yields null, and initSign then rejects it.
					PrivateKey pk = (PrivateKey) keyStore.getKey("gateClient",
							keyPassword.toCharArray());
					signature.initSign(pk);
					signature.update(data.getBytes("UTF-8"));
					return signature.sign();
				} finally {
					if (in != null)
						in.close();
				}
			}

			/**
			 * Reads an X.509 certificate from the file path in cert and checks signbytes against
			 * the UTF-8 bytes of data using its public key.
			 */
			public boolean verify(String cert, String data, byte[] signbytes)
					throws CertificateException, InvalidKeyException,
					SignatureException, IOException {
				InputStream in = null;
				try {
					CertificateFactory certFactory = CertificateFactory
							.getInstance("X.509");
					in = new BufferedInputStream(new FileInputStream(cert));
					X509Certificate certificate = (X509Certificate) certFactory
							.generateCertificate(in);
					signature.initVerify(certificate.getPublicKey());
					signature.update(data.getBytes("UTF-8"));
					return signature.verify(signbytes);
				} finally {
					if (in != null)
						in.close();
				}
			}
		}
	}

	public static String sendDataByHttps(String data, RequestConfig requestConfig) throws UnrecoverableKeyException, InvalidKeyException, KeyManagementException, NoSuchAlgorithmException, NoSuchProviderException, KeyStoreException, CertificateException, SignatureException, IOException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
		// Posts to the decrypted default endpoint with the caller's request configuration.
		return sendDataByHttps(data, cloudUri, requestConfig);
	}
	
	/**
	 * 发送POST请求
	 * 
	 * @param data
	 *            数据
	 * @return 返回数据
	 * @throws UnrecoverableKeyException
	 *             不可恢复的秘钥异常
	 * @throws InvalidKeyException
	 *             无效的秘钥异常
	 * @throws NoSuchAlgorithmException
	 *             没有该算法异常
	 * @throws NoSuchProviderException
	 *             没有该提供者异常
	 * @throws KeyStoreException
	 *             秘钥库异常
	 * @throws CertificateException
	 *             证书异常
	 * @throws SignatureException
	 *             签名异常
	 * @throws KeyManagementException
	 *             秘钥管理异常
	 * @throws IOException
	 *             IO异常
	 */
	public static String sendDataByHttps(String data, String uri, RequestConfig requestCofnig)
			throws UnrecoverableKeyException, InvalidKeyException,
			NoSuchAlgorithmException, NoSuchProviderException,
			KeyStoreException, CertificateException, SignatureException,
			IOException, KeyManagementException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
		// The cached factory is built before signing, so a bad key store or trust store fails here
		// with an exception before any request is formed.
		SSLConnectionSocketFactory sslsf = ContextBuilder.buildContext();
		String responseMsg = "";
		// Only data is signed; the receiver must check the signature field against the exact
		// datagram text.
		String signature = DataProcessor.sign(data);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// 传递的数据

		params.add(new BasicNameValuePair("datagram", data));
		// 签名
		params.add(new BasicNameValuePair("signature", signature));
		// 创建httpclient
		CloseableHttpClient httpClient = HttpClients.custom()
				.setSSLSocketFactory(sslsf).build();
		// 创建postMethod
		HttpPost httpPost = null;
		try {
			// An unparsable URI is logged and returns an empty string instead of throwing.
			httpPost = new HttpPost(new URI(uri));
		} catch (URISyntaxException e) {
			Log.e(TAG, "POST建立失败：" + e.toString());
			return "";
		}
		// Form fields are encoded in the configured charset, or GBK when the parameter is absent;
		// an unsupported name leads to the empty-string return below.
		String charset = ParasLoader.getParameter("charset");
		if (charset != null) {
			charset = charset.trim();
		} else {
			charset = "GBK";
		}
		CloseableHttpResponse response = null;
		try {
			httpPost.setConfig(requestCofnig);
			
			httpPost.setEntity(new UrlEncodedFormEntity(params, charset));
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "POST数据编码失败：" + e.toString());
			return "";
		}
		try {
			// A 200 status returns the body; any other status returns the code and reason phrase,
			// e.g. "404:Not Found". Callers must tell these apart from real bodies.
			response = httpClient.execute(httpPost);
			HttpEntity httpEntity = response.getEntity();
			StatusLine statusLine = response.getStatusLine();
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				responseMsg = EntityUtils.toString(httpEntity);
			} else {
				responseMsg = statusLine.getStatusCode() + ":" + statusLine.getReasonPhrase();
			}
			// 将EntityUtils中的输入流关闭，方便下次在读取
			EntityUtils.consume(httpEntity);

		} catch (IOException e) {
			// Transport failures are logged, not thrown, so the method returns the empty initial
			// responseMsg.
			Log.e(TAG, "POST数据失败：" + e.toString());
		} finally {
			if (response != null) {
				try {
					// 释放连接response连接
					response.close();
				} catch (IOException e) {
					Log.e(TAG, "关闭返回response出错：" + e.toString());
				}
			}
			// 关闭连接httpclient连接
			if (httpClient != null) {
				try {
					httpClient.close();
				} catch (IOException e) {
					Log.e(TAG, "关闭httpclient失败：" + e.toString());
					// Returning from finally gives the same value as the normal path; a failed
					// client close does not change the result.
					return responseMsg;
				}
			}
		}
		return responseMsg;
	}


	/**
	 * 发送POST请求
	 * 
	 * @param data
	 *            数据
	 * @return 返回数据
	 * @throws UnrecoverableKeyException
	 *             不可恢复的秘钥异常
	 * @throws InvalidKeyException
	 *             无效的秘钥异常
	 * @throws NoSuchAlgorithmException
	 *             没有该算法异常
	 * @throws NoSuchProviderException
	 *             没有该提供者异常
	 * @throws KeyStoreException
	 *             秘钥库异常
	 * @throws CertificateException
	 *             证书异常
	 * @throws SignatureException
	 *             签名异常
	 * @throws KeyManagementException
	 *             秘钥管理异常
	 * @throws IOException
	 *             IO异常
	 */
	public static String sendDataByHttps(String data)
			throws UnrecoverableKeyException, InvalidKeyException,
			NoSuchAlgorithmException, NoSuchProviderException,
			KeyStoreException, CertificateException, SignatureException,
			IOException, KeyManagementException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
		Log.d(TAG,"加载安全上下文");
		// Same flow as the URI overload, but it always posts to cloudUri and uses fixed timeouts.
		SSLConnectionSocketFactory sslsf = ContextBuilder.buildContext();
		String responseMsg = "";
		String signature = DataProcessor.sign(data);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// 传递的数据

		params.add(new BasicNameValuePair("datagram", data));
		// 签名
		params.add(new BasicNameValuePair("signature", signature));
		// 创建httpclient
		CloseableHttpClient httpClient = HttpClients.custom()
				.setSSLSocketFactory(sslsf).build();
		// 创建postMethod
		HttpPost httpPost = null;
		try {
			httpPost = new HttpPost(new URI(cloudUri));
		} catch (URISyntaxException e) {
			Log.e(TAG, "POST建立失败：" + e.toString());
			return "";
		}
		String charset = ParasLoader.getParameter("charset");
		if (charset != null) {
			charset = charset.trim();
		} else {
			charset = "GBK";
		}
		CloseableHttpResponse response = null;
		try {
			// 600000 ms is ten minutes for connecting, for leasing a pooled connection, and for
			// waiting between received packets.
			RequestConfig requestConfig = RequestConfig.custom()
					.setConnectTimeout(600000)
					.setConnectionRequestTimeout(600000)
					.setSocketTimeout(600000).build();
			httpPost.setConfig(requestConfig);
			
			httpPost.setEntity(new UrlEncodedFormEntity(params, charset));
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "POST数据编码失败：" + e.toString());
			return "";
		}
		try {
			response = httpClient.execute(httpPost);
			HttpEntity httpEntity = response.getEntity();
			StatusLine statusLine = response.getStatusLine();
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				responseMsg = EntityUtils.toString(httpEntity);
			} else {
				responseMsg = statusLine.getStatusCode() + ":" + statusLine.getReasonPhrase();
			}
			// 将EntityUtils中的输入流关闭，方便下次在读取
			EntityUtils.consume(httpEntity);

		} catch (IOException e) {
			Log.e(TAG, "POST数据失败：" + e.toString());
		} finally {
			if (response != null) {
				try {
					// 释放连接response连接
					response.close();
				} catch (IOException e) {
					Log.e(TAG, "关闭返回response出错：" + e.toString());
				}
			}
			// 关闭连接httpclient连接
			if (httpClient != null) {
				try {
					httpClient.close();
				} catch (IOException e) {
					Log.e(TAG, "关闭httpclient失败：" + e.toString());
					return responseMsg;
				}
			}
		}
		return responseMsg;
	}
	
	/**
	 * 发送POST请求(带图片)
	 * 
	 * @param data
	 *            数据
	 * @return 返回数据
	 * @throws UnrecoverableKeyException
	 *             不可恢复的秘钥异常
	 * @throws InvalidKeyException
	 *             无效的秘钥异常
	 * @throws NoSuchAlgorithmException
	 *             没有该算法异常
	 * @throws NoSuchProviderException
	 *             没有该提供者异常
	 * @throws KeyStoreException
	 *             秘钥库异常
	 * @throws CertificateException
	 *             证书异常
	 * @throws SignatureException
	 *             签名异常
	 * @throws KeyManagementException
	 *             秘钥管理异常
	 * @throws IOException
	 *             IO异常
	 */
	public static String sendDataByHttps(String data, String imagePath)
			throws UnrecoverableKeyException, InvalidKeyException,
			NoSuchAlgorithmException, NoSuchProviderException,
			KeyStoreException, CertificateException, SignatureException,
			IOException, KeyManagementException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
		SSLConnectionSocketFactory sslsf = ContextBuilder.buildContext();
		String responseMsg = "";
		// The whole image file is read into memory and Base64-encoded, so the request body grows
		// by about four thirds of the file size.
		byte imageBytes[] = FileUtil.readFileByBytes(imagePath);
		String base64Str = Base64Util.encode(imageBytes);
		// The signature covers only data; the imgStr field is sent unsigned.
		String signature = DataProcessor.sign(data);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// 传递的数据

		params.add(new BasicNameValuePair("datagram", data));
		// The image travels as an extra form field next to datagram and signature, in the same
		// URL-encoded body.
		params.add(new BasicNameValuePair("imgStr", base64Str));
		// 签名
		params.add(new BasicNameValuePair("signature", signature));
		// 创建httpclient
		CloseableHttpClient httpClient = HttpClients.custom()
				.setSSLSocketFactory(sslsf).build();
		// 创建postMethod
		HttpPost httpPost = null;
		try {
			httpPost = new HttpPost(new URI(cloudUri));
		} catch (URISyntaxException e) {
			Log.e(TAG, "POST建立失败：" + e.toString());
			return "";
		}
		String charset = ParasLoader.getParameter("charset");
		if (charset != null) {
			charset = charset.trim();
		} else {
			charset = "GBK";
		}
		CloseableHttpResponse response = null;
		try {
			RequestConfig requestConfig = RequestConfig.custom()
					.setConnectTimeout(600000)
					.setConnectionRequestTimeout(600000)
					.setSocketTimeout(600000).build();
			httpPost.setConfig(requestConfig);
			
			httpPost.setEntity(new UrlEncodedFormEntity(params, charset));
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "POST数据编码失败：" + e.toString());
			return "";
		}
		try {
			response = httpClient.execute(httpPost);
			HttpEntity httpEntity = response.getEntity();
			StatusLine statusLine = response.getStatusLine();
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				responseMsg = EntityUtils.toString(httpEntity);
			} else {
				responseMsg = statusLine.getStatusCode() + ":" + statusLine.getReasonPhrase();
			}
			// 将EntityUtils中的输入流关闭，方便下次在读取
			EntityUtils.consume(httpEntity);

		} catch (IOException e) {
			Log.e(TAG, "POST数据失败：" + e.toString());
		} finally {
			if (response != null) {
				try {
					// 释放连接response连接
					response.close();
				} catch (IOException e) {
					Log.e(TAG, "关闭返回response出错：" + e.toString());
				}
			}
			// 关闭连接httpclient连接
			if (httpClient != null) {
				try {
					httpClient.close();
				} catch (IOException e) {
					Log.e(TAG, "关闭httpclient失败：" + e.toString());
					return responseMsg;
				}
			}
		}
		return responseMsg;
	}
	
	
	/**
	 * Returns true only when the whole string is one or more ASCII digits: "007" gives true, while
	 * "", "-1" and "1.5" give false. The Pattern is compiled again on every call.
	 */
	public static boolean isNaturalNum(String str) {
		Pattern pattern = Pattern.compile("[0-9]+");

		Matcher matcher = pattern.matcher(str);
		// matches() needs the entire input to fit the pattern, unlike find(), which would accept
		// "a1".
		if (matcher.matches()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Command-line driver that builds a sample request by hand and sends it with an image through
	 * the imagePath overload.
	 */
	public static void main(String[] args) throws IOException,
			NoSuchPaddingException, IllegalBlockSizeException,
			BadPaddingException {
		System.out.println("----------------------------------------");
		String sendData = "";

		RequestConfig requestCofnig = RequestConfig.custom()
				.setConnectTimeout(60000).setConnectionRequestTimeout(60000)
				.setSocketTimeout(60000).build();
		// The JSON is built by string concatenation, so values with quotes or backslashes would
		// need escaping before they are placed here.
		String dataTemp = "";
		dataTemp += "\"groupID\":\"1011090002\"";
		dataTemp += "," + "\"userID\":\"demo_user\"";
		dataTemp += "," + "\"faceImgFilePath\":\"D:/demo_user/images/sample.jpg\"";
		dataTemp += "," + "\"tokenMode\":\"update\"";
		dataTemp = "{" + dataTemp + "}";

		String trnCodeSelect = "C_IFS";
		// Wraps the inner data object with the transaction code, an empty return URI and the
		// client ID, giving a single JSON object after the closing brace is appended.
		sendData = "{\"tranCode\":\"" + trnCodeSelect + "\"" + "," + "\"rtnUri\":\"\""
				+ "," + "\"clientID\":\"gateClient\"" + "," + "\"data\":"
				+ dataTemp;
		sendData += "}";
		System.out.println(sendData);
		String res = null;
		try {
			// Security and key exceptions are caught and printed, while IOException and the cipher
			// exceptions propagate out of main.
			res = sendDataByHttps(sendData,
					"D:/demo_user/images/sample.jpg");
		} catch (UnrecoverableKeyException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (SignatureException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
		// Prints null when one of the caught exceptions stopped the send before res was assigned.
		System.out.println(res);
	}
}
