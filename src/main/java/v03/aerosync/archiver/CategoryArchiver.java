package v03.aerosync.archiver;

import java.io.IOException;
import java.nio.file.Path;
import java.util.zip.ZipOutputStream;

/**
 * Strategy interface: each implementation knows how to pack one category of game data.
 */
public interface CategoryArchiver {

    /** ZIP entry prefix for this category. */
    String getCategoryPrefix();

    /**
     * Writes this category's files/folders relative to {@code gameDir} into the ZIP.
     * Each implementation throws {@link IOException} on I/O errors; callers must handle.
     */
    void pack(ZipOutputStream zos, Path gameDir, String sharedPassword) throws IOException;
}
