package v13.aerosync.network;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.List;
import java.util.zip.ZipOutputStream;

import v13.aerosync.archiver.CategoryArchiver;
import v13.aerosync.archiver.WorldArchiver;
import v13.aerosync.feature.ModSyncBridge;

/**
 * Sends a world and the mod list to one receiver: a pack run makes one password for the package,
 * then the transport serves it until the receiver has taken it.
 */
public final class AeroSender {
    /**
     * Leaves out I, O, 0 and 1, which are easy to confuse when read aloud. With 32 symbols and 10
     * characters there are 32^10 = 2^50 passwords.
     */
    private static final String PASSWORD_ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private AeroSender() {}

    /** Receives the progress of a transfer, on the transfer's own thread. */
    public interface ProgressListener {
        void onStatusChange(AeroMessage message);

        /** The sender is waiting: the receiver needs this address and password. */
        void onAddressReady(String address, String password);

        /** The transfer is over, successfully or not; {@code message} says how. */
        void onFinished(boolean success, AeroMessage message);
    }

    /** Packs and sends the world in the background. */
    public static void send(Path gameDirectory, String levelId, ProgressListener listener) {
        // The caller returns at once. Every listener callback for this transfer runs on this
        // thread.
        Thread thread = new Thread(() -> {
            Path packageFile = null;
            try {
                listener.onStatusChange(AeroMessage.of("aerosync.status.packing"));
                String password = newPassword();
                packageFile = Files.createTempFile("aerosync-send", ".zip");
                pack(packageFile, gameDirectory, password, List.of(new WorldArchiver(levelId)));
                // The finally block deletes the package as soon as this call returns, so the
                // transport must be done reading it by then.
                AeroIrohTransport.startSender(packageFile, password, listener);
            } catch (Exception e) {
                // String.valueOf turns a null exception message into the text "null" instead of
                // failing here.
                listener.onFinished(false, AeroMessage.of("aerosync.status.error", String.valueOf(e.getMessage())));
            } finally {
                if (packageFile != null) {
                    // The delete result is ignored, so a leftover temp file never turns a finished
                    // transfer into an error.
                    packageFile.toFile().delete();
                }
            }
        }, "AeroSync sender");
        // A daemon thread, so an unfinished transfer does not keep the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    /** One pack run: every archiver gets the same password, then the mod manifest is added. */
    static void pack(Path packageFile, Path gameDirectory, String password, List<CategoryArchiver> archivers)
            throws IOException {
        // Resources close in reverse order. The zip stream writes its central directory before the
        // file stream closes.
        try (OutputStream file = Files.newOutputStream(packageFile); ZipOutputStream output = new ZipOutputStream(file)) {
            for (CategoryArchiver archiver : archivers) {
                archiver.pack(output, gameDirectory, password);
            }
            // The manifest is always the last entry, after every archiver's entries.
            ModSyncBridge.packManifest(output, gameDirectory);
        }
    }

    static String newPassword() {
        SecureRandom random = new SecureRandom();
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            password.append(PASSWORD_ALPHABET.charAt(random.nextInt(PASSWORD_ALPHABET.length())));
        }
        return password.toString();
    }
}
