/* Part of the STAND-IN API server (see ApiServer.java). */
package stubs.server;

final class EventsApi {
    private EventsApi() {
    }

    static void register(ApiServer server) {
    }
}
