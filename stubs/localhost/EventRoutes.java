package localhost;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the analytics event receiver that com.evsanor's TapDBXDAnalyticsAPI posts to (the URL that the
 * game passes to configAndInit): {@link #PATH} on the {@link LocalServer} takes one event, as a JSON body, per
 * request, keeps it in {@link #events} and answers with the event's logid and index.
 */
public class EventRoutes {
    public static final String PATH = "/events";
    public static final List<JSONObject> events = Collections.synchronizedList(new ArrayList<JSONObject>());

    public static void register() {
        LocalServer.route(PATH, request -> {
            JSONObject event = new JSONObject(request.body);
            events.add(event);
            return new JSONObject().put("code", 0).put("logid", event.opt("logid"))
                    .put("event_index", event.opt("event_index")).toString();
        });
    }
}
