/*
 * Loads images from local file paths into java.awt.Image. getImage reads the file bytes through
 * getImageByteContent and passes non-empty data to makeImage. makeImage decodes bitmap headers
 * with BMPReader and all other data with ImageIcon. Read failures are logged and returned as an
 * empty array, which getImage turns into null. Fetching by URL is delegated to the attachment
 * service provider.
 */
package kd.bos.print.service.util;

import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.ImageIcon;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.service.provider.AttachmentServiceProvider;
import kd.bos.util.StringUtils;

public class ImageUtil {
    private static final Log log = LogFactory.getLog(ImageUtil.class);

    public static Image getImage(String picPath) {

        byte[] imageData = getImageByteContent(picPath);
        // An empty array is the failure signal, so blank paths, missing files and read errors all
        // yield null instead of a decode attempt.
        return imageData != null && imageData.length > 0 ? makeImage(imageData) : null;
    }

    /**
     * @param data byte[]
     * @return Image java.awt.Image的对象
     */
    public static final Image makeImage(byte[] data) {
        // "BM" 文件头按位图读取
        if (data.length > 1 && data[0] == 66 && data[1] == 77) {
            // Data starting with bytes 66 and 77 ("BM") goes to BMPReader. Everything else is
            // decoded by ImageIcon.
            return BMPReader.loadBitMap(data);
        } else {
            ImageIcon icon = new ImageIcon(data);
            return icon.getImage();
        }
    }

    public static byte[] getImageByteContent(String url) {
        if (!StringUtils.isBlank(url)) {
            String filePath = url;
            if (url.startsWith("file://")) {
                filePath = url.substring(7);
            }
            InputStream in = null;
            try {
                in = new FileInputStream(new File(filePath));
                byte[] content = kd.bos.print.core.ctrl.common.util.StreamUtil.readInputStream(in);
                return content;
            } catch (FileNotFoundException e) {
                log.warn("The file below is not found: " + filePath, e);
                // A missing file returns an empty array here. An IOException instead falls through
                // to the final empty return after the finally block closes the stream.
                return new byte[0];
            } catch (IOException ex) {
                log.warn("Read Picture I/O error.", ex);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        log.warn("Read Picture I/O error.", e);
                    }
                }
            }
        }
        return new byte[0];
    }

    public static byte[] getImageByUrl(String imageUrl) {
        return AttachmentServiceProvider.getProvider().getImage(imageUrl);
    }

    @Deprecated
    public static byte[] readImageFromNet(String imageUrl) throws IOException {
        return AttachmentServiceProvider.getProvider().getImage(imageUrl);
    }
}
