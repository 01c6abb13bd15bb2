/* Part of the STAND-IN API server (see ApiServer.java). */
package stubs.server;

final class BadgeApi {
    private BadgeApi() {
    }

    static void register(ApiServer server) {
    }
}
