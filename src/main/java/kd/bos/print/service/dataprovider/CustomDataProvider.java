/*
 * Overrides getData so that a custom data source's rows come only from the plugin's
 * load-custom-data event. The before and after events and queryDateRowSets are not used. Without a
 * plugin proxy it returns an empty list.
 */
package kd.bos.print.service.dataprovider;

import java.util.Collections;
import java.util.List;

import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.CustomDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.plugin.event.CustomDataLoadEvent;

public class CustomDataProvider extends BaseDataProvider{
    @Override
    public List<DataRowSet> getData(PrtDataSource dataSource) {
        final PrintPluginProxy pluginProxy = getPluginProxy();
        if (pluginProxy != null) {
            // The cast requires the data source passed in to be a CustomDataSource.
            CustomDataLoadEvent evt = new CustomDataLoadEvent((CustomDataSource) dataSource);
            pluginProxy.fireLoadCustomData(evt);
            return evt.getCustomDataRows();
        }
        return Collections.EMPTY_LIST;
    }
}
