package v06.aerosync.archiver;

import java.io.IOException;
import java.nio.file.Path;
import java.util.zip.ZipOutputStream;

/**
 * Contract for pluggable archive contributors.
 */
public interface CategoryArchiver {

	String getCategoryPrefix();

	/**
	 * Writes this category's files into the open stream.
	 */
	void pack(ZipOutputStream stream, Path gameDirectory, String sharedPassword) throws IOException;

}
