// Stand-in for Minecraft's resource pack manager (a name of this stand-in's choosing): the packs found in the resourcepacks folder.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

public class class_90012 {
    private final Path folder;
    private List<String> packs = List.of();

    class_90012(Path folder) {
        this.folder = folder;
    }

    /** Looks for packs anew: the files and folders in the resourcepacks folder (none when it is absent). */
    public void method_14445() {
        if (!Files.isDirectory(this.folder)) {
            this.packs = List.of();
            return;
        }
        try (Stream<Path> files = Files.list(this.folder)) {
            this.packs = files.map(p -> p.getFileName().toString()).sorted().toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
