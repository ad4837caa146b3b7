package v04.aerosync.archiver;

import java.io.IOException;
import java.nio.file.Path;
import java.util.zip.ZipOutputStream;

/**
 * Packs one category of game files into a shared zip, with entries placed under the given relative
 * prefix.
 */
public interface CategoryArchiver {
    String getCategoryPrefix();

    void pack(ZipOutputStream zip, Path gameDir, String relativePrefix) throws IOException;
}
