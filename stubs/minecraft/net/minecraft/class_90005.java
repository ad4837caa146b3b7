// Stand-in for Minecraft's texture manager (a name of this stand-in's choosing): images registered by id, none drawn.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class class_90005 {
    private final Map<class_2960, BufferedImage> textures = new ConcurrentHashMap<>();

    /** Registers the image file's contents (PNG) as the texture of the id; fails when they are no image. */
    public void method_90007(class_2960 id, byte[] image) throws IOException {
        BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(image));
        if (decoded == null) {
            throw new IOException("not an image: " + id);
        }
        this.textures.put(id, decoded);
    }
}
