package app.web2;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.function.Consumer;

import androidx.fragment.app.Payload;
import app.event.Event;

/** A queue of events plus lists of listeners by key; each listener is a Consumer of Payload. */
public class HttpClientWrapper {
    public final ArrayDeque<Event> queue;
    public HashMap<String, LinkedList> listeners = new HashMap<>();

    public HttpClientWrapper(int capacity) {
        queue = new ArrayDeque<>(capacity);
    }

    public synchronized Event takeEvent() {
        return queue.poll();
    }

    @SuppressWarnings("unchecked")
    public static void dispatch(LinkedList list, Payload item) {
        for (Object listener : list) {
            ((Consumer<Payload>) listener).accept(item);
        }
    }
}
