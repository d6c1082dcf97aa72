// Stand-in for the print template's workflow settings (approval line scope, type, order, nodes, images, sub-processes).
package kd.bos.print.api.metedata;

import java.io.Serializable;

public class WFParam implements Serializable {
    private static final long serialVersionUID = 1L;
    private String printScope, approveLineType, approveLineSort, singleactivity;
    private Boolean includeUserNode, includeImg, includeCall;

    public String getPrintScope() { return printScope; }
    public void setPrintScope(String printScope) { this.printScope = printScope; }
    public String getApproveLineType() { return approveLineType; }
    public void setApproveLineType(String approveLineType) { this.approveLineType = approveLineType; }
    public String getApproveLineSort() { return approveLineSort; }
    public void setApproveLineSort(String approveLineSort) { this.approveLineSort = approveLineSort; }
    public String getSingleactivity() { return singleactivity; }
    public void setSingleactivity(String singleactivity) { this.singleactivity = singleactivity; }
    public Boolean getIncludeUserNode() { return includeUserNode; }
    public void setIncludeUserNode(Boolean includeUserNode) { this.includeUserNode = includeUserNode; }
    public Boolean getIncludeImg() { return includeImg; }
    public void setIncludeImg(Boolean includeImg) { this.includeImg = includeImg; }
    public Boolean getIncludeCall() { return includeCall; }
    public void setIncludeCall(Boolean includeCall) { this.includeCall = includeCall; }
}
