/* Part of the STAND-IN API server (see ApiServer.java). */
package stubs.server;

final class ListingApi {
    private ListingApi() {
    }

    static void register(ApiServer server) {
    }
}
