package stubserver;

/**
 * Stand-in for the company's server (not the real one): one action of one server path.
 * Returns the answer's text (JSON as the app parses it).
 */
public interface Handler {
    String handle(Request req) throws Exception;
}
