/*
 * Starts a Selenium Grid hub with two extra admin servlets and one node on a free local port,
 * waits for the node to register, then checks both servlets over HTTP. Hub, node and proxy are
 * shared statics set once before all tests, and each test takes a session from the proxy before
 * calling a servlet.
 */
package qa.sky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.grid.internal.RemoteProxy;
import org.openqa.grid.selenium.GridLauncherV3;
import org.openqa.grid.shared.Stoppable;
import org.openqa.grid.web.Hub;
import org.openqa.selenium.net.PortProber;

public class ServletsTest {

	private static Hub hub;
	private static Stoppable node;
	private static RemoteProxy proxy;

	@BeforeClass
	public static void startGrid() throws InterruptedException {
		String port = String.valueOf(PortProber.findFreePort());
		hub = (Hub) new GridLauncherV3().launch(new String[] { "-role", "hub", "-host", "localhost", "-port", port,
				"-servlets", "qa.sky.GetNodesInfo,qa.sky.ReleaseAllSessions" });
		node = new GridLauncherV3().launch(new String[] { "-role", "node", "-host", "localhost",
				"-hub", "http://localhost:" + port });
		// Polls up to 100 times at 100 ms, about ten seconds, for the node to register; if none
		// does, next() below throws.
		for (int i = 0; i < 100 && hub.getRegistry().getAllProxies().size() == 0; i++) {
			Thread.sleep(100);
		}
		proxy = hub.getRegistry().getAllProxies().iterator().next();
	}

	@AfterClass
	public static void stopGrid() {
		node.stop();
		hub.stop();
	}

	private static String get(String servlet) throws IOException {
		try (Scanner in = new Scanner(hub.getUrl("/grid/admin/" + servlet).openStream(), "UTF-8")) {
			// The "\\A" delimiter matches only at input start, so next() returns the whole
			// response body as one string.
			return in.useDelimiter("\\A").next();
		}
	}

	@Test
	public void getNodesInfoListsTheNodeWithItsUsedCount() throws IOException {
		// Taking a session first makes the node's used count nonzero, so the servlet's "used"
		// field is checked against a real value.
		assertNotNull(proxy.getNewSession(new HashMap<>()));
		JsonObject info = JsonParser.parseString(get("GetNodesInfo")).getAsJsonArray().get(0).getAsJsonObject();
		assertEquals(proxy.getTotalUsed(), info.get("used").getAsInt());
		assertEquals(proxy.getConfig().toString(), info.get("config").getAsString());
	}

	@Test
	public void releaseAllSessionsFreesTheNodeAndAnswersQueueEmpty() throws IOException {
		assertNotNull(proxy.getNewSession(new HashMap<>()));
		// The exact string match means any change in the servlet's JSON formatting fails this
		// test.
		assertEquals("[{\"status\":\"queue empty\"}]", get("ReleaseAllSessions"));
		assertEquals(0, proxy.getTotalUsed());
	}
}
