/* Part of the STAND-IN API server (see ApiServer.java). */
package stubs.server;

final class ProfileApi {
    private ProfileApi() {
    }

    static void register(ApiServer server) {
    }
}
