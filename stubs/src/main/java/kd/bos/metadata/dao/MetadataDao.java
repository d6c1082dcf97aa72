// Stand-in for the platform's metadata DAO: a form's metadata id is its number; metadata comes from the data set "forms" section.
package kd.bos.metadata.dao;

import kd.bos.metadata.form.FormMetadata;

public class MetadataDao {
    public static String getIdByNumber(String number, MetaCategory category) {
        return number == null || number.isBlank() ? null : number;
    }

    public static Object readRuntimeMeta(String id, MetaCategory category) {
        return id == null ? null : FormMetadata.load(id);
    }
}
