/*
 * Packs one world folder into zip entries under world/<levelId>/ and unpacks such entries into a
 * new saves folder. Each entry holds a 16-byte salt, a 12-byte GCM IV, then the ciphertext with
 * its 128-bit tag. pack draws one salt, and so derives one PBKDF2 key, per run, with a new IV for
 * every file. unpack reads the salt back from each entry and caches derived keys by salt, so a
 * package from one pack run needs one derivation.
 */
package v13.aerosync.archiver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Packs one world of the game's saves folder. Each file is sealed with AES-GCM under a key derived
 * from the pack run's shared password, so only a receiver who has the password can unpack it.
 */
public final class WorldArchiver implements CategoryArchiver {
    public static final String PREFIX = "world/";
    private static final int SALT_LENGTH = 16;
    private static final int IV_LENGTH = 12;

    private final String levelId;

    public WorldArchiver(String levelId) {
        this.levelId = levelId;
    }

    @Override
    public String getCategoryPrefix() {
        return PREFIX;
    }

    @Override
    public void pack(ZipOutputStream output, Path gameDirectory, String sharedPassword) throws IOException {
        Path world = gameDirectory.resolve("saves").resolve(this.levelId);
        SecureRandom random = new SecureRandom();
        byte[] salt = new byte[SALT_LENGTH];
        random.nextBytes(salt);
        // Derived once and reused for every file of this run; each file still gets its own random
        // IV below.
        SecretKey key = deriveKey(sharedPassword, salt);
        List<Path> files;
        try (Stream<Path> walk = Files.walk(world)) {
            // Sorted so entries come out in stable path order; toList collects the walk before the
            // stream closes.
            files = walk.filter(Files::isRegularFile).sorted().toList();
        }
        for (Path file : files) {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            byte[] sealed;
            try {
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                // GCM with a 128-bit tag; under this one key an IV must not repeat, which is why a
                // new one is drawn per file.
                cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
                sealed = cipher.doFinal(Files.readAllBytes(file));
            } catch (GeneralSecurityException e) {
                throw new IOException("Could not seal " + file, e);
            }
            // Zip names use forward slashes, so Windows separators are swapped: region\r.0.0.mca
            // in MyWorld becomes world/MyWorld/region/r.0.0.mca.
            String relative = world.relativize(file).toString().replace('\\', '/');
            output.putNextEntry(new ZipEntry(PREFIX + this.levelId + "/" + relative));
            // This order is the layout unpack reads: salt at offset 0, IV at 16, ciphertext from
            // 28.
            output.write(salt);
            output.write(iv);
            output.write(sealed);
            output.closeEntry();
        }
    }

    /**
     * Unpacks the world entries of a package into a new folder under {@code savesDirectory} and
     * returns that folder. A wrong password fails with {@link javax.crypto.AEADBadTagException} at
     * the first entry, before any file is written.
     */
    public static Path unpack(ZipFile zip, Path savesDirectory, String password)
            throws IOException, GeneralSecurityException {
        // Keyed by ByteBuffer because arrays compare by identity, while ByteBuffer equality
        // compares the remaining bytes.
        Map<ByteBuffer, SecretKey> keys = new HashMap<>();
        Path target = null;
        for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
            ZipEntry entry = entries.nextElement();
            // Entries of other categories in the same package are skipped.
            if (entry.isDirectory() || !entry.getName().startsWith(PREFIX)) {
                continue;
            }
            byte[] data;
            try (InputStream input = zip.getInputStream(entry)) {
                data = input.readAllBytes();
            }
            byte[] salt = Arrays.copyOf(data, SALT_LENGTH);
            SecretKey key = keys.get(ByteBuffer.wrap(salt));
            if (key == null) {
                key = deriveKey(password, salt);
                keys.put(ByteBuffer.wrap(salt), key);
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The IV is read in place from bytes 16 to 27; doFinal decrypts the rest and checks
            // the tag before returning any plaintext.
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, SALT_LENGTH, IV_LENGTH));
            int offset = SALT_LENGTH + IV_LENGTH;
            byte[] content = cipher.doFinal(data, offset, data.length - offset);

            // For world/MyWorld/level.dat, name is MyWorld/level.dat and levelId is MyWorld.
            String name = entry.getName().substring(PREFIX.length());
            String levelId = name.substring(0, name.indexOf('/'));
            // The folder is chosen from the first world entry only; later entries are placed under
            // it whatever level id they carry.
            if (target == null) {
                // A world of the same name is kept; the new one gets the first free " (n)" name.
                target = savesDirectory.resolve(levelId);
                // With MyWorld and MyWorld (1) both present, the loop stops at MyWorld (2).
                for (int n = 1; Files.exists(target); n++) {
                    target = savesDirectory.resolve(levelId + " (" + n + ")");
                }
            }
            // Drops the level id and its slash, giving the file's path relative to the world
            // folder.
            Path path = target.resolve(name.substring(levelId.length() + 1));
            Files.createDirectories(path.getParent());
            Files.write(path, content);
        }
        // No world entry at all, for example a package that holds only other categories.
        if (target == null) {
            throw new IOException("The package holds no world");
        }
        return target;
    }

    /**
     * PBKDF2 with HMAC-SHA256, 65536 iterations and a 256-bit output used as an AES key; pack and
     * unpack both call this, so one password and salt always yield the same key.
     */
    private static SecretKey deriveKey(String password, byte[] salt) throws IOException {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 65536, 256);
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            return new SecretKeySpec(key, "AES");
        } catch (GeneralSecurityException e) {
            throw new IOException("Could not derive the package key", e);
        }
    }
}
