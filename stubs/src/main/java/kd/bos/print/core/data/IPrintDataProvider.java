// Stand-in for the print engine's data provider contract: rows of a data source; plugin proxy for load events.
package kd.bos.print.core.data;

import java.util.List;

import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.plugin.PrintPluginProxy;

public interface IPrintDataProvider {
    List<DataRowSet> getData(PrtDataSource dataSource);

    void setPluginProxy(PrintPluginProxy proxy);
}
