// Stand-in for the platform's attachment property: multi-select basedata over bos_attachment with its sort settings.
package kd.bos.entity.property;

public class AttachmentProp extends MulBasedataProp {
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
