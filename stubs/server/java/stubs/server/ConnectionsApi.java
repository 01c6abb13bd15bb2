/* Part of the STAND-IN API server (see ApiServer.java). */
package stubs.server;

final class ConnectionsApi {
    private ConnectionsApi() {
    }

    static void register(ApiServer server) {
    }
}
