package v07.aerosync.archiver;

import java.io.IOException;
import java.nio.file.Path;
import java.util.zip.ZipOutputStream;

/**
 * Contract for writing one category of game files into a shared zip.
 */
public interface CategoryArchiver {
    String getCategoryPrefix();
    
    void pack(ZipOutputStream outputZip, Path gameDir, String sharedPassword) throws IOException;
}
