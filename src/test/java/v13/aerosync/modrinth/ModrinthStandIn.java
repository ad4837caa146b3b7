package v13.aerosync.modrinth;

import java.nio.file.Path;

import com.sun.net.httpserver.HttpServer;
import modrinth.standin.ModrinthServer;
import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/** Runs the Modrinth stand-in for a test class and points the mod at it. */
public final class ModrinthStandIn implements BeforeAllCallback, AfterAllCallback {
    private static HttpServer server;

    public static String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void beforeAll(ExtensionContext context) throws Exception {
        // base() reads the port the system chose here; called before this runs, server is still
        // null.
        server = ModrinthServer.start(0, Path.of("stubs/modrinth/data"));
        System.setProperty(ModrinthCatalogClient.API_PROPERTY, base());
    }

    @Override
    public void afterAll(ExtensionContext context) {
        server.stop(0);
        System.clearProperty(ModrinthCatalogClient.API_PROPERTY);
    }
}
