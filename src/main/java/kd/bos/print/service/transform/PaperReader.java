/*
 * Builds the page root of a print layout from a Paper control and parses the paper's children into
 * it with the inherited parseChildren. The page size is the paper size minus its margins, in lom
 * units.
 */
package kd.bos.print.service.transform;

import java.util.List;

import kd.bos.print.api.metedata.control.Paper;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.model.designer.IR1Page;
import kd.bos.print.core.model.designer.R1PrintPage;
import kd.bos.print.core.model.designer.common.IReportObject;

public class PaperReader extends AbstractR1ControlReader {
    @Override
    public IReportObject createObject() {
        IR1Page page = new R1PrintPage();
        // Each page carries an R1PrintInfo under the extend property key "pi".
        page.setExtendProperty("pi", new R1PrintInfo());
        return page;
    }

    @Override
    public IReportObject parseObject(ControlDto controlDto) {

        Paper control = (Paper) controlDto.getControl();
        // The base parseObject is bypassed, so position, hide flags and data binding are never set
        // on the page. Only the id, key, size and style are set.
        R1PrintPage page = (R1PrintPage) this.createObject();
        page.setId(control.getId());

        // A width of 210 with left and right margins of 10 gives 2100 - 100 - 100 = 1900 lom.
        int width = parseToInt(control.getWidth()) - parseToInt(control.getMarginLeft()) - parseToInt(control.getMarginRight());
        int height =  parseToInt(control.getHeight()) - parseToInt(control.getMarginTop()) - parseToInt(control.getMarginBottom());

        page.setWidthLom(width);
        page.setHeightLom(height);
        page.setKey(control.getKey());

        StyleAttributes sa = getStyleCache().getStyle(control.getId());
        if (sa != null) {
            page.setStyleAttribute(sa);
        }

        //处理子控件
        List<ControlDto> children = controlDto.getChildren();
        // A null or empty child list leaves an empty page. Hidden children are skipped by
        // parseChildren.
        if (children != null && children.size() > 0) {
            parseChildren(page, children);
        }

        return page;

    }
}
