/* Part of the STAND-IN API server (see ApiServer.java). */
package stubs.server;

final class SpeakersApi {
    private SpeakersApi() {
    }

    static void register(ApiServer server) {
    }
}
