/*
 * Turns a designer control description into a print report object: parseObject copies the id, key,
 * position and size (converted by parseToInt), flags, cached style and, for data-source controls,
 * the data binding. parseChildren walks a child list, skips hidden controls, and hands each one to
 * a reader chosen by its type through getReader. Every reader obtained that way is given this
 * reader's StyleCache, so all readers in one tree look up styles in the same cache. Subclasses
 * supply createObject and may extend parseObject.
 */
package kd.bos.print.service.transform;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.BaseControl;
import kd.bos.print.api.metedata.control.BaseDsControl;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.Paper;
import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.model.IBindFieldSupport;
import kd.bos.print.core.model.designer.common.IContainer;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.service.transform.style.StyleCache;

public abstract class AbstractR1ControlReader implements IR1ControlReader<IReportObject, ControlDto> {
    /**
     * Style lookup keyed by control id; getReader replaces a child reader's own cache with this
     * one.
     */
    protected StyleCache _styleCache = new StyleCache();

    protected AbstractR1ControlReader getReader(String type){
        AbstractR1ControlReader reader =  ReaderFactroy.getReader(type);
        // Without this hand-off a child reader would keep the cache it was created with rather
        // than the caller's.
        reader._styleCache = _styleCache;
        return reader;
    }

    protected Paper paper;
    @Override
    public IReportObject parseObject(ControlDto controlDto){
        // Requires the control to be a BaseControl, because the cast below is unchecked.
        Control control = controlDto.getControl();
        BaseControl baseControl = (BaseControl)  control;
        IReportObject reportObject = createObject();

        reportObject.setId(baseControl.getId());
        reportObject.setKey(baseControl.getKey());
        // Designer coordinates are stored in lom, so x = 12 becomes 120.
        reportObject.setXLom(parseToInt(baseControl.getX()));
        reportObject.setYLom(parseToInt(baseControl.getY()));
        reportObject.setWidthLom(parseToInt(baseControl.getWidth()));
        reportObject.setHeightLom(parseToInt(baseControl.getHeight()));
        reportObject.setPrintAtPage(baseControl.getPrintAtPage());
        reportObject.setHide(baseControl.isHidden());
        reportObject.setHideMove(baseControl.isHideMove());


        // A control with no cached style keeps whatever style createObject gave it.
        StyleAttributes sa = getStyleCache().getStyle(baseControl.getId());
        if (sa != null) {
            reportObject.setStyleAttribute(sa);
        }

        // Only data-source controls carry a data source and bind field.
        if (control instanceof BaseDsControl) {

            BaseDsControl baseDsControl = (BaseDsControl) control;
            loadDataNode(reportObject, baseDsControl);
        }
        return reportObject;
    }



    @Override
    public void parseChildren(IContainer container, List<ControlDto> childs){
        // Each child is added to the container in list order.
        for (ControlDto dto : childs) {

            Control control = dto.getControl();
            if (control instanceof BaseControl) {
                BaseControl baseControl = (BaseControl) control;
                // Hidden controls produce no report object at all. Controls that are not
                // BaseControl are never skipped here.
                if (baseControl.isHidden()) {
                    continue;
                }

            }
            String type = control.getType();

            // The reader is picked by the child's type string, and that reader parses the child.
            IReportObject reportObject = this.getReader(type).parseObject(dto);
            container.addChild(reportObject);
        }
    }


    protected void loadDataNode(IReportObject reportObject, BaseDsControl control) {

        // Report objects that cannot hold a binding are left unbound.
        if (!(reportObject instanceof IBindFieldSupport)) {
            return;
        }

        IBindFieldSupport roBind = (IBindFieldSupport) reportObject;


        String ds = control.getDataSource();
        roBind.setDatasource(ds);
        roBind.setBindField(control.getBindField());
        // With no data source, the bind field set above is replaced by the control's bind text, so
        // the text itself becomes the bound value.
        if (StringUtil.isEmptyString(ds)) {
            //覆盖绑定字段
            roBind.setBindField(control.getBindText().getLocaleValue());
        }

    }


    /**
     * 将数值转为lom单位（乘以10）
     *
     * @param value 值
     */
    public int parseToInt(Object value) {
        // A LocaleValue is unwrapped and its inner value is converted by the same rules.
        if (value instanceof LocaleValue) {
            LocaleValue localeValue = (LocaleValue) value;
            return parseToInt(localeValue.getLocaleValue());
        } else if (value instanceof Integer) {
            // Integer 12 gives 120. Float 1.25f gives 12, because the cast truncates toward zero.
            return (int) value * 10;
        } else if (value instanceof Float) {
            return (int) ((float) value * 10);
        } else if (value instanceof Double) {
            return (int)((double) value * 10);
        } else if (value instanceof String) {
            // The string must be a whole number. "5" gives 50, but "5.5" makes Integer.valueOf
            // throw NumberFormatException.
            return Integer.valueOf((String)value) * 10;
        }else if (value instanceof BigDecimal) {
            BigDecimal bigDecimal = (BigDecimal) value;
            bigDecimal = bigDecimal.multiply(BigDecimal.valueOf(10));

            // BigDecimal 2.55 gives 25.5, and intValue truncates that to 25.
            return bigDecimal.intValue();
        }
        // Null, and any type not listed above, converts to 0.
        return 0;
    }

    protected StyleCache getStyleCache(){
        return _styleCache;
    }

    public Paper getPaper() {
        return paper;
    }

    public void setPaper(Paper paper) {
        this.paper = paper;
    }
}
