// Stand-in for the print plugin event that loads a custom data source: the plugin fills the rows.
package kd.bos.print.core.plugin.event;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.CustomDataSource;

public class CustomDataLoadEvent {
    private final CustomDataSource dataSource;
    private List<DataRowSet> customDataRows = new ArrayList<>();

    public CustomDataLoadEvent(CustomDataSource dataSource) { this.dataSource = dataSource; }

    public CustomDataSource getDataSource() { return dataSource; }
    public List<DataRowSet> getCustomDataRows() { return customDataRows; }
    public void setCustomDataRows(List<DataRowSet> customDataRows) { this.customDataRows = customDataRows; }
}
