package v05.aerosync.archiver;

import java.io.IOException;
import java.nio.file.Path;
import java.util.zip.ZipOutputStream;

/**
 * Packs one category of files into an open zip stream.
 */
public interface CategoryArchiver {
    String getCategoryPrefix();
    void pack(ZipOutputStream zos, Path gameDir, String sharedPassword) throws IOException;
}
