// Stand-in for the platform's print info parameter: which bills of which entity a user printed.
package kd.bos.mservice.print.param;

import java.io.Serializable;
import java.util.List;

public class PrintInfoParam implements Serializable {
    private long userId;
    private String recordModel;
    private List<Object> pkIds;
    private String entityTypeId;

    public long getUserId() { return userId; }

    public void setUserId(long userId) { this.userId = userId; }

    public String getRecordModel() { return recordModel; }

    public void setRecordModel(String recordModel) { this.recordModel = recordModel; }

    public List<Object> getPkIds() { return pkIds; }

    public void setPkIds(List<Object> pkIds) { this.pkIds = pkIds; }

    public String getEntityTypeId() { return entityTypeId; }

    public void setEntityTypeId(String entityTypeId) { this.entityTypeId = entityTypeId; }
}
