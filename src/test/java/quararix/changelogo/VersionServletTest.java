/*
 * Tests the version servlet by building extension folders in a temporary directory and pointing
 * the quararix.extension.dir property at it, so ExtensionManager lists those folders on each call.
 * The first test calls the servlet directly with a mocked request and response, then reads back
 * the one byte array it writes. The second test deploys the web app in an embedded Jetty server
 * and fetches /version over HTTP.
 */
package quararix.changelogo;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockito.ArgumentCaptor;

public class VersionServletTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private void write(String extName, String version) throws Exception {
		// Creates <root>/<extName>/vision/mobileX/version.txt, the path inside an extension shown
		// in Extension's example, and mkdirs also creates the extension folder itself.
		File file = new File(dir.getRoot(), extName + "/vision/mobileX/version.txt");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), version.getBytes());
	}

	private String answer() throws Exception {
		HttpServletResponse response = mock(HttpServletResponse.class);
		ServletOutputStream out = mock(ServletOutputStream.class);
		when(response.getOutputStream()).thenReturn(out);
		new VersionServlet().service(mock(HttpServletRequest.class), response);
		ArgumentCaptor<byte[]> bytes = ArgumentCaptor.forClass(byte[].class);
		// verify fails unless write(byte[]) was called exactly once, and the captured bytes are
		// decoded with the platform charset.
		verify(out).write(bytes.capture());
		return new String(bytes.getValue());
	}

	@Test
	public void answersTheLaterVersion() throws Exception {
		// The property stays set for the rest of the JVM, so later tests see this folder until
		// they set their own.
		System.setProperty("quararix.extension.dir", dir.getRoot().getPath());
		// no war version: the change's version, else nothing
		assertEquals("", answer());
		write("MOBILEPORTALCHANGE", "2025-02-01 18:30:00");
		assertEquals("2025-02-01 18:30:00", answer());
		// Emptying the file rather than deleting it keeps the extension folder present while
		// giving it no version.
		write("MOBILEPORTALCHANGE", "");
		write("MOBLIEPORTAL", "2025-01-10 09:00:00\nold");
		assertEquals("2025-01-10 09:00:00", answer());
		write("MOBILEPORTALCHANGE", "2025-02-01 18:30:00");
		assertEquals("2025-02-01 18:30:00", answer());
		// an equal time, an empty file and no date keep the war's version
		for (String change : new String[] {"2025-01-10 09:00:00 same", "", "no date"}) {
			write("MOBILEPORTALCHANGE", change);
			assertEquals("2025-01-10 09:00:00", answer());
		}
	}

	@Test
	public void servesTheVersionAtItsMapping() throws Exception {
		System.setProperty("quararix.extension.dir", dir.getRoot().getPath());
		write("MOBLIEPORTAL", "2025-01-10 09:00:00");
		// Port 0 lets the OS choose a free port, which is read back from the first connector after
		// start.
		Server server = new Server(0);
		server.setHandler(new WebAppContext("src/main/webapp", "/"));
		server.start();
		try {
			int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
			Scanner in = new Scanner(new URL("http://localhost:" + port + "/version").openStream());
			assertEquals("2025-01-10 09:00:00", in.nextLine());
		} finally {
			// Stopping in finally releases the port even when the assertion fails.
			server.stop();
		}
	}
}
