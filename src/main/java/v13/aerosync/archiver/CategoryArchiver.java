/*
 * Defines how one category of files from the game directory is written into an open zip stream,
 * identified by a prefix and given a shared password.
 */
package v13.aerosync.archiver;

import java.io.IOException;
import java.nio.file.Path;
import java.util.zip.ZipOutputStream;

public interface CategoryArchiver {

    String getCategoryPrefix();

    void pack(ZipOutputStream output, Path gameDirectory, String sharedPassword) throws IOException;

}
