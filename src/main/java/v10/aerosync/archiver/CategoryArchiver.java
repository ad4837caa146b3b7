package v10.aerosync.archiver;

import java.io.IOException;
import java.nio.file.Path;
import java.util.zip.ZipOutputStream;

/**
 * Packs the files of one transfer category into a ZIP stream.
 */
public interface CategoryArchiver {

    /** Top-level transfer prefix handled by this archiver. */
    String getCategoryPrefix();

    /**
     * Writes the entries for this category into the caller's open stream; the stream is left open
     * for further categories.
     */
    void pack(ZipOutputStream output, Path gameDir, String sharedPassword) throws IOException;
}
