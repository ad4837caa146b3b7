/*
 * Builds and applies a mod manifest stored as one JSON-array entry in a zip. packManifest hashes
 * each jar in mods with SHA-512, asks the API in one POST which of those hashes it knows, and
 * lists project, version, local file name, download URL and hash for each match; jars it does not
 * know are left out. installManifest parses the whole array first, then downloads each listed file
 * that mods lacks and keeps it only when its SHA-512 matches, counting installed, skipped and
 * missing files.
 */
package v13.aerosync.modrinth;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import v13.aerosync.feature.ModSyncBridge;

/**
 * The mod manifest behind {@link ModSyncBridge}: the sender lists the mods Modrinth knows, by file
 * hash, and the receiver downloads the ones it lacks.
 */
public final class ModrinthIntegration {
    /**
     * The same name serves as the API's algorithm value, the key in a file's hashes and the hash
     * field of manifest entries.
     */
    private static final String HASH_ALGORITHM = "sha512";

    private ModrinthIntegration() {}

    public static void packManifest(ZipOutputStream output, Path gameDirectory)
            throws IOException, InterruptedException {
        // Keyed by hash and filled in sorted name order; two jars with the same contents share one
        // key, and the later path replaces the earlier.
        Map<String, Path> jarsByHash = new LinkedHashMap<>();
        Path mods = gameDirectory.resolve("mods");
        if (Files.isDirectory(mods)) {
            try (Stream<Path> files = Files.list(mods)) {
                for (Path jar : files.filter(path -> path.getFileName().toString().endsWith(".jar")).sorted().toList()) {
                    jarsByHash.put(sha512(jar), jar);
                }
            }
        }

        JsonArray manifest = new JsonArray();
        // With no jars the API is not called and the manifest stays an empty array.
        if (!jarsByHash.isEmpty()) {
            JsonObject request = new JsonObject();
            JsonArray hashes = new JsonArray();
            jarsByHash.keySet().forEach(hashes::add);
            request.add("hashes", hashes);
            request.addProperty("algorithm", HASH_ALGORITHM);
            // The answer is an object keyed by the requested hashes; hashes the API does not know
            // are absent from it.
            JsonObject known = JsonParser.parseString(ModrinthCatalogClient.post(
                    ModrinthCatalogClient.apiBase() + "/v2/version_files", request.toString())).getAsJsonObject();
            for (String hash : jarsByHash.keySet()) {
                if (!known.has(hash)) {
                    continue;
                }
                JsonObject version = known.getAsJsonObject(hash);
                // A version can hold several files; only the one whose sha512 equals the local
                // hash is listed, so its URL points to a file with that hash.
                for (JsonElement element : version.getAsJsonArray("files")) {
                    JsonObject file = element.getAsJsonObject();
                    if (hash.equals(ModrinthCatalogClient.string(file.getAsJsonObject("hashes"), HASH_ALGORITHM))) {
                        JsonObject mod = new JsonObject();
                        mod.addProperty("project_id", ModrinthCatalogClient.string(version, "project_id"));
                        mod.addProperty("version_id", ModrinthCatalogClient.string(version, "id"));
                        // The local file name is recorded, not the remote one, so the receiver
                        // installs under the sender's name.
                        mod.addProperty("filename", jarsByHash.get(hash).getFileName().toString());
                        mod.addProperty("url", ModrinthCatalogClient.string(file, "url"));
                        mod.addProperty(HASH_ALGORITHM, hash);
                        manifest.add(mod);
                        break;
                    }
                }
            }
        }

        // Written even when the manifest is empty, so every package built here holds this entry.
        output.putNextEntry(new ZipEntry(ModSyncBridge.MANIFEST_ENTRY));
        output.write(manifest.toString().getBytes(StandardCharsets.UTF_8));
        output.closeEntry();
    }

    public static ModSyncBridge.InstallResult installManifest(String payload, Path gameDirectory)
            throws IOException, InterruptedException {
        List<ListedMod> mods = new ArrayList<>();
        try {
            // The whole array is parsed before any download, so a malformed manifest fails as an
            // IOException with no mod written.
            for (JsonElement element : JsonParser.parseString(payload).getAsJsonArray()) {
                JsonObject mod = element.getAsJsonObject();
                // Only the last path part of filename is kept, so a/b/x.jar becomes x.jar; a
                // missing url or hash becomes an empty string.
                mods.add(new ListedMod(Path.of(mod.get("filename").getAsString()).getFileName().toString(),
                        ModrinthCatalogClient.string(mod, "url"), ModrinthCatalogClient.string(mod, HASH_ALGORITHM)));
            }
        } catch (RuntimeException e) {
            throw new IOException("Malformed mod manifest", e);
        }

        Path modsDir = gameDirectory.resolve("mods");
        Files.createDirectories(modsDir);
        int installed = 0;
        int skipped = 0;
        List<String> missing = new ArrayList<>();
        for (ListedMod mod : mods) {
            Path target = modsDir.resolve(mod.filename());
            // A file of that name counts as skipped, whatever its contents.
            if (Files.exists(target)) {
                skipped++;
                continue;
            }
            try {
                ModrinthCatalogClient.download(mod.url(), target);
                // On a mismatch the download is deleted and listed as missing; an empty listed
                // hash never equals a 128-digit hex digest.
                if (!sha512(target).equals(mod.hash())) {
                    Files.delete(target);
                    missing.add(mod.filename());
                    continue;
                }
                installed++;
            } catch (IOException | IllegalArgumentException e) {
                missing.add(mod.filename());
            }
        }
        return new ModSyncBridge.InstallResult(installed, skipped, missing);
    }

    private record ListedMod(String filename, String url, String hash) {}

    private static String sha512(Path file) throws IOException {
        try {
            // Reads the whole file into memory and returns 128 lowercase hex digits, the same form
            // the manifest stores.
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-512").digest(Files.readAllBytes(file)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
