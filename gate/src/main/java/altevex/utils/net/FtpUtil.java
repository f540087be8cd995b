/*
 * Wraps a Commons Net FTPClient for one FTP session at a time: openFTP connects, checks the
 * greeting, logs in and selects binary transfers, and the other calls act on that client until
 * closeFTP logs out and disconnects. Calls that need the client throw FTPObjectNullException if
 * openFTP was never run, while passive and active mode changes do nothing then. Each openFTP
 * builds a new FTPClient, so settings such as working directory and data mode must be applied
 * again after reconnecting. Failed uploads and downloads surface as IOException carrying the
 * server's reply text.
 */
package altevex.utils.net;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class FtpUtil {
	/**
	 * These mirror the Commons Net file type codes so callers can pass them to setTransferMode
	 * without using FTPClient directly.
	 */
	public static final int ASCII = FTPClient.ASCII_FILE_TYPE;
	public static final int BINARY = FTPClient.BINARY_FILE_TYPE;

	private String url;
	private int port;
	private String userName;
	private String passWD;

	/**
	 * Set by openFTP and never cleared; after a refused login it is non-null but disconnected, so
	 * the null checks only catch a session that was never opened.
	 */
	private FTPClient ftpClient;
	private FTPClient ftp;

	/**
	 * Checked exception signalling that a method needing the connection ran before openFTP.
	 */
	private class FTPObjectNullException extends Exception {
		public FTPObjectNullException(String s) {
			super(s);
		}
	}

	public FtpUtil(String url, int port, String userName, String passWD) {
		this.url = url;
		this.port = port;
		this.userName = userName;
		this.passWD = passWD;
	}

	public FtpUtil(String url, String userName, String passWD) {
		super();
		this.url = url;
		// The library's default control port, the standard FTP port 21.
		this.port = FTPClient.DEFAULT_PORT;
		this.userName = userName;
		this.passWD = passWD;
	}

	// 连接到ftp服务器并返回相应信息
	public boolean openFTP() throws SocketException, IOException {
		ftpClient = new FTPClient();
		// Set before connecting so commands and replies, including remote file names, are encoded
		// as UTF-8.
		ftpClient.setControlEncoding("UTF-8");
		ftpClient.connect(url, port);
		int reply = ftpClient.getReplyCode();
		// A refused greeting or login disconnects before answering false.
		if (!FTPReply.isPositiveCompletion(reply)) {
			ftpClient.disconnect();
			return false;
		}
		if (!ftpClient.login(userName, passWD)) {
			ftpClient.disconnect();
			return false;
		}
		// Binary keeps files byte-for-byte by default; the buffer is 1024 bytes until
		// setBufferSize changes it.
		ftpClient.setFileType(BINARY);
		ftpClient.setBufferSize(1024);
		return true;
	}

	// 设置传输模式，ASCII_FILE_TYPE或者BINARY_FILE_TYPE
	public void setTransferMode(int mode) throws IOException,
			FTPObjectNullException {
		if (ftpClient != null) {
			// Expects ASCII or BINARY; applies to transfers that follow.
			ftpClient.setFileType(mode);
		} else {
			throw new FTPObjectNullException(
					"-170:Set transfer mode error, ftpClient is null.");
		}
	}

	// 上传文件
	public void uploadFile(String local, String remote)
			throws FTPObjectNullException, FileNotFoundException, IOException {
		if (ftpClient != null) {
			// The local stream is closed by try-with-resources whether or not the store succeeds;
			// remote names resolve against the current working directory.
			try (FileInputStream is = new FileInputStream(local)) {
				// A refused upload is reported as an IOException with the server's reply.
				if (!ftpClient.storeFile(remote, is)) {
					throw new IOException(ftpClient.getReplyString());
				}
			}
		} else {
			throw new FTPObjectNullException(
					"-170:Upload file error, ftpClient is null.");
		}
	}

	// 下载文件
	public void downloadFile(String local, String remote)
			throws FTPObjectNullException, FileNotFoundException, IOException {
		if (ftpClient != null) {
			try (FileOutputStream os = new FileOutputStream(local)) {
				// A failed retrieval still leaves the local file created or truncated, since the
				// stream opens first; it is reported as an IOException with the server's reply.
				if (!ftpClient.retrieveFile(remote, os)) {
					throw new IOException(ftpClient.getReplyString());
				}
			}
		} else {
			throw new FTPObjectNullException(
					"-170:Download file error, ftpClient is null.");
		}
	}

	// 设置被动传输模式
	public void setPassiveMode() {
		if (ftpClient != null) {
			// Only changes client-side state for later data connections; a fresh FTPClient from
			// openFTP starts in active mode, so call this after opening.
			ftpClient.enterLocalPassiveMode();
		}
	}

	// 设置主动传输模式
	public void setActiveMode() {
		if (ftpClient != null) {
			ftpClient.enterLocalActiveMode();
		}
	}

	// 设置缓冲区大小为buffersize KB
	public void setBufferSize(int buffersize) {
		// Takes kilobytes: 8 becomes 8192 bytes; openFTP must have run first since there is no
		// null check here.
		this.ftpClient.setBufferSize(buffersize * 1024);
	}

	// 更改ftp服务器的当前工作目录为paramString
	public boolean changeRemotePath(String paramString) throws IOException,
			FTPObjectNullException {
		if (ftpClient == null) {
			throw new FTPObjectNullException(
					"-170:Change remote path error, ftpClient is null.");
		}
		// A directory the server rejects yields false rather than an exception.
		return ftpClient.changeWorkingDirectory(paramString);
	}

	// 退出ftp客户端
	public void closeFTP() throws IOException {
		// Throws NullPointerException if openFTP was never called; a failed logout still
		// disconnects.
		try {
			ftpClient.logout();
		} finally {
			ftpClient.disconnect();
		}
	}

	// 测试函数
	public static void main(String[] args) throws IOException,
			FTPObjectNullException {
		FtpUtil f = new FtpUtil("203.0.113.10", 21, "ftpuser", "<password>");
		try {
			// Upload and download each use their own session; the reconnect starts in the server's
			// default directory, hence the second changeRemotePath.
			if (!f.openFTP()) {
				System.out.println("Open ftp server error.");
			} else {
				f.changeRemotePath("StDataInterFace");
				f.uploadFile("e:\\FM20130524.txt", "FM20130524.TXT");
				System.out.println("Upload file finish.");
				f.closeFTP();
				if (!f.openFTP()) {
					System.out.println("Open ftp server error.");
				} else {
					f.changeRemotePath("ftpuser");
					f.downloadFile("e:\\FIO20130523.txt", "FIO20130523.TXT");
					System.out.println("Download file finish.");
					f.closeFTP();
				}
			}
		} catch (SocketException e) {
			System.out.println("Upload file error. " + e.getLocalizedMessage());
		} catch (FileNotFoundException e) {
			System.out
					.println("Upload file error. " + e.getLocalizedMessage());
		}
	}
}
