/*
 * A request identified only by a mutable integer id.
 */
package app.request;

public class Request {
    public int id;
}
