/* Part of the STAND-IN API server (see ApiServer.java). */
package stubs.server;

final class ChatApi {
    private ChatApi() {
    }

    static void register(ApiServer server) {
    }
}
