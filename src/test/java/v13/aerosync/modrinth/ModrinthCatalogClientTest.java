package v13.aerosync.modrinth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

@ExtendWith(ModrinthStandIn.class)
class ModrinthCatalogClientTest {
    @Test
    void searchFiltersByQueryAndCategoryAndPages() throws Exception {
        // The query paths in category mod matches exactly two projects; the slugs are sorted
        // before comparing, so the order the server returns does not matter.
        ModrinthCatalogClient.SearchResult paths = ModrinthCatalogClient.search("paths", "mod", "downloads", 0, 20);
        assertEquals(2, paths.totalHits());
        assertEquals(List.of("snow-paths", "stone-paths"), paths.items().stream().map(ModrinthCatalogClient.ProjectItem::slug).sorted().toList());
        // The same query under shader finds nothing, which shows the category filter is applied
        // and not ignored.
        assertEquals(0, ModrinthCatalogClient.search("paths", "shader", "downloads", 0, 20).totalHits());

        // An empty query matches every mod; the fourth argument works as an offset and the fifth
        // as a page size, so 24 hits come back as 20 at offset 0 and the remaining 4 at offset 20.
        ModrinthCatalogClient.SearchResult first = ModrinthCatalogClient.search("", "mod", "downloads", 0, 20);
        ModrinthCatalogClient.SearchResult second = ModrinthCatalogClient.search("", "mod", "downloads", 20, 20);
        assertEquals(24, first.totalHits());
        assertEquals(20, first.items().size());
        assertEquals(4, second.items().size());
        // With downloads as the sort, the first item has at least as many downloads as the
        // twentieth.
        assertTrue(first.items().get(0).downloads() >= first.items().get(19).downloads());
        // The two pages must not share an item, as judged by ProjectItem's equals.
        assertFalse(first.items().stream().anyMatch(second.items()::contains));
    }

    @Test
    void downloadedFileCanBeListedToggledAndDeleted(@TempDir Path gameDir) throws Exception {
        // downloadProject takes the project's id and type, both taken here from a search result.
        ModrinthCatalogClient.ProjectItem pack = ModrinthCatalogClient.search("clear glass", "resourcepack", "relevance", 0, 20).items().get(0);
        assertTrue(ModrinthCatalogClient.downloadProject(pack.id(), pack.projectType(), gameDir));
        // The project has two versions; the newer one's file is the one saved.
        assertTrue(Files.isRegularFile(gameDir.resolve("resourcepacks/clear-glass-1.1.0.zip")));

        ModrinthCatalogClient.LocalItem item = ModrinthCatalogClient.getInstalled("resourcepack", gameDir).get(0);
        assertEquals("clear-glass-1.1.0.zip", item.filename());
        assertTrue(item.enabled());
        // Each check lists gameDir again, so the toggled state has to persist on disk; the second
        // toggle is given the freshly listed item and must make it enabled again.
        ModrinthCatalogClient.toggleLocalItem(item);
        ModrinthCatalogClient.LocalItem disabled = ModrinthCatalogClient.getInstalled("resourcepack", gameDir).get(0);
        assertFalse(disabled.enabled());
        ModrinthCatalogClient.toggleLocalItem(disabled);
        assertTrue(ModrinthCatalogClient.getInstalled("resourcepack", gameDir).get(0).enabled());

        ModrinthCatalogClient.deleteLocalItem(ModrinthCatalogClient.getInstalled("resourcepack", gameDir).get(0));
        assertEquals(List.of(), ModrinthCatalogClient.getInstalled("resourcepack", gameDir));
        // After the delete no resource pack remains, and the mod listing, which this test never
        // wrote to, is empty as well.
        assertEquals(List.of(), ModrinthCatalogClient.getInstalled("mod", gameDir));
    }

    @Test
    void searchWithoutServerThrows() throws Exception {
        int freePort;
        // Port 0 makes the system pick a free port; the socket is closed right away, so nothing
        // listens there when the search runs.
        try (ServerSocket socket = new ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        System.setProperty(ModrinthCatalogClient.API_PROPERTY, "http://127.0.0.1:" + freePort);
        try {
            assertThrows(IOException.class, () -> ModrinthCatalogClient.search("", "mod", "downloads", 0, 20));
        } finally {
            System.setProperty(ModrinthCatalogClient.API_PROPERTY, ModrinthStandIn.base());
        }
    }
}
