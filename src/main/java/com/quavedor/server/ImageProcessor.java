package com.quavedor.server;

import com.quavedor.config.QuaveDorConfig;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Turns an uploaded PNG or JPEG into the PNG the server stores. Every IOException message is shown
 * to the uploading player as it stands.
 */
public final class ImageProcessor {
    public static byte[] normalize(byte[] upload) throws IOException {
        int maxKb = QuaveDorConfig.MAX_IMAGE_SIZE_KB.get();
        if (upload.length > maxKb * 1024L) {
            throw new IOException("Each image may be at most " + maxKb + " KB.");
        }
        BufferedImage decoded = decode(upload);
        int width = decoded.getWidth();
        int height = decoded.getHeight();
        // Only ever scales down, and both edges by the same factor, so nothing is stretched.
        double scale = Math.min(1.0, QuaveDorConfig.MAX_IMAGE_DIMENSION.get() / (double) Math.max(width, height));
        int targetWidth = Math.max(1, (int) Math.round(width * scale));
        int targetHeight = Math.max(1, (int) Math.round(height * scale));
        BufferedImage image = new BufferedImage(targetWidth, targetHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.drawImage(decoded, 0, 0, targetWidth, targetHeight, null);
        graphics.dispose();
        if (QuaveDorConfig.FORCE_BLACK_AND_WHITE_IMAGES.get()) toGrayscale(image);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        ImageIO.write(image, "png", output);
        // PNG can be larger than the JPEG it came from, so the stored bytes are checked as well.
        if (output.size() > maxKb * 1024L) {
            throw new IOException("This image is over " + maxKb + " KB once converted to PNG. Try a smaller or simpler image.");
        }
        return output.toByteArray();
    }

    /**
     * The pixel count comes from the header before any pixels are decoded, so an image that would
     * fill the server's memory is refused without being read.
     */
    private static BufferedImage decode(byte[] upload) throws IOException {
        ImageInputStream input = ImageIO.createImageInputStream(new ByteArrayInputStream(upload));
        Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
        if (!readers.hasNext()) throw new IOException("Only PNG and JPEG images can be uploaded.");
        ImageReader reader = readers.next();
        try {
            String format = reader.getFormatName().toLowerCase(Locale.ROOT);
            if (!format.equals("png") && !format.equals("jpeg")) throw new IOException("Only PNG and JPEG images can be uploaded.");
            reader.setInput(input, true, true);
            long pixels;
            try {
                pixels = (long) reader.getWidth(0) * reader.getHeight(0);
            } catch (IOException exception) {
                throw new IOException("This image file is damaged and could not be read.", exception);
            }
            int maxPixels = QuaveDorConfig.MAX_IMAGE_PIXEL_COUNT.get();
            if (pixels > maxPixels) {
                throw new IOException("This image has " + pixels + " pixels; the server allows at most " + maxPixels + ".");
            }
            try {
                return reader.read(0);
            } catch (IOException exception) {
                throw new IOException("This image file is damaged and could not be read.", exception);
            }
        } finally {
            reader.dispose();
            input.close();
        }
    }

    /** Keeps each pixel's transparency and replaces its color with its luminance. */
    private static void toGrayscale(BufferedImage image) {
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int argb = image.getRGB(x, y);
                int red = (argb >> 16) & 0xFF, green = (argb >> 8) & 0xFF, blue = argb & 0xFF;
                int gray = (int) Math.round(0.299 * red + 0.587 * green + 0.114 * blue);
                image.setRGB(x, y, (argb & 0xFF000000) | (gray << 16) | (gray << 8) | gray);
            }
        }
    }

    private ImageProcessor() {}
}
