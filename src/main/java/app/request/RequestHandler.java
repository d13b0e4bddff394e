/*
 * Records finished requests in call order, and keeps a duplicate when a request is finished twice.
 */
package app.request;

import java.util.ArrayList;
import java.util.List;

public class RequestHandler {
    public final List<Request> finished = new ArrayList<>();

    public void finish(Request request) {
        finished.add(request);
    }
}
