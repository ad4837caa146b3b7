package v12.aerosync.archiver;

import java.io.IOException;
import java.nio.file.Path;
import java.util.zip.ZipOutputStream;

/**
 * Implementations contribute one category's content to a shared ZIP; the prefix returned by
 * getCategoryPrefix groups its entries.
 */
public interface CategoryArchiver {

    String getCategoryPrefix();

    /**
     * Archive all content for this category into the given ZipOutputStream.
     *
     * @param zos      The output stream to write into
     * @param gameDir  The game directory (for resolving relative paths)
     * @param sharedPassword The password shared by every archiver in the pack run
     */
    void pack(ZipOutputStream zos, Path gameDir, String sharedPassword) throws IOException;
}
