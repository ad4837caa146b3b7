package v09.aerosync.archiver;

import java.io.IOException;
import java.nio.file.Path;
import java.util.zip.ZipOutputStream;

/**
 * Contract implemented by every per-category archiver.
 * <p>
 * Implementations pack one slice of game data into the shared ZIP stream.
 */
public interface CategoryArchiver {

  /**
   * Returns the ZIP entry prefix owned by this archiver.
   *
   * @return prefix such as 'config/' or 'saves/'
   */
  String getCategoryPrefix();

  /**
   * Packs this category into the supplied ZIP output stream.
   *
   * @param zipOut the shared session ZIP
   * @param gameDir Minecraft game directory
   * @param sharedPassword password shared by every archiver in the pack run
   * @throws IOException if a source file cannot be read or a ZIP entry cannot
   *     be written
   */
  void pack(ZipOutputStream zipOut, Path gameDir, String sharedPassword) throws IOException;
}
