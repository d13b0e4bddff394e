// Stand-in for outside code that no registry serves: replaces the download library's singleton
// that hands out the running-session registry.
package sessions;

public class SessionRegistry {
    public static final SessionRegistry INSTANCE = new SessionRegistry();
    public static ProcessInfo sessions = ProcessInfo.current;
}
