// Stand-in for outside code that no registry serves: replaces the download library's registry of
// running download sessions.
package sessions;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProcessInfo {
    public static ProcessInfo current = new ProcessInfo();

    public final List<Session> running = Collections.synchronizedList(new ArrayList<Session>());

    /** Stops every running download; a cancelled download reports nothing. */
    public static void reset() {
        List<Session> list = current.running;
        synchronized (list) {
            for (Session session : list) {
                session.cancelled = true;
                HttpURLConnection conn = session.connection;
                if (conn != null) conn.disconnect();
            }
            list.clear();
        }
    }
}
