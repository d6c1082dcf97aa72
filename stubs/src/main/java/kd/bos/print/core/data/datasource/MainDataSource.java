// Stand-in for the print engine's main data source: the printed bill(s), in the order of the pks, with the page id (reports).
package kd.bos.print.core.data.datasource;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.MainEntityType;

public class MainDataSource extends FormDataSource {
    private List<Object> sortPKIds = new ArrayList<>();
    private String pageId;

    public MainDataSource(String dsName, String formId, MainEntityType mainEntityType) {
        super(dsName, DsType.MAIN, formId, mainEntityType);
    }

    public List<Object> getSortPKIds() { return sortPKIds; }
    public void setSortPKIds(List<Object> sortPKIds) { this.sortPKIds = sortPKIds; }
    public String getPageId() { return pageId; }
    public void setPageId(String pageId) { this.pageId = pageId; }
}
