/*
 * Fills text-specific settings onto the object built by the base reader: overflow and wrapping,
 * hyperlink anchors, per-character divided boxes with their divider lines, and number, amount,
 * date and time formatting. parseObject runs the base parse first and then calls loadTextProp on
 * the result. loadTextProp is static and takes any ITextSupport, so it can be used without a
 * reader instance.
 */
package kd.bos.print.service.transform;

import java.awt.Color;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.Text;
import kd.bos.print.api.metedata.control.prop.AnchorField;
import kd.bos.print.api.metedata.control.prop.Border;
import kd.bos.print.core.ctrl.kdf.util.render.r1print.DivideModel;
import kd.bos.print.core.ctrl.kdf.util.style.LineStyle;
import kd.bos.print.core.ctrl.kdf.util.style.PenStyle;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.model.CurrencyFormat;
import kd.bos.print.core.model.designer.AbstractTextObject;
import kd.bos.print.core.model.designer.common.IAnchorSupport;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.designer.common.ITextSupport;
import kd.bos.print.service.transform.style.StyleCache;
import kd.bos.print.service.transform.style.StyleParser;

public abstract class AbstractTextReader extends AbstractR1ControlReader {

    @Override
    public IReportObject parseObject(ControlDto dto) {

        // Needs createObject to return an AbstractTextObject and the control to be a Text; both
        // casts are unchecked.
        AbstractTextObject textObject =  (AbstractTextObject)super.parseObject(dto);

        Control control = dto.getControl();
        Text textControl = (Text) control;
        loadTextProp(textObject, textControl,this.getStyleCache());
        return textObject;
    }

    public static void loadTextProp( ITextSupport support, Text textControl,StyleCache styleCache){
        //是否自适应（textboxAutoResize）
        String textOverFlow = textControl.getTextOverFlow();
        //ellipsis和truncate都是将空间限制在指定大小， wrapLine和overflow都是允许设计器中指定的大小变成非绑定时的大小
        support.setAdjustHeight(StringUtils.equals("WrapLine",textOverFlow));
        support.setLineWrapRule(textControl.getLineWrapRule());
        support.setWordFlex(textControl.isWordFlex());
        support.setIgnoreTailZero(textControl.isIgnoreTailZero());
        support.setIgnoreZero(textControl.isIgnoreZero());
        support.setFormulaData(textControl.getFormulaData());

        // Link settings are applied only when the control is an anchor and the target object
        // implements IAnchorSupport.
        if(textControl.isAnchor() && support instanceof  IAnchorSupport){
            IAnchorSupport anchorSupport = (IAnchorSupport) support;
            anchorSupport.setAnchor(textControl.isAnchor());
            AnchorField af;
            // If an anchor field is present, the link is data-bound (field, source, source type).
            // Otherwise the anchor text is used as a static URL.
            if((af = textControl.getAnchorField())!=null){
                anchorSupport.setLinkField(af.getBindField());
                anchorSupport.setLinkDs(af.getDataSource());
                anchorSupport.setLinkDsType(af.getDsType());
            }else{
                anchorSupport.setLinkUrl(textControl.getAnchorText());
            }

        }


        boolean isDivided = textControl.isDivideModel();
        // Divided mode needs a positive character count; with zero or less, none of the settings
        // below are applied.
        if (isDivided) {
            int divideNums = textControl.getDivideCharNums();
            if (divideNums > 0) {
                support.setDivideCharNums(divideNums);
                //取消自适应，因为每个字符边界的绘制需要根据控件大小来平分
                support.setAdjustHeight(false);
                //设为单行模式
                textControl.setTextOverFlow("Truncate");

                boolean isShowDivideLine = false;
                Border border = textControl.getBorder().getLocaleValue();
                // Divider lines appear only when the border's inner width is greater than 0. A
                // null width or a width of 0 leaves no DivideModel set.
                if (border != null) {
                    Number inner = border.getWidth().getInner();
                    if (inner != null && inner.floatValue() > 0) {
                        isShowDivideLine = true;
                    }
                }
                if (isShowDivideLine) {
                    DivideModel model = new DivideModel();
                    model.setShowLine(isShowDivideLine);
                    Color color = StyleParser.stringToColor(border.getColor().getInner());
                    LineStyle lineStyle =  StyleParser.getLineStyle(border.getWidth().getInner());
                    PenStyle penStyle =  PenStyle.getPenStyle(border.getStyle().getInner());
                    // The same pen, line width and colour are applied to all four sides and both
                    // diagonals.
                    model.setLinesStyle(Styles.Position.TOP, penStyle, lineStyle, color);
                    model.setLinesStyle(Styles.Position.RIGHT, penStyle, lineStyle, color);
                    model.setLinesStyle(Styles.Position.LEFT, penStyle, lineStyle, color);
                    model.setLinesStyle(Styles.Position.BOTTOM, penStyle, lineStyle, color);
                    model.setLinesStyle(Styles.Position.DIAGONALRIGHT, penStyle, lineStyle, color);
                    model.setLinesStyle(Styles.Position.DIAGONALLEFT, penStyle, lineStyle, color);
                    support.setDivideModel(model);
                }
            }
        }

        // 文本格式化类型
            String textFormat = textControl.getTextFormat();


        support.setTextFormat(textFormat);
        // "Amount" takes the currency path. Percentage, negative style and date or time patterns
        // apply only to the other formats.
        if("Amount".equals(textControl.getTextFormat())){
            CurrencyFormat currencyObj = new CurrencyFormat();
            currencyObj.setUppercase(textControl.judgeUppercase());
            String currencyCode = textControl.getCurrencyCode();
            // A blank code or "-" means no currency was chosen, so no currency marker is shown and
            // no code is stored.
            if (StringUtils.isBlank(currencyCode) || StringUtils.equals("-", currencyCode)) {
                //没有选币别编码就不显示币别符号
                currencyObj.setShowCurrency(false);
            } else {
                currencyObj.setShowCurrency(textControl.isShowCurrencySymbol());
                currencyObj.setShowCurrencySymbol(textControl.isShowCurrencySymbol());
                currencyObj.setShowCurrencyCode(textControl.isShowCurrencyCode());
                currencyObj.setCurrencyCode(textControl.getCurrencyCode());
            }
            support.setCurrencyFormat(currencyObj);
            support.setUppercaseType(textControl.getUppercaseType());

        }else {

            support.setShowPercentage(textControl.isShowPercentage());
            support.setNativeType(textControl.getNegativeType());
            support.setShowRedNegative(textControl.isShowRedNegative());


            // Only "Date" and "Time" set a format pattern; other non-amount formats leave it
            // unset.
            if (StringUtils.equals(textFormat, "Date")) {
                support.setFormat(textControl.getDateFormat());
            } else if (StringUtils.equals(textFormat, "Time")) {
                support.setFormat(textControl.getTimeFormat());
            }
        }


        // Thousand separators, jiao rounding and precision are set for every text format,
        // including amounts.
        support.setThousandSplit( textControl.isThousandSplit());
        support.setJiaoZheng(textControl.isJiaoZheng());
        support.setPrecision(textControl.getPrecision());

    }



}
