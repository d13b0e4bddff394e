/*
 * A process-wide synchronized Hashtable, which rejects null keys and null values.
 */
package app.web2;

import java.util.Hashtable;

public final class ConfigStore {
    public static final Hashtable values = new Hashtable();
}
