/*
 * Answers a GET by force-releasing every test slot on every proxy in the grid registry, then
 * clearing the queue of pending new-session requests. The reply is a one-element JSON array,
 * written as UTF-8 with status 200.
 */
package qa.sky;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.openqa.grid.internal.GridRegistry;
import org.openqa.grid.internal.RemoteProxy;
import org.openqa.grid.internal.SessionTerminationReason;
import org.openqa.grid.internal.TestSlot;
import org.openqa.grid.web.servlet.RegistryBasedServlet;

public class ReleaseAllSessions extends RegistryBasedServlet {

    public ReleaseAllSessions() {
        this(null);
    }

    public ReleaseAllSessions(GridRegistry registry) {
        super(registry);
    }


    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

        JsonArray jArray = new JsonArray();

        // One object is shared by the array and the loops; each addProperty on "status" replaces
        // the previous value, so the reply always ends with "queue empty".
        JsonObject json = new JsonObject();
        jArray.add(json);

        for (final RemoteProxy p : getRegistry().getAllProxies()) {
            for (final TestSlot ts : p.getTestSlots()) {
                // Runs for every slot, without first checking whether the slot holds a session.
                p.getRegistry().forceRelease(ts, SessionTerminationReason.CLIENT_GONE);
                json.addProperty("status", "session deleted");
            }
        }
        getRegistry().clearNewSessionRequests();
        json.addProperty("status", "queue empty");


        resp.setContentType("application/json");
        resp.setCharacterEncoding("UTF-8");
        resp.setStatus(HttpServletResponse.SC_OK);
        resp.getWriter().append(jArray.toString());
    }
}
