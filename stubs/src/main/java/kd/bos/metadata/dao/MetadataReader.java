// Stand-in for the platform's designer-metadata reader: reads a form's metadata from the data set "forms" section.
package kd.bos.metadata.dao;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.metadata.form.FormMetadata;

public class MetadataReader {
    public MetadataReader(boolean fromCache) {
    }

    public Object readMeta(String id, IDataEntityType dt, boolean loadParent) {
        return id == null ? null : FormMetadata.load(id);
    }
}
