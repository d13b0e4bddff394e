package app.web2;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.function.Consumer;

import androidx.fragment.app.u_2;
import app.event.Event;

/** A queue of events plus lists of listeners by key; each listener is a Consumer of u_2. */
public class HttpClientWrapper {
    public final ArrayDeque<Event> queue;
    public Object listeners = new HashMap<String, LinkedList>();

    public HttpClientWrapper(int capacity) {
        queue = new ArrayDeque<>(capacity);
    }

    public synchronized Event takeEvent() {
        return queue.poll();
    }

    @SuppressWarnings("unchecked")
    public static void dispatch(LinkedList list, u_2 item) {
        for (Object listener : list) {
            ((Consumer<u_2>) listener).accept(item);
        }
    }
}
