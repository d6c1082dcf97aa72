/*
 * Static wrappers that pass each bitmap load, from a file name, a byte array or a stream, to the
 * core BMPReader and return its Image unchanged.
 */
package kd.bos.print.service.util;

import java.awt.Image;
import java.io.InputStream;

/**
 * @see kd.bos.print.core.ctrl.kdf.util.BMPReader
 */
public final class BMPReader {

    public static Image loadBitMap(String fileName) {
        return kd.bos.print.core.ctrl.kdf.util.BMPReader.loadBitMap(fileName);
    }

    public static Image loadBitMap(byte[] data) {
        return kd.bos.print.core.ctrl.kdf.util.BMPReader.loadBitMap(data);
    }

    public static Image loadBitMap(InputStream is) {
        return kd.bos.print.core.ctrl.kdf.util.BMPReader.loadBitMap(is);
    }
}
