// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

/** An RGBA image in memory; pixels are ints 0xAABBGGRR (red in the low byte), read from and written to PNG. */
public class NativeImage implements AutoCloseable {
    private final int width, height;
    private int[] pixels;

    public NativeImage(int width, int height, boolean zeroed) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("bad image size " + width + "x" + height);
        this.width = width;
        this.height = height;
        // zeroed is ignored: pixels always start at 0, where the game's image leaves its memory
        // uninitialised for false.
        this.pixels = new int[width * height];
    }

    public static NativeImage m_85058_(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("not a readable image");
        NativeImage out = new NativeImage(img.getWidth(), img.getHeight(), false);
        for (int y = 0; y < out.height; y++)
            for (int x = 0; x < out.width; x++) out.pixels[y * out.width + x] = swap(img.getRGB(x, y));
        return out;
    }

    /** ARGB and ABGR differ by swapping the red and blue bytes, both ways. */
    private static int swap(int c) { return c & 0xFF00FF00 | (c >> 16 & 255) | (c & 255) << 16; }

    public int m_84982_() { return width; }

    public int m_85084_() { return height; }

    private int index(int x, int y) {
        if (pixels == null) throw new IllegalStateException("image is closed");
        if (x < 0 || y < 0 || x >= width || y >= height)
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside " + width + "x" + height);
        return y * width + x;
    }

    public int m_84985_(int x, int y) { return pixels[index(x, y)]; }

    public void m_84988_(int x, int y, int abgr) { pixels[index(x, y)] = abgr; }

    @Override public void close() { pixels = null; }
}
