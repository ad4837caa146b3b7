package v02.aerosync.archiver;

import java.io.IOException;
import java.nio.file.Path;
import java.util.zip.ZipOutputStream;

/**
 * Contribuição de uma categoria ao ZIP.
 */
public interface CategoryArchiver {

    String getCategoryPrefix();

    /**
     * Adiciona os ficheiros da categoria ao ZIP.
     */
    void pack(ZipOutputStream zos, Path gameDir, String sharedPassword) throws IOException;
}
