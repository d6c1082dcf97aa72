// Stand-in for the print engine's form data source: a bill/basedata form read with a QFilter (+ optional FilterCondition).
package kd.bos.print.core.data.datasource;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.orm.query.QFilter;

public class FormDataSource extends PrtDataSource {
    private String formId;
    private MainEntityType mainEntityType;
    private QFilter qFilter;
    private FilterCondition filterCondition;

    public FormDataSource(String dsName, DsType dsType, String formId, MainEntityType mainEntityType) {
        super(dsName, dsType);
        this.formId = formId;
        this.mainEntityType = mainEntityType;
    }

    public String getFormId() { return formId; }
    public void setFormId(String formId) { this.formId = formId; }
    public MainEntityType getMainEntityType() { return mainEntityType; }
    public void setMainEntityType(MainEntityType mainEntityType) { this.mainEntityType = mainEntityType; }
    public QFilter getQFilter() { return qFilter; }
    public void setQFilter(QFilter qFilter) { this.qFilter = qFilter; }
    public FilterCondition getFilterCondition() { return filterCondition; }
    public void setFilterCondition(FilterCondition filterCondition) { this.filterCondition = filterCondition; }
}
