/* Part of the STAND-IN API server (see ApiServer.java): the plain PNG images that it serves. */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class Png {
    private Png() {
    }

    /** A solid square whose colour follows the name, so that different images look different. */
    public static byte[] placeholder(String name) {
        int rgb = name.hashCode() & 0xB0B0B0;
        int size = 64;
        int[][] pixels = new int[size][size];
        for (int[] row : pixels) {
            java.util.Arrays.fill(row, rgb);
        }
        return encode(pixels);
    }

    /** A black-on-white image of the given modules, each drawn scale pixels wide. */
    public static byte[] modules(boolean[][] dark, int scale) {
        int[][] pixels = new int[dark.length * scale][dark[0].length * scale];
        for (int y = 0; y < pixels.length; y++) {
            for (int x = 0; x < pixels[0].length; x++) {
                pixels[y][x] = dark[y / scale][x / scale] ? 0x000000 : 0xFFFFFF;
            }
        }
        return encode(pixels);
    }

    /** An RGB image, rows of 0xRRGGBB. */
    public static byte[] encode(int[][] pixels) {
        try {
            int height = pixels.length;
            int width = pixels[0].length;
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int[] row : pixels) {
                    z.write(0);
                    for (int p : row) {
                        z.write(p >> 16 & 0xFF);
                        z.write(p >> 8 & 0xFF);
                        z.write(p & 0xFF);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height)
                    .put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        byte[] t = type.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
