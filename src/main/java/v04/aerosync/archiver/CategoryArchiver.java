package v04.aerosync.archiver;

import java.io.IOException;
import java.nio.file.Path;
import java.util.zip.ZipOutputStream;

/**
 * Packs one category of game files into a shared zip.
 */
public interface CategoryArchiver {
    String getCategoryPrefix();

    void pack(ZipOutputStream zip, Path gameDir, String sharedPassword) throws IOException;
}
