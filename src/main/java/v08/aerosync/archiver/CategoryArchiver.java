package v08.aerosync.archiver;

import java.io.IOException;
import java.nio.file.Path;
import java.util.zip.ZipOutputStream;

/**
 * Packs the files of one category into a zip stream.
 */
public interface CategoryArchiver {

    /**
     * Prefix that names this category's entries inside the archive.
     */
    String getCategoryPrefix();

    /**
     * Writes this category's files from gameDir into output; the stream is left open for other
     * categories.
     */
    void pack(ZipOutputStream output, Path gameDir, String sharedPassword) throws IOException;
}
