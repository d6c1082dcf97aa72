// Stand-in for the print engine's BMP loader: decodes Windows bitmaps (1/4/8-bit palette, 16/24/32-bit, BI_RGB and BI_BITFIELDS, bottom-up or top-down) into a BufferedImage; RLE-compressed ones go through ImageIO. Null when unreadable.
package kd.bos.print.core.ctrl.kdf.util;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

public final class BMPReader {
    private BMPReader() {}

    public static Image loadBitMap(String fileName) {
        try {
            return loadBitMap(Files.readAllBytes(Paths.get(fileName)));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public static Image loadBitMap(InputStream is) {
        try {
            return loadBitMap(is.readAllBytes());
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public static Image loadBitMap(byte[] data) {
        try {
            BufferedImage img = decode(data);
            return img != null ? img : ImageIO.read(new ByteArrayInputStream(data));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static int u16(byte[] b, int o) { return (b[o] & 0xff) | (b[o + 1] & 0xff) << 8; }
    private static int i32(byte[] b, int o) { return (b[o] & 0xff) | (b[o + 1] & 0xff) << 8 | (b[o + 2] & 0xff) << 16 | (b[o + 3] & 0xff) << 24; }

    private static BufferedImage decode(byte[] b) {
        if (b == null || b.length < 26 || b[0] != 'B' || b[1] != 'M') return null;
        int dataOffset = i32(b, 10), headerSize = i32(b, 14);
        int width, height, bits, compression = 0, colorsUsed = 0;
        if (headerSize == 12) { // OS/2 BITMAPCOREHEADER
            width = u16(b, 18); height = (short) u16(b, 20); bits = u16(b, 24);
        } else {
            width = i32(b, 18); height = i32(b, 22); bits = u16(b, 28); compression = i32(b, 30); colorsUsed = i32(b, 46);
        }
        if (compression != 0 && compression != 3) return null; // RLE etc.
        boolean topDown = height < 0;
        height = Math.abs(height);
        if (width <= 0 || height == 0) return null;
        int palOffset = 14 + headerSize, palEntry = headerSize == 12 ? 3 : 4;
        int[] palette = null;
        if (bits <= 8) {
            int n = colorsUsed > 0 ? colorsUsed : 1 << bits;
            palette = new int[n];
            for (int i = 0; i < n && palOffset + i * palEntry + 2 < b.length; i++) {
                int o = palOffset + i * palEntry;
                palette[i] = 0xff000000 | (b[o + 2] & 0xff) << 16 | (b[o + 1] & 0xff) << 8 | (b[o] & 0xff);
            }
        }
        int rMask, gMask, bMask, aMask = 0;
        if (compression == 3) {
            int mo = headerSize >= 52 ? 54 : 14 + headerSize; // masks inside V4/V5 headers or right after a 40-byte header
            rMask = i32(b, mo); gMask = i32(b, mo + 4); bMask = i32(b, mo + 8);
            if (headerSize >= 56) aMask = i32(b, 66);
        } else if (bits == 16) {
            rMask = 0x7c00; gMask = 0x03e0; bMask = 0x001f;
        } else {
            rMask = 0xff0000; gMask = 0xff00; bMask = 0xff;
        }
        boolean alpha = aMask != 0;
        BufferedImage img = new BufferedImage(width, height, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        int rowSize = ((bits * width + 31) / 32) * 4;
        for (int y = 0; y < height; y++) {
            int row = dataOffset + y * rowSize;
            int ty = topDown ? y : height - 1 - y;
            for (int x = 0; x < width; x++) {
                int argb;
                switch (bits) {
                    case 1: case 2: case 4: case 8: {
                        int bitPos = x * bits, by = b[row + bitPos / 8] & 0xff;
                        int idx = (by >> (8 - bits - bitPos % 8)) & ((1 << bits) - 1);
                        argb = idx < palette.length ? palette[idx] : 0xff000000;
                        break;
                    }
                    case 16: argb = masked(u16(b, row + x * 2), rMask, gMask, bMask, aMask); break;
                    case 24: {
                        int o = row + x * 3;
                        argb = 0xff000000 | (b[o + 2] & 0xff) << 16 | (b[o + 1] & 0xff) << 8 | (b[o] & 0xff);
                        break;
                    }
                    case 32: argb = masked(i32(b, row + x * 4), rMask, gMask, bMask, aMask); break;
                    default: return null;
                }
                img.setRGB(x, ty, argb);
            }
        }
        return img;
    }

    private static int masked(int v, int rm, int gm, int bm, int am) {
        int a = am == 0 ? 255 : channel(v, am);
        return a << 24 | channel(v, rm) << 16 | channel(v, gm) << 8 | channel(v, bm);
    }

    private static int channel(int v, int mask) {
        if (mask == 0) return 0;
        int shift = Integer.numberOfTrailingZeros(mask);
        int max = mask >>> shift;
        return (int) (((v & mask) >>> shift) * 255L / max);
    }
}
