/*
 * Wraps a control together with a list of its child wrappers, so that controls can be held as a
 * tree. The children list stays null until setChildren is called.
 */
package kd.bos.print.service.transform;

import java.util.List;

import kd.bos.print.api.metedata.control.Control;

/**
 * 控件及其子控件，元数据转换时按父子关系组织控件.
 */
public class ControlDto {

    private Control control;

    private List<ControlDto> children;

    public ControlDto(Control control) {
        this.control = control;
    }

    public Control getControl() {
        return control;
    }

    public List<ControlDto> getChildren() {
        return children;
    }

    public void setChildren(List<ControlDto> children) {
        this.children = children;
    }
}
