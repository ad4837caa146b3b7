/*
 * Wraps HTTP calls to the Modrinth v2 API and the local content folders. All requests share one
 * HttpClient, get a 30-second timeout and a fixed User-Agent from request, and pass through check,
 * which turns any status other than 200 into an IOException. JSON text fields are read through
 * string, so absent or null values become empty strings. Local files live in mods, resourcepacks
 * or shaderpacks as folderFor picks, and are switched off by renaming them with the disabled
 * suffix.
 */
package v13.aerosync.modrinth;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Searches and downloads Modrinth projects through its public API v2, and manages the files of
 * one content category in the game directory.
 */
public final class ModrinthCatalogClient {
    /** System property holding the API's base address; the public API when unset. */
    public static final String API_PROPERTY = "aerosync.modrinth.api";
    private static final String DEFAULT_API = "https://api.modrinth.com";
    /** Suffix that marks a file as switched off; the game skips such files. */
    private static final String DISABLED_SUFFIX = ".disabled";

    /**
     * Shared by every request; Redirect.NORMAL follows redirects except from HTTPS to HTTP.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();

    private ModrinthCatalogClient() {}

    public record ProjectItem(String id, String slug, String title, String description, String author,
            long downloads, String iconUrl, String projectType) {}

    public record SearchResult(List<ProjectItem> items, int totalHits) {}

    /** A file in a category's folder; {@code filename} is its name without the disabled suffix. */
    public record LocalItem(String filename, boolean enabled, Path path) {}

    /**
     * Read on each call, so setting the property at runtime changes where later requests go.
     */
    static String apiBase() {
        return System.getProperty(API_PROPERTY, DEFAULT_API);
    }

    public static SearchResult search(String query, String category, String sort, int offset, int limit)
            throws IOException, InterruptedException {
        // Limits hits to one project type; category mod gives [["project_type:mod"]], encoded into
        // the URL below.
        String facets = "[[\"project_type:" + category + "\"]]";
        // Every text part is URL-encoded; offset and limit are ints and go in as digits.
        String url = apiBase() + "/v2/search?query=" + encode(query)
                + "&facets=" + encode(facets)
                + "&index=" + encode(sort)
                + "&offset=" + offset
                + "&limit=" + limit;
        JsonObject body = JsonParser.parseString(get(url)).getAsJsonObject();
        List<ProjectItem> items = new ArrayList<>();
        // A body without a hits array or total_hits field fails here with a runtime exception from
        // Gson.
        for (JsonElement element : body.getAsJsonArray("hits")) {
            JsonObject hit = element.getAsJsonObject();
            // Missing text fields become empty strings through string, and a missing download
            // count becomes 0.
            items.add(new ProjectItem(
                    string(hit, "project_id"),
                    string(hit, "slug"),
                    string(hit, "title"),
                    string(hit, "description"),
                    string(hit, "author"),
                    hit.has("downloads") ? hit.get("downloads").getAsLong() : 0L,
                    string(hit, "icon_url"),
                    string(hit, "project_type")));
        }
        return new SearchResult(items, body.get("total_hits").getAsInt());
    }

    /**
     * Saves the primary file of the project's newest version into the folder of its type; false
     * when the project has no file to download.
     */
    public static boolean downloadProject(String projectId, String projectType, Path gameDir)
            throws IOException, InterruptedException {
        // Lists every version of the project; the newest is chosen below by publish date, not by
        // the order of the list.
        JsonArray versions = JsonParser.parseString(
                get(apiBase() + "/v2/project/" + encode(projectId) + "/version")).getAsJsonArray();
        JsonObject newest = null;
        for (JsonElement element : versions) {
            JsonObject version = element.getAsJsonObject();
            // Dates are compared as strings, which follows time order only when all stamps share
            // one fixed format such as ISO-8601; on a tie the earlier element stays, and a missing
            // date ("") never wins.
            if (newest == null || string(version, "date_published").compareTo(string(newest, "date_published")) > 0) {
                newest = version;
            }
        }
        // No versions, or a newest version without files, both end in false.
        JsonObject file = newest == null ? null : primaryFile(newest);
        if (file == null) {
            return false;
        }
        Path folder = gameDir.resolve(folderFor(projectType));
        Files.createDirectories(folder);
        // getFileName drops any folder parts in the listed filename, so a/b/x.jar is saved as
        // x.jar directly in the folder.
        download(string(file, "url"), folder.resolve(Path.of(string(file, "filename")).getFileName().toString()));
        return true;
    }

    /** The version's file marked primary, else its first file, else null. */
    static JsonObject primaryFile(JsonObject version) {
        JsonArray files = version.getAsJsonArray("files");
        if (files == null || files.isEmpty()) {
            return null;
        }
        for (JsonElement element : files) {
            JsonObject file = element.getAsJsonObject();
            // The first file with primary set to true wins, even if others follow.
            if (file.has("primary") && file.get("primary").getAsBoolean()) {
                return file;
            }
        }
        return files.get(0).getAsJsonObject();
    }

    /** Lists the files of the category's folder by name; an absent folder gives an empty list. */
    public static List<LocalItem> getInstalled(String category, Path gameDir) {
        // Uses the project-type names of folderFor, so any unknown category lists the mods folder.
        Path folder = gameDir.resolve(folderFor(category));
        List<LocalItem> items = new ArrayList<>();
        if (!Files.isDirectory(folder)) {
            return items;
        }
        try (Stream<Path> files = Files.list(folder)) {
            // Sorted by path, which within one folder is by file name; subfolders are left out.
            files.filter(Files::isRegularFile).sorted().forEach(path -> {
                String name = path.getFileName().toString();
                boolean enabled = !name.endsWith(DISABLED_SUFFIX);
                // example.jar.disabled becomes filename example.jar with enabled false;
                // example.jar stays as it is with enabled true.
                items.add(new LocalItem(enabled ? name : name.substring(0, name.length() - DISABLED_SUFFIX.length()), enabled, path));
            });
        } catch (IOException e) {
            // Rethrown unchecked because the method declares no checked exceptions.
            throw new java.io.UncheckedIOException(e);
        }
        return items;
    }

    /** Whether the type's folder holds a file, enabled or not, whose name contains the slug (any case). */
    public static boolean isProjectInstalled(String slug, String title, String projectType, Path gameDir) {
        String needle = slug.toLowerCase(Locale.ROOT);
        // Matches on the name without the suffix, so slug foo finds both foo-1.2.jar and
        // foo-1.2.jar.disabled.
        return getInstalled(projectType, gameDir).stream().anyMatch(item -> item.filename().toLowerCase(Locale.ROOT).contains(needle));
    }

    /** Renames the file to add or drop the disabled suffix. */
    public static void toggleLocalItem(LocalItem item) throws IOException {
        String name = item.path().getFileName().toString();
        // Enabled a.jar becomes a.jar.disabled, and disabled a.jar.disabled goes back to a.jar;
        // Files.move without options fails if that name is already taken.
        Path target = item.path().resolveSibling(item.enabled() ? name + DISABLED_SUFFIX : item.filename());
        Files.move(item.path(), target);
    }

    public static void deleteLocalItem(LocalItem item) throws IOException {
        // Uses the stored path, so a disabled file is removed under its suffixed name.
        Files.delete(item.path());
    }

    static String folderFor(String projectType) {
        // Any other value, mod and unknown types included, maps to mods.
        return switch (projectType) {
            case "resourcepack" -> "resourcepacks";
            case "shader" -> "shaderpacks";
            default -> "mods";
        };
    }

    /**
     * The whole body is read into memory, and check runs before it is returned.
     */
    static String get(String url) throws IOException, InterruptedException {
        HttpResponse<String> response = HTTP.send(request(url).build(), HttpResponse.BodyHandlers.ofString());
        check(response, url);
        return response.body();
    }

    /** A file such as a project's icon, whole. */
    public static byte[] getBytes(String url) throws IOException, InterruptedException {
        HttpResponse<byte[]> response = HTTP.send(request(url).build(), HttpResponse.BodyHandlers.ofByteArray());
        check(response, url);
        return response.body();
    }

    /**
     * Sends a JSON body, as the hash lookup in ModrinthIntegration does.
     */
    static String post(String url, String json) throws IOException, InterruptedException {
        HttpRequest request = request(url)
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(json))
                .build();
        HttpResponse<String> response = HTTP.send(request, HttpResponse.BodyHandlers.ofString());
        check(response, url);
        return response.body();
    }

    /** Downloads to a temporary file first, so a failed transfer leaves no partial file behind. */
    static void download(String url, Path target) throws IOException, InterruptedException {
        // mods/a.jar is fetched into mods/a.jar.part beside it, so the final move stays within one
        // folder.
        Path partial = target.resolveSibling(target.getFileName() + ".part");
        try {
            HttpResponse<Path> response = HTTP.send(request(url).build(), HttpResponse.BodyHandlers.ofFile(partial));
            check(response, url);
            // The target is replaced only after the whole body arrived with status 200.
            Files.move(partial, target, StandardCopyOption.REPLACE_EXISTING);
        } finally {
            // Runs on every path: after a successful move the part file is already gone, and after
            // a failure it removes whatever the body handler wrote.
            Files.deleteIfExists(partial);
        }
    }

    private static HttpRequest.Builder request(String url) {
        return HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofSeconds(30))
                .header("User-Agent", "AeroSync");
    }

    private static void check(HttpResponse<?> response, String url) throws IOException {
        // Only 200 passes; any other code, other 2xx codes included, throws.
        if (response.statusCode() != 200) {
            throw new IOException("Modrinth answered " + response.statusCode() + " for " + url);
        }
    }

    static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        // An absent field and a JSON null both give the empty string.
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String encode(String value) {
        // Form encoding, so a space becomes + and a quote becomes %22.
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
