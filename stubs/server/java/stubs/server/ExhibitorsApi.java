/* Part of the STAND-IN API server (see ApiServer.java). */
package stubs.server;

final class ExhibitorsApi {
    private ExhibitorsApi() {
    }

    static void register(ApiServer server) {
    }
}
