/* Part of the STAND-IN API server (see ApiServer.java). */
package stubs.server;

final class VisitorsApi {
    private VisitorsApi() {
    }

    static void register(ApiServer server) {
    }
}
