/*
 * Checks ModSyncBridge's manifest round trip. packManifest writes one zip entry listing the
 * sender's jars, and installManifest fetches the listed files into another game directory and
 * returns counts. Jars in stubs/modrinth/data/files are copied in as the sender's mods and
 * compared with the installed files. Unfetchable or mismatching entries are reported by name in
 * the result, while unparseable manifests throw IOException.
 */
package v13.aerosync.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import v13.aerosync.modrinth.ModrinthStandIn;

@ExtendWith(ModrinthStandIn.class)
class ModSyncBridgeTest {
    private static final Path SERVED = Path.of("stubs/modrinth/data/files");
    @Test
    void packedManifestInstallsTheKnownModsElsewhere(@TempDir Path sender, @TempDir Path empty, @TempDir Path partial) throws Exception {
        assertTrue(ModSyncBridge.isAvailable());
        Files.createDirectories(sender.resolve("mods"));
        Files.copy(SERVED.resolve("swift-chunks-1.0.0.jar"), sender.resolve("mods/swift-chunks-1.0.0.jar"));
        Files.copy(SERVED.resolve("quiet-mobs-1.1.0.jar"), sender.resolve("mods/quiet-mobs-1.1.0.jar"));
        // This jar's contents match no served file, and the two-element manifest below shows that
        // it is left out.
        Files.writeString(sender.resolve("mods/own-build.jar"), "not on Modrinth");

        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream output = new ZipOutputStream(zip)) {
            ModSyncBridge.packManifest(output, sender);
        }
        String manifest;
        try (ZipInputStream input = new ZipInputStream(new ByteArrayInputStream(zip.toByteArray()))) {
            // packManifest writes its manifest as the first entry, named MANIFEST_ENTRY.
            assertEquals(ModSyncBridge.MANIFEST_ENTRY, input.getNextEntry().getName());
            manifest = new String(input.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertEquals(2, JsonParser.parseString(manifest).getAsJsonArray().size());

        // In an empty directory both listed mods install, giving InstallResult(2, 0, empty list),
        // and the written jar's contents equal the served file.
        assertEquals(new ModSyncBridge.InstallResult(2, 0, List.of()), ModSyncBridge.installManifest(manifest, empty));
        assertEquals(Files.readString(SERVED.resolve("quiet-mobs-1.1.0.jar")), Files.readString(empty.resolve("mods/quiet-mobs-1.1.0.jar")));

        Files.createDirectories(partial.resolve("mods"));
        Files.copy(SERVED.resolve("swift-chunks-1.0.0.jar"), partial.resolve("mods/swift-chunks-1.0.0.jar"));
        // With swift-chunks already present, the same manifest gives (1, 1, empty list): one jar
        // installed and one counted by the second field.
        assertEquals(new ModSyncBridge.InstallResult(1, 1, List.of()), ModSyncBridge.installManifest(manifest, partial));
    }

    @Test
    void unavailableOrMalformedEntriesAreReported(@TempDir Path gameDir) throws Exception {
        String base = ModrinthStandIn.base() + "/files/";
        String manifest = "[{\"filename\":\"gone.jar\",\"url\":\"" + base + "gone.jar\",\"sha512\":\"00\"},"
                + "{\"filename\":\"cave-echo-1.0.0.jar\",\"url\":\"" + base + "cave-echo-1.0.0.jar\",\"sha512\":\"00\"}]";
        // The first is not served; the second is served but its hash doesn't match the listed one.
        assertEquals(new ModSyncBridge.InstallResult(0, 0, List.of("gone.jar", "cave-echo-1.0.0.jar")),
                ModSyncBridge.installManifest(manifest, gameDir));
        // Failed entries leave nothing behind in mods, although the directory itself must exist
        // for Files.list to succeed.
        assertEquals(List.of(), Files.list(gameDir.resolve("mods")).toList());

        // Text that is not JSON, and an entry with only a url, both raise IOException instead of
        // returning an InstallResult.
        assertThrows(IOException.class, () -> ModSyncBridge.installManifest("{not json", gameDir));
        assertThrows(IOException.class, () -> ModSyncBridge.installManifest("[{\"url\":\"x\"}]", gameDir));
    }
}
