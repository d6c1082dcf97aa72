/*
 * Abstract base for print data providers. It holds the main entity type, plugin proxy and a format
 * id set by callers. getData works as a template: plugins may cancel loading and supply rows
 * before the query, then queryDateRowSets runs, and plugins may replace its result afterwards.
 * Helpers resolve entity types through a registered data source facade, fetch images from the
 * attachment service, and build dotted data source names.
 */
package kd.bos.print.service.dataprovider;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.api.facade.IPrtDataSourceFacade;
import kd.bos.print.api.facade.PrtFacadeFactory;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.IPrintDataProvider;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.plugin.event.AfterLoadDataEvent;
import kd.bos.print.core.plugin.event.BeforeLoadDataEvent;
import kd.bos.print.service.provider.AttachmentServiceProvider;

public abstract class BaseDataProvider implements IPrintDataProvider{

    private Log log = LogFactory.getLog(BaseDataProvider.class);

    private MainEntityType mainEntityType;
    private PrintPluginProxy proxy ;
    private Long inteFormatId;
    protected static final String PRINTRESOURCE_TABLENAME = "t_svc_printresource"; //模版基础信息表名

    public MainEntityType getMainEntityType() {
        return mainEntityType;
    }

    public void setMainEntityType(MainEntityType mainEntityType) {
        this.mainEntityType = mainEntityType;
    }

    /**
     * 获取数据实体类型，有facade时通过facade获取
     */
    public MainEntityType getMainEntityType(String number) {
        // When no data source facade is registered, the entity type comes from the metadata cache.
        List<IPrtDataSourceFacade> allPrtDataSourceFacades = PrtFacadeFactory.getAllPrtDataSourceFacades();
        if(allPrtDataSourceFacades == null || allPrtDataSourceFacades.isEmpty()){
            return EntityMetadataCache.getDataEntityType(number);
        }
        // Only the first registered facade is consulted.
        return allPrtDataSourceFacades.get(0).getDataEntityType(number);
    }

    public void setInteFormatId(Long inteFormatId) {
        this.inteFormatId = inteFormatId;
    }

    public Long getInteFormatId() {
        return inteFormatId;
    }

    public byte[] getImageByte(String imageKey){
         return AttachmentServiceProvider.getProvider().getImage(imageKey);
    }

    @Override
    public void setPluginProxy(PrintPluginProxy proxy) {
        this.proxy = proxy;
    }

    public PrintPluginProxy getPluginProxy() {
        return proxy;
    }

    /**
     * Returns the names of the property's enclosing entity types, outermost first and joined by
     * dots, without the property's own name. For example, a parent "entry" whose parent is "bill"
     * gives "bill.entry".
     */
    protected String getDsName(IDataEntityProperty property){
        StringBuilder builder = new StringBuilder();
        getDsName(property.getParent(), builder);
        return builder.toString();
    }

    private void getDsName(IDataEntityType parent, StringBuilder builder){
        if(parent == null)
            return;
        // The nearest parent's name is written first; each further ancestor is inserted at the
        // front with a dot, so the recursion builds the path from inside out.
        if(builder.length() == 0)
            builder.append(parent.getName());
        else
            builder.insert(0, ".").insert(0, parent.getName());
        getDsName(parent.getParent(), builder);
    }

    public List getData(PrtDataSource dataSource) {
        PrintPluginProxy pluginProxy = getPluginProxy();
        if (pluginProxy != null) {
            // The before event starts with an empty row list. If a plugin cancels loading, the
            // rows it put there are returned and neither the query nor the after event runs.
            BeforeLoadDataEvent evt = new BeforeLoadDataEvent(dataSource, new ArrayList(0));
            pluginProxy.fireBeforeLoadData(evt);
            if(evt.isCancleLoadData()){
                return evt.getDataRowSets();
            }
        }
        List<DataRowSet> rowSetList = queryDateRowSets(dataSource);
        if(pluginProxy != null){
            AfterLoadDataEvent evt = new AfterLoadDataEvent(dataSource, rowSetList);
            pluginProxy.fireAfterLoadData(evt);
            // The after event's list replaces the queried rows, so plugins can filter or swap
            // them.
            rowSetList = evt.getDataRowSets();
        }
        return rowSetList;
    }

    /**
     * Default yields no rows; subclasses override this to supply the data that getData passes
     * through the plugin events.
     */
    protected List<DataRowSet> queryDateRowSets(PrtDataSource dataSource){
        return new ArrayList<DataRowSet>(0);
    }

}
