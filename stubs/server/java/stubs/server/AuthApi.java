/* Part of the STAND-IN API server (see ApiServer.java). */
package stubs.server;

final class AuthApi {
    private AuthApi() {
    }

    static void register(ApiServer server) {
    }
}
