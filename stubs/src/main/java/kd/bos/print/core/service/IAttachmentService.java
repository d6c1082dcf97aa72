// Stand-in for the print engine's attachment service: saves produced files and the task result, reads images.
package kd.bos.print.core.service;

import java.io.InputStream;

public interface IAttachmentService {
    PrtAttach getPrtAttach(String taskId);

    String savePrtFile(String fileName, byte[] bytes);

    String savePrtFile(String fileName, InputStream inputStream);

    void savePrtResult(PrtAttach prtAttach);

    byte[] getImage(String imageKey);
}
