// Stand-in for the print engine's reference data source: another form's rows related to the printed bill (template refDs).
package kd.bos.print.core.data.datasource;

import kd.bos.entity.MainEntityType;

public class RefDataSource extends FormDataSource {
    public RefDataSource(String dsName, String formId, MainEntityType mainEntityType) {
        super(dsName, DsType.REF, formId, mainEntityType);
    }
}
