package v11.aerosync.archiver;

import java.io.IOException;
import java.nio.file.Path;
import java.util.zip.ZipOutputStream;

/**
 * Packs the files of one category into a sync archive.
 */
public interface CategoryArchiver {

    /**
     * Returns the prefix that identifies this category's entries within the archive.
     */
    String getCategoryPrefix();

    /**
     * Writes the category's files found under {@code gameDir} into {@code output},
     * using {@code filePrefix} for the entry names.
     */
    void pack(ZipOutputStream output, Path gameDir, String filePrefix) throws IOException;
}
