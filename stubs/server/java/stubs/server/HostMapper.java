/*
 * Part of the stand-in setup for the tests and the start: the app's URLs name hosts under
 * .example that never resolve; every http and https URL is sent to the stand-in API server on
 * 127.0.0.1 instead, with the named host in the header X-Forwarded-Host. The app's URLs stay as
 * written. Set once per JVM, for the one server of the run, after Robolectric has fetched what it needs.
 */
package stubs.server;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public final class HostMapper {
    private static URL base;

    private HostMapper() {
    }

    public static synchronized void install(int port) {
        try {
            if (base == null) {
                base = new URL("http://127.0.0.1:" + port + "/");
                URLStreamHandler handler = new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL u) throws IOException {
                        URLConnection connection = new URL(base, u.getFile()).openConnection();
                        connection.setRequestProperty("X-Forwarded-Host", u.getHost());
                        return connection;
                    }
                };
                URL.setURLStreamHandlerFactory(p -> "http".equals(p) || "https".equals(p) ? handler : null);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
