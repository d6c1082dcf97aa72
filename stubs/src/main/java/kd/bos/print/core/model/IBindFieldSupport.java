// Stand-in for the print engine's data binding of a model object: data source key and bound field (or fixed text).
package kd.bos.print.core.model;

public interface IBindFieldSupport {
    void setDatasource(String datasource);
    String getDatasource();
    void setBindField(String bindField);
    String getBindField();
}
