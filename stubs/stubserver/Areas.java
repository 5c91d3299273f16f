package stubserver;

import java.util.Map;

/**
 * Stand-in for the company's server (not the real one): the areas whose handlers it serves.
 * Each area class has a static method register(Map<String, Handler> routes) that puts its
 * server paths (e.g. "/app/login/a/login.php") into the map. Add one line per area.
 */
final class Areas {
    private Areas() {
    }

    static void registerAll(Map<String, Handler> routes) {
        // AREAS
    }
}
