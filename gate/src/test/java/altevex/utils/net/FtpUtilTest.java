package altevex.utils.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FtpUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private FtpServer server;
	private FtpServerFactory factory;
	private File home;

	@Before
	public void startServer() throws Exception {
		home = tmp.newFolder("home");
		// Creates "in" so that changeRemotePath("in") can succeed.
		new File(home, "in").mkdir();
		PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
		users.setFile(tmp.newFile("users.properties"));
		UserManager userManager = users.createUserManager();
		BaseUser user = new BaseUser();
		user.setName("gate");
		user.setPassword("secret");
		user.setHomeDirectory(home.getAbsolutePath());
		// Write permission is required for the uploads.
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		userManager.save(user);

		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 0 lets the system pick a free port. port() reads back the one actually bound.
		listener.setPort(0);
		factory = new FtpServerFactory();
		factory.setUserManager(userManager);
		factory.addListener("default", listener.createListener());
		server = factory.createServer();
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private int port() {
		return factory.getListener("default").getPort();
	}

	@Test
	public void uploadsAndDownloadsTheSameBytes() throws Exception {
		File local = tmp.newFile("card.bin");
		// The bytes include 0xFF and CR LF, which a text-mode transfer would alter, so equality
		// proves a binary transfer.
		byte[] data = {0, 1, 2, (byte) 0xFF, '\r', '\n', 'x'};
		Files.write(local.toPath(), data);

		FtpUtil ftp = new FtpUtil("127.0.0.1", port(), "gate", "secret");
		assertTrue(ftp.openFTP());
		ftp.setPassiveMode();
		assertTrue(ftp.changeRemotePath("in"));
		ftp.uploadFile(local.getPath(), "card.bin");
		// Checks the server's file on disk directly, not through another download.
		assertArrayEquals(data, Files.readAllBytes(new File(home, "in/card.bin").toPath()));
		File back = new File(tmp.getRoot(), "back.bin");
		ftp.downloadFile(back.getPath(), "card.bin");
		assertArrayEquals(data, Files.readAllBytes(back.toPath()));
		assertFalse(ftp.changeRemotePath("missing"));
		ftp.closeFTP();
	}

	@Test
	public void refusedTransfersThrow() throws Exception {
		FtpUtil ftp = new FtpUtil("127.0.0.1", port(), "gate", "secret");
		assertTrue(ftp.openFTP());
		ftp.setPassiveMode();
		try {
			// The target directory does not exist. The upload must throw IOException instead of
			// returning as if it had succeeded.
			ftp.uploadFile(tmp.newFile("card.bin").getPath(), "missing/card.bin");
			fail("refused upload reported as done");
		} catch (IOException expected) {
		}
		try {
			ftp.downloadFile(new File(tmp.getRoot(), "back.bin").getPath(), "missing.bin");
			fail("refused download reported as done");
		} catch (IOException expected) {
		}
		ftp.closeFTP();
	}

	@Test
	public void refusedLoginAnswersFalse() throws Exception {
		// A wrong password must make openFTP return false rather than throw.
		assertFalse(new FtpUtil("127.0.0.1", port(), "gate", "wrong").openFTP());
	}
}
