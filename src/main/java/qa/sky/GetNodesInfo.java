/*
 * Answers a GET with a JSON array holding one object per proxy in the grid registry, giving its
 * used count, status and configuration. The array is built in one pass over the proxy set and
 * written as a UTF-8 JSON body with status 200.
 */
package qa.sky;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.openqa.grid.internal.GridRegistry;
import org.openqa.grid.internal.ProxySet;
import org.openqa.grid.internal.RemoteProxy;
import org.openqa.grid.web.servlet.RegistryBasedServlet;

public class GetNodesInfo extends RegistryBasedServlet {

	public GetNodesInfo() {
		this(null);
	}

	public GetNodesInfo(GridRegistry registry) {
		super(registry);
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// With no registered proxies the loop never runs and the body is just "[]".
		ProxySet allNodes = getRegistry().getAllProxies();
		Iterator<RemoteProxy> r = allNodes.iterator();

		JsonArray allNodesFinal = new JsonArray();

		while (r.hasNext()) {
			JsonObject nodeObj = new JsonObject();
			RemoteProxy remoteProxy = r.next();

			nodeObj.addProperty("used", remoteProxy.getTotalUsed());
			// Status and config go in as their toString text, so clients receive strings rather
			// than nested JSON.
			nodeObj.addProperty("proxystatus", remoteProxy.getProxyStatus().toString());
			nodeObj.addProperty("config", remoteProxy.getConfig().toString());

			allNodesFinal.add(nodeObj);
		}

		resp.setContentType("application/json");
		resp.setCharacterEncoding("UTF-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		resp.getWriter().append(allNodesFinal.toString());
	}
}
