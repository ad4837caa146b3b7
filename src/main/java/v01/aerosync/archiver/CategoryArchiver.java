/*
 * Declares a component that has a category prefix and writes into an open zip stream, given a game
 * directory and shared password.
 */
package v01.aerosync.archiver;

import java.io.IOException;
import java.nio.file.Path;
import java.util.zip.ZipOutputStream;

public interface CategoryArchiver {
    String getCategoryPrefix();
    void pack(ZipOutputStream zos, Path gameDir, String sharedPassword) throws IOException;
}
