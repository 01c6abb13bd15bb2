/* Part of the STAND-IN API server (see ApiServer.java). */
package stubs.server;

final class AgendaApi {
    private AgendaApi() {
    }

    static void register(ApiServer server) {
    }
}
