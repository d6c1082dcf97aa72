// Stand-in for the print plugin event before a data source is loaded: a plugin may cancel loading and supply rows.
package kd.bos.print.core.plugin.event;

import java.util.List;

import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.PrtDataSource;

public class BeforeLoadDataEvent {
    private final PrtDataSource dataSource;
    private List<DataRowSet> dataRowSets;
    private boolean cancleLoadData;

    public BeforeLoadDataEvent(PrtDataSource dataSource, List<DataRowSet> dataRowSets) {
        this.dataSource = dataSource;
        this.dataRowSets = dataRowSets;
    }

    public PrtDataSource getDataSource() { return dataSource; }
    public List<DataRowSet> getDataRowSets() { return dataRowSets; }
    public void setDataRowSets(List<DataRowSet> dataRowSets) { this.dataRowSets = dataRowSets; }
    public boolean isCancleLoadData() { return cancleLoadData; }
    public void setCancleLoadData(boolean cancleLoadData) { this.cancleLoadData = cancleLoadData; }
}
