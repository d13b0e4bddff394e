/*
 * Maps integer ids to pending requests, and links to a host that holds a handler.
 */
package app.request;

import java.util.HashMap;
import java.util.Map;

public class RequestTracker {
    public Host host;
    public Map<Integer, Request> pending = new HashMap<>();

    public static class Host {
        public RequestHandler handler;
    }
}
