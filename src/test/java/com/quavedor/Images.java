/*
 * Builds a PNG of the given size in memory with ImageIO and returns its bytes; an encoding failure
 * is rethrown as an unchecked exception.
 */
package com.quavedor;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/** Images made in the test, never stored. */
public final class Images {
    public static byte[] png(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // Only the top row is painted with one fixed colour; every other pixel keeps the zero
        // default of a new `TYPE_INT_RGB` image.
        for (int x = 0; x < width; x++) image.setRGB(x, 0, 0xff3366);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return out.toByteArray();
    }

    private Images() {}
}
