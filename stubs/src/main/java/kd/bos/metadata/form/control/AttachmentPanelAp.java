// Stand-in for the platform's attachment panel metadata: how its attachments sort.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class AttachmentPanelAp extends ControlAp<Object> {
    private String sortField;
    private String sortType;
    private boolean dragAtm;

    public String getSortField() { return sortField; }

    public void setSortField(String sortField) { this.sortField = sortField; }

    public String getSortType() { return sortType; }

    public void setSortType(String sortType) { this.sortType = sortType; }

    public boolean getDragAtm() { return dragAtm; }

    public void setDragAtm(boolean dragAtm) { this.dragAtm = dragAtm; }
}
