// Stand-in for Minecraft 1.20.1's NativeImage; not part of the mod. It decodes with ImageIO.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class class_1011 implements AutoCloseable {
    private final BufferedImage image;

    public class_1011(int width, int height, boolean useStb) {
        this(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
    }

    private class_1011(BufferedImage image) {
        this.image = image;
    }

    public static class_1011 method_49277(byte[] bytes) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        if (image == null) throw new IOException("Not an image");
        return new class_1011(image);
    }

    public int method_4307() {
        return image.getWidth();
    }

    public int method_4323() {
        return image.getHeight();
    }

    public int method_4315(int x, int y) {
        return image.getRGB(x, y);
    }

    public void method_4305(int x, int y, int color) {
        image.setRGB(x, y, color);
    }

    /**
     * This stub frees nothing on close, unlike Minecraft's NativeImage, whose close releases its
     * native pixel memory.
     */
    public void close() {}
}
