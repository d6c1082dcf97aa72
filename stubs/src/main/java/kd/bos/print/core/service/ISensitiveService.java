// Stand-in for the print engine's sensitive-data service: privacy switch and desensitizing of printed fields.
package kd.bos.print.core.service;

import kd.bos.print.core.data.field.Field;

public interface ISensitiveService {
    boolean enablePrivacy();

    boolean isSensitive(String dataSource, String fieldKey);

    void deDesensitive(String formId, String dataSource, String fieldKey, Field field);
}
