// Stand-in for the platform's file service factory: attachment and image file services on local disk (one store).
package kd.bos.fileservice;

public class FileServiceFactory {
    private static final FileService ATTACHMENTS = new FileService();
    private static final FileService IMAGES = new FileService();

    public static FileService getAttachmentFileService() { return ATTACHMENTS; }

    public static FileService getImageFileService() { return IMAGES; }
}
