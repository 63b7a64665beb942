/*
 * Checks ImageProcessor.normalize on images drawn in memory: encode makes seeded noise or a
 * gradient in a chosen format, format reads back the type of the output, and refusal expects an
 * IOException whose message ends in a period. Each test changes static QuaveDorConfig settings,
 * which restoreConfig hands to Host.resetConfig after every test.
 */
package com.quavedor.server;

import static org.junit.jupiter.api.Assertions.*;

import com.quavedor.Host;
import com.quavedor.config.QuaveDorConfig;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ImageProcessorTest {
    /**
     * Runs after each test because the config values set below are static and shared between
     * tests.
     */
    @AfterEach
    void restoreConfig() {
        Host.resetConfig();
    }

    /** A random image is hard to compress; otherwise a red gradient across a blue tint. */
    static byte[] encode(int width, int height, int type, String format, boolean random) throws IOException {
        BufferedImage image = new BufferedImage(width, height, type);
        // Seeded with the width, so the same size always gives the same noise.
        Random pixels = new Random(width);
        for (int y = 0; y < height; y++) {
            // The shift binds after the division, so red is x * 255 / width over a fixed blue of
            // 0x40; at x = 30 of 40, red is 191.
            for (int x = 0; x < width; x++) image.setRGB(x, y, random ? pixels.nextInt() : 0xFF000040 | x * 255 / width << 16);
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        assertTrue(ImageIO.write(image, format, output));
        return output.toByteArray();
    }

    static String format(byte[] bytes) throws IOException {
        // Takes the first reader ImageIO finds for the bytes, and next throws if none matches.
        ImageReader reader = ImageIO.getImageReaders(ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))).next();
        return reader.getFormatName().toLowerCase();
    }

    static String refusal(byte[] upload) {
        IOException refused = assertThrows(IOException.class, () -> ImageProcessor.normalize(upload));
        assertTrue(refused.getMessage().endsWith("."), refused.getMessage());
        return refused.getMessage();
    }

    @Test
    void jpegAndPngBecomePngScaledDownWithoutStretching() throws IOException {
        QuaveDorConfig.MAX_IMAGE_DIMENSION.set(256);
        byte[] jpeg = encode(600, 300, BufferedImage.TYPE_INT_RGB, "jpg", false);
        byte[] normalized = ImageProcessor.normalize(jpeg);
        assertEquals("png", format(normalized));
        BufferedImage scaled = ImageIO.read(new ByteArrayInputStream(normalized));
        // Fitting 600 x 300 into 256 keeps the 2:1 ratio, so the height is 300 * 256 / 600 = 128.
        assertEquals(256, scaled.getWidth());
        assertEquals(128, scaled.getHeight());

        BufferedImage small = ImageIO.read(new ByteArrayInputStream(ImageProcessor.normalize(encode(40, 90, BufferedImage.TYPE_INT_ARGB, "png", false))));
        assertEquals(40, small.getWidth(), "smaller images are not enlarged");
        assertEquals(90, small.getHeight());
        int color = small.getRGB(30, 5);
        // At x = 30 of 40, red is 191 and blue is 64, so the two differ unless the image was made
        // grey.
        assertNotEquals(color & 0xFF, color >> 16 & 0xFF, "color is kept by default");
    }

    @Test
    void blackAndWhiteSettingTurnsEveryPixelGrey() throws IOException {
        QuaveDorConfig.FORCE_BLACK_AND_WHITE_IMAGES.set(true);
        BufferedImage grey = ImageIO.read(new ByteArrayInputStream(ImageProcessor.normalize(encode(64, 64, BufferedImage.TYPE_INT_RGB, "png", true))));
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                int argb = grey.getRGB(x, y);
                // Noise starts every pixel with unequal channels, so equal red, green and blue can
                // only come from the conversion.
                assertEquals(argb & 0xFF, argb >> 8 & 0xFF);
                assertEquals(argb & 0xFF, argb >> 16 & 0xFF);
            }
        }
    }

    @Test
    void uploadsOverTheLimitsAreRefusedWithAReadableReason() throws IOException {
        QuaveDorConfig.MAX_IMAGE_SIZE_KB.set(16);
        byte[] noisy = encode(100, 100, BufferedImage.TYPE_INT_RGB, "png", true);
        // 100 x 100 random RGB pixels are 30000 raw bytes that barely compress, above the
        // 16384-byte limit.
        assertTrue(noisy.length > 16 * 1024);
        assertTrue(refusal(noisy).contains("16 KB"));

        // A one-bit PNG fits the limit, but the stored 32-bit PNG would not.
        byte[] oneBit = encode(300, 300, BufferedImage.TYPE_BYTE_BINARY, "png", true);
        // 90000 one-bit pixels take at most 11250 bytes raw.
        assertTrue(oneBit.length <= 16 * 1024);
        assertTrue(refusal(oneBit).contains("once converted to PNG"));

        // 600 x 600 compresses to little, but holds more pixels than allowed.
        QuaveDorConfig.MAX_IMAGE_PIXEL_COUNT.set(512 * 512);
        byte[] wide = encode(600, 600, BufferedImage.TYPE_INT_RGB, "png", false);
        assertTrue(wide.length <= 16 * 1024);
        assertTrue(refusal(wide).contains(String.valueOf(600 * 600)));

        // A BMP decodes fine yet is refused for its format, with the same message as bytes that
        // are no image at all.
        assertEquals("Only PNG and JPEG images can be uploaded.", refusal(encode(10, 10, BufferedImage.TYPE_INT_RGB, "bmp", false)));
        assertEquals("Only PNG and JPEG images can be uploaded.", refusal("not an image".getBytes()));
        byte[] cut = encode(64, 64, BufferedImage.TYPE_INT_RGB, "png", true);
        // Half a PNG keeps its signature but loses its data, which the test expects to be reported
        // as damaged.
        assertTrue(refusal(java.util.Arrays.copyOf(cut, cut.length / 2)).contains("damaged"));
    }
}
