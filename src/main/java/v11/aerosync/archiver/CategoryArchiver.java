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
     * using {@code sharedPassword}, the pack run's one password.
     */
    void pack(ZipOutputStream output, Path gameDir, String sharedPassword) throws IOException;
}
