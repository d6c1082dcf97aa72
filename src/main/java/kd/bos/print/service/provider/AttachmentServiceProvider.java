/*
 * Stores rendered print files, saves and reads back print task results, and fetches images named
 * by print templates. Where a file goes depends on the current ExecuteContext: preview runs and
 * storage type code "2" use temporary storage, and other runs use the file server. Task results
 * are copied field by field between PrtTaskResult and PrtAttach, and attachments are sorted by
 * sequence on save. getImage picks a source from the form of the key and returns null rather than
 * throwing when a download fails. One shared instance is handed out by getProvider.
 */
package kd.bos.print.service.provider;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.execute.PFileStorageType;
import kd.bos.print.core.service.IAttachmentService;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.svc.util.print.PrintFileUtil;
import kd.bos.svc.util.print.PrtTaskResult;
import kd.bos.svc.util.print.PrtTaskResultServiceHelper;
import kd.bos.util.EncryptUtils;

import org.apache.http.util.ByteArrayBuffer;

public class AttachmentServiceProvider implements IAttachmentService {

    /**
     * Volatile so that a thread seeing a non-null value from the unlocked check also sees a fully
     * constructed instance.
     */
    private static volatile AttachmentServiceProvider provider = null;
    private static final Log log = LogFactory.getLog(AttachmentServiceProvider.class);


    private AttachmentServiceProvider() {

    }

    /**
     * Double-checked lazy creation: the second null check inside the lock stops two threads that
     * both passed the first check from each building an instance.
     */
    public static AttachmentServiceProvider getProvider() {
        if (provider == null) {
            synchronized (AttachmentServiceProvider.class) {
                if (provider == null) {
                    provider = new AttachmentServiceProvider();
                }
            }
        }
        return provider;
    }

    @Override
    public PrtAttach getPrtAttach(String taskId) {
        PrtTaskResult prtResult = PrtTaskResultServiceHelper.getPrtResult(taskId);
        return convertToPrtAttach(prtResult);
    }

    /**
     * In preview the bytes go straight to a temporary URL with empty second and third arguments.
     * Otherwise they are wrapped in a stream, and the stream overload checks the storage type
     * again.
     */
    public String savePrtFile(String fileName, byte[] bytes) {
        boolean isPreview = ExecuteContext.get().isPreview();
        if (isPreview){
            return PrintFileUtil.byteToTempUrl(fileName, "", "", bytes, false);
        }
        return savePrtFile(fileName, new ByteArrayInputStream(bytes));
    }

    public String savePrtFile(String fileName, InputStream inputStream) {
        PFileStorageType fileStorageType = ExecuteContext.get().getpFileStorageType();
        // Storage code "2" or preview writes a temp file kept for the storage type's timeout; any
        // other code writes to the file server. The context must carry a storage type, since its
        // code is read before the preview flag.
        if("2".equals(fileStorageType.getCode())||ExecuteContext.get().isPreview()){
            return  PrintFileUtil.saveInputStream2TempFile(fileName,inputStream, fileStorageType.getTimeout());
        }
        return PrintFileUtil.saveInputStream2FileServer(fileName, inputStream);
    }

    public void savePrtResult(PrtAttach prtAttach) {
        boolean isPreview = ExecuteContext.get().isPreview();
        PrtTaskResult result = convertToPrtResult(prtAttach);
        // Marks the saved result as temporary exactly when this is a preview run, matching the
        // temporary storage that savePrtFile used for its files.
        result.setTemp(isPreview);
        PrtTaskResultServiceHelper.savePrtResult(result);
    }

    public byte[] getImage(String imageKey) {
        if (StringUtils.isBlank(imageKey)) {
            return null;
        }
        byte[] result = null;
        try {
            // The order of checks matters: http/https keys are fetched directly, all-digit keys
            // are looked up as print resource rows, and every other key is treated as an
            // image-service path that may be encrypted.
            if (imageKey.startsWith("http:") || imageKey.startsWith("https:")) {
                result=readImageFromNet(imageKey);
            } else if (StringUtils.isNumeric(imageKey)) {
                Map<String, Object> res = getResources(imageKey);
                if (res != null) {
                    String url = (String) res.get("url");
                    Object data = res.get("data");
                    // Bytes stored in the row win; the row's URL is used only when no byte array
                    // is present, and a row with neither leaves the result null.
                    if (data instanceof byte [] ) {
                        result = (byte [] )data;
                    } else
                    if (StringUtils.isNotBlank(url)) {
                        result = readImageFromImageService(url);
                    }
                }
            } else {
                result = readImageFromImageService(imageKey);
            }
        } catch (Exception e) {
            // Any failure is only logged with its cause, so callers get null (or whatever was read
            // before the failure) and must handle a missing image.
            log.warn("打印-无法下载图片 :" + imageKey + ", 原因: " + e.getCause());
        }
        return result;
    }

    private Map<String, Object> getResources(String imageKey) {
        long rcId = 0;
        try {
            // A digit string too large for a long, such as twenty nines, fails here and yields
            // null instead of an exception.
            rcId = Long.parseLong(imageKey);
        } catch (Exception ex) {
            return null;
        }
        String sql = "select furl,fdata from %s where fid=?";
        sql = String.format(sql, "t_svc_printresource");
        return DB.query(DBRoute.basedata, sql, new Object[]{rcId},
                rSet -> {
                    // Only the first matching row is read. No row gives null, which getImage
                    // treats as no image.
                    if (rSet.next()) {
                        Map<String, Object> result = new HashMap<String, Object>();
                        result.put("url", rSet.getString(1));
                        result.put("data", rSet.getBytes(2));
                        return result;
                    }
                    return null;
                });
    }


    private static byte[] readImageFromImageService(String imageUrl) {
        try {
            // If decryption fails, the key is used unchanged as the path.
            imageUrl = EncryptUtils.decrypt(imageUrl);// 解码
        } catch (Exception e) {

        }
        String newUrl = imageUrl;
        // Strips a trailing version parameter, so "a/b.png?v=3" becomes "a/b.png" and
        // "a/b.png?x=1&v=3" becomes "a/b.png?x=1". A match at index 0 is not stripped because the
        // test is greater than zero.
        if (newUrl.indexOf("?v=") > 0) {
            newUrl = newUrl.substring(0, newUrl.indexOf("?v="));
        }
        if (newUrl.indexOf("&v=") > 0) {
            newUrl = newUrl.substring(0, newUrl.indexOf("&v="));
        }
        byte[] byteImage = null;
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {

            // Downloads the whole image into memory; an IOException is logged and null is
            // returned.
            FileServiceFactory.getImageFileService().download(newUrl, bos, null);

            byteImage = bos.toByteArray();
        } catch (IOException e) {
            log.warn("打印-无法下载图片.", e);
        }
        return byteImage;
    }

    private static byte[] readImageFromNet(String fullUrl) {
        InputStream in = null;
        BufferedInputStream bis = null;
        byte[] queryResult = null;
        try {
            URL url = new URL(fullUrl);
            HttpURLConnection httpConn = (HttpURLConnection)url.openConnection();
            httpConn.setAllowUserInteraction(false);
            httpConn.connect();
            in = httpConn.getInputStream();
            bis = new BufferedInputStream(in);
            // The buffer starts at 50 bytes and grows as 512-byte chunks are appended until the
            // stream reports end of data.
            ByteArrayBuffer baf = new ByteArrayBuffer(50);
            int read = 0;
            int bufSize = 512;
            byte[] buffer = new byte[bufSize];
            while (true) {
                read = bis.read(buffer);
                if (read == -1) {
                    break;
                }
                baf.append(buffer, 0, read);
            }
            queryResult = baf.toByteArray();
        } catch (Exception e) {
            // Any failure, such as a bad URL, a connection error or an error status, leaves
            // queryResult null.
            log.warn("DEBUG: ", e.toString());
        } finally {
            // Closes the buffered stream before the raw one; a close failure is only logged and
            // does not change the returned bytes.
            try {
                if (bis != null) {
                    bis.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                log.error(e);
            }
        }
        return queryResult;
    }

    /**
     * Copies the header fields and then each attachment in list order; the sequence number is not
     * carried into the details.
     */
    private PrtAttach convertToPrtAttach(PrtTaskResult prtTaskResult) {
        PrtAttach prtAttach = new PrtAttach();
        prtAttach.setTaskId(prtTaskResult.getTaskId());
        prtAttach.setFormId(prtTaskResult.getFormId());
        prtAttach.setOrgId(prtTaskResult.getOrgId());
        prtAttach.setAppId(prtTaskResult.getAppId());
        prtAttach.setUserId(prtTaskResult.getUserId());
        prtAttach.setDiskType(prtTaskResult.getDiskType());
        prtAttach.setTaskName(prtTaskResult.getTaskName());
        prtAttach.setExtType(prtTaskResult.getExtType());
        prtAttach.setServiceN(prtTaskResult.getServiceN());
        prtAttach.setPrinter(prtTaskResult.getPrinter());
        prtAttach.setStatus(prtTaskResult.getStatus());
        List<PrtTaskResult.Attach> attachs = prtTaskResult.getAttach();
        for (PrtTaskResult.Attach attach : attachs) {
            PrtAttach.AttachDetail detail = new PrtAttach.AttachDetail();
            detail.setAttachId(attach.getAttachId());
            detail.setFilePath(attach.getFilePath());
            detail.setFileName(attach.getFileName());
            detail.setSource(attach.getSource());
            detail.setExtParam(attach.getExtParam());
            prtAttach.addAttachDetail(detail);
        }
        return prtAttach;
    }


    private PrtTaskResult convertToPrtResult(PrtAttach prtAttach) {
        PrtTaskResult prtResult = new PrtTaskResult();
        prtResult.setTaskId(prtAttach.getTaskId());
        prtResult.setFormId(prtAttach.getFormId());
        prtResult.setOrgId(prtAttach.getOrgId());
        prtResult.setAppId(prtAttach.getAppId());
        prtResult.setUserId(prtAttach.getUserId());
        prtResult.setDiskType(prtAttach.getDiskType());
        prtResult.setTaskName(prtAttach.getTaskName());
        prtResult.setExtType(prtAttach.getExtType());
        prtResult.setServiceN(prtAttach.getServiceN());
        prtResult.setPrinter(prtAttach.getPrinter());
        prtResult.setStatus(prtAttach.getStatus());
        List<PrtAttach.AttachDetail> attachs = prtAttach.getAttachDetail();
        // 按序号排序
        List<PrtAttach.AttachDetail> attachs2 = attachs.stream().sorted(Comparator.comparingInt(PrtAttach.AttachDetail::getSeq)).collect(Collectors.toList());
        for (PrtAttach.AttachDetail attach : attachs2) {
            PrtTaskResult.Attach detail = new PrtTaskResult.Attach();
            detail.setAttachId(attach.getAttachId());
            detail.setFilePath(attach.getFilePath());
            detail.setFileName(attach.getFileName());
            detail.setSource(attach.getSource());
            detail.setExtParam(attach.getExtParam());
            prtResult.addAttach(detail);
        }
        return prtResult;
    }


}
