/*
 * Pins BosPrintServiceImpl.formulaResolution, where a formula is a list of text fragments and
 * field maps with dataSource, bindField, textFormat and value keys. Version 5.0, null or no
 * version takes the old path and 6.0 the new one, and the mode is either execute or
 * validateFormula. Most formulas are written as JSON with backticks for quotes and parsed by
 * formula(), while some tests pass maps directly. The remaining tests cover helpers the formulas
 * rely on: images and bitmaps, streams, date masks from form metadata, dotted property paths and
 * the text each field type prints as.
 */
package kd.bos.print.service;

import static org.junit.Assert.*;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.data.field.DateTimeField;
import kd.bos.print.core.data.field.DecimalField;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.service.dataprovider.PropertyObject;
import kd.bos.print.service.dataprovider.utils.DynamicObjectUtil;
import kd.bos.print.service.formula.NumericalCalValidate;
import kd.bos.print.service.provider.FormulaServiceProvider;
import kd.bos.print.service.util.BMPReader;
import kd.bos.print.service.util.FormApUtil;
import kd.bos.print.service.util.ImageUtil;
import kd.bos.print.service.util.StreamUtil;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class FormulaTest extends PrintTestSupport {

    /**
     * Every syntax error message is expected to start with this prefix.
     */
    private static final String TIPS = "请检查核对函数语法后重新输入";
    /**
     * A Number field whose value is the list [1, 2.5];
     * listValuesAreAllInsideAggregatesAndTheFirstOutside shows which element an expression sees.
     */
    private static final String LIST = "{`dataSource`:`ds`,`bindField`:`qty`,`textFormat`:`Number`,`value`:[1,2.5]}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final BosPrintServiceImpl service = new BosPrintServiceImpl();

    /** Formula items as the microservice route gets them (JSON); ` stands for ". */
    private static List<Object> formula(String json) {
        // Backticks become double quotes, so \\` in the Java text, which is \`, turns into an
        // escaped quote inside a fragment: [`\\`No.\\``] gives the fragment "No." with its quotes.
        return JSON.parseArray(json.replace('`', '"'));
    }

    private static String field(String format, Object value) {
        // Builds one field map and leaves out the value key when value is null. The value's JSON
        // quotes become backticks so formula() can turn them back: field("Text", "SO-1") ends in
        // ,`value`:`SO-1`}.
        return "{`dataSource`:`ds`,`bindField`:`f`,`textFormat`:`" + format + "`"
                + (value == null ? "" : ",`value`:" + JSON.toJSONString(value).replace('"', '`')) + "}";
    }

    private String v6(Object... items) {
        // Runs a version 6.0 execute with the items exactly as passed, whether maps or strings.
        return service.formulaResolution(Arrays.asList(items), "execute", "6.0");
    }

    private static String error(Runnable r) {
        // Returns the KDException message. Any other exception propagates, and when nothing is
        // thrown the test fails with "no error".
        try {
            r.run();
        } catch (KDException e) {
            return e.getMessage();
        }
        throw new AssertionError("no error");
    }

    @Test
    public void oldTemplatesGoThroughFormulaParseValue() {
        String sum = "[`sum(`," + field("Amount", List.of(1, 2.5)) + ",`)`]";
        // SUM over Amount values [1, 2.5] gives 3.5 with version 5.0, with no version argument,
        // and through parseExp.
        assertEquals("3.5", service.formulaResolution(formula(sum), "execute", "5.0"));
        assertEquals("3.5", service.formulaResolution(formula(sum), "execute"));
        // A quoted literal followed by a Text field concatenates to No.SO-1 with a null version.
        assertEquals("No.SO-1", service.formulaResolution(formula("[`\\`No.\\``," + field("Text", "SO-1") + "]"), "execute", null));
        // Validating a field with no value still succeeds and answers an empty string.
        assertEquals("", service.formulaResolution(formula("[`sum(`," + field("Amount", null) + ",`,2)*2`]"), "validateFormula", null));
        assertEquals("3.5", new FormulaServiceProvider().parseExp(formula(sum)));
    }

    @Test
    public void oldTemplatesTakeTheYearOfDateListsFromTheirValues() {
        DateTimeField created = new DateTimeField(Timestamp.valueOf("2026-12-01 08:45:10"));
        created.setDisplayVal("12/01/2026");
        Map<String, Object> dates = Map.of("dataSource", "ds", "bindField", "createtime", "textFormat", "Date", "value", List.of(created));
        // The year comes from the DateTimeField's timestamp, not from its display text, which is
        // in a different format.
        assertEquals("2026", service.formulaResolution(Arrays.asList("YEAR(", dates, ")"), "execute", "5.0"));
    }

    @Test
    public void oldValidationComputesFunctionsOverTheirOwnArguments() {
        // Old validation evaluates sum(1)/3 and answers an empty string when the formula is valid.
        assertEquals("", service.formulaResolution(formula("[`sum(1)/3`]"), "validateFormula", "5.0"));
        // Each function is computed over its own arguments first: 1+2*sum(3,4) = 1+2*7 = 15,
        // 1+2*max(5) = 11, (sum(1,2)+1) = 4, 1+avg(2,4) = 1+3 = 4, 1+count(5,6) = 1+2 = 3.
        assertEquals("15", NumericalCalValidate.cal2Str("1+2*sum(3,4)"));
        assertEquals("11", NumericalCalValidate.cal2Str("1+2*max(5)"));
        assertEquals("4", NumericalCalValidate.cal2Str("(sum(1,2)+1)"));
        assertEquals("4", NumericalCalValidate.cal2Str("1+avg(2,4)"));
        assertEquals("3", NumericalCalValidate.cal2Str("1+count(5,6)"));
    }

    @Test
    public void v6TemplatesValidateAndExecute() {
        String f = "[`ROUND(`," + field("Amount", null) + ",`*2,1)+LEFT(`," + field("Text", null) + ",`,2)`]";
        // Pins the exact text that validation answers for this formula when no values are filled
        // in. The filled formula then executes ROUND(1.26*2,1) = 2.5 joined with LEFT("SO-1",2) =
        // SO.
        assertEquals("4294967294.0te", service.formulaResolution(formula(f), "validateFormula", "6.0"));
        String filled = f.replace("`Amount`}", "`Amount`,`value`:1.26}").replace("`Text`}", "`Text`,`value`:`SO-1`}");
        assertEquals("2.5SO", service.formulaResolution(formula(filled), "execute", "6.0"));
        // parseExp takes the template version from ExecuteContext, so setting 6.0 there gives the
        // same result as passing the version.
        ExecuteContext.get().setTplVer("6.0");
        assertEquals("2.5SO", new FormulaServiceProvider().parseExp(formula(filled)));
    }

    @Test
    public void numberUpperInChineseAndEnglishWords() {
        // Mode 1 gives the Chinese capital amount, also with an empty currency and with mode 1.0;
        // mode 2 with USD gives English words with the cents as /100.
        assertEquals("壹仟贰佰叁拾肆元伍角", v6("NUMBERUPPER(1234.5,\"CNY\",1)"));
        assertEquals("壹仟贰佰叁拾肆元伍角", v6("NUMBERUPPER(1234.5,\"\",1)"));
        assertEquals("ONE THOUSAND TWO HUNDRED THIRTY FOUR AND 50/100", v6("NUMBERUPPER(1234.5,\"USD\",2)"));
        assertEquals("壹仟贰佰叁拾肆元伍角", v6("NUMBERUPPER(1234.5,\"CNY\",1.0)"));
    }

    @Test
    public void imagesFromFilesBitmapsAndPrintResources() throws Exception {
        BufferedImage red = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        // A 3×2 RGB image starts all black; one red pixel is set at (2,1).
        red.setRGB(2, 1, 0xff0000);
        File png = tmp.newFile("a.png"), bmp = tmp.newFile("a.bmp");
        ImageIO.write(red, "png", png);
        ImageIO.write(red, "bmp", bmp);
        assertEquals(3, ImageUtil.getImage("file://" + png.getPath()).getWidth(null));
        BufferedImage fromBmp = (BufferedImage) ImageUtil.getImage(bmp.getPath());
        assertEquals(0xff0000, fromBmp.getRGB(2, 1) & 0xffffff);
        assertEquals(0, fromBmp.getRGB(0, 0) & 0xffffff);
        assertEquals(2, BMPReader.loadBitMap(bmp.getPath()).getHeight(null));
        assertEquals(3, BMPReader.loadBitMap(new FileInputStream(bmp)).getWidth(null));
        // A missing file gives an empty array rather than an exception.
        assertEquals(0, ImageUtil.getImageByteContent(tmp.getRoot() + "/missing.png").length);
        // Print resource 2001 loads as an image 8 pixels wide.
        Image stamp = ImageUtil.makeImage(ImageUtil.getImageByUrl("2001"));
        assertEquals(8, stamp.getWidth(null));
    }

    @Test
    public void streamHelpers() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A copy with a 2-byte buffer still moves all 5 bytes and returns that total.
        assertEquals(5, StreamUtil.copy(new ByteArrayInputStream("hello".getBytes()), out, 2));
        assertEquals("hello", out.toString());
        assertArrayEquals("abc".getBytes(), StreamUtil.readInputStream(new ByteArrayInputStream("abc".getBytes())));
        // Closing null must not throw.
        StreamUtil.closeStream((java.io.InputStream) null);
    }

    @Test
    public void dateMasksOfAFormFromItsMetadata() {
        Map<String, String> masks = Map.of("billdate", "yyyy-MM-dd", "createtime", "yyyy-MM-dd HH:mm:ss");
        // Both methods map each date field of the form to its mask; an empty form id gives an
        // empty map.
        assertEquals(masks, FormApUtil.dateFieldMask("demo_salesorder"));
        assertEquals(masks, FormApUtil.dateFieldMaskMap("demo_salesorder"));
        assertTrue(FormApUtil.dateFieldMask("").isEmpty());
    }

    @Test
    public void propObjectFollowsDottedKeys() {
        DynamicObject so = BusinessDataServiceHelper.loadSingleFromCache(100001L, "demo_salesorder");
        // A dotted key follows the reference: customer.name gives the name property and its value.
        PropertyObject customer = DynamicObjectUtil.getPropObject(so, "customer.name");
        assertEquals("name", customer.getProperty().getName());
        assertEquals("Acme Trading", String.valueOf(customer.getValue()));
        // On a collection the result is the collection property itself, with name as its value
        // property.
        PropertyObject tags = DynamicObjectUtil.getPropObject(so, "tags.name");
        assertEquals("tags", tags.getProperty().getName());
        assertEquals("name", tags.getValueProp().getName());
        // An unknown key gives an empty-string value, not null or an exception.
        assertEquals("", DynamicObjectUtil.getPropObject(so, "nosuch").getValue());
    }

    @Test
    public void fieldValuesOfEachTextFormat() {
        DecimalField amount = new DecimalField(new BigDecimal("1234.567"));
        DateTimeField created = new DateTimeField(Timestamp.valueOf("2026-12-01 08:45:10"));
        created.setDisplayVal("2026/12/01");
        Map<String, Object> amt = Map.of("bindField", "amount", "textFormat", "Amount", "value", amount);
        Map<String, Object> none = Map.of("bindField", "taxrate", "textFormat", "Number", "value", NullField.get());
        Map<String, Object> date = Map.of("bindField", "createtime", "textFormat", "Date", "value", created);
        Map<String, Object> time = Map.of("bindField", "t", "textFormat", "Time", "value", "08:45");
        Map<String, Object> text = Map.of("bindField", "billno", "textFormat", "Text", "value", "SO-1");
        // Amount 1234.567 prints as 1234.57, a NullField with Number format as 0, a Date as its
        // display text, and Time and Text as given; the "|" literals join them.
        assertEquals("1234.57|0|2026/12/01|08:45|SO-1", v6(amt, "\"|\"", none, "\"|\"", date, "\"|\"", time, "\"|\"", text));
        // YEAR and MONTH read the timestamp, and TO_CHAR formats it with the given pattern.
        assertEquals("2026-12", v6("YEAR(", date, ")+\"-\"+MONTH(", date, ")"));
        assertEquals("2026-12-01 08:45", v6("TO_CHAR(", date, ",\"yyyy-MM-dd HH:mm\")"));
    }

    @Test
    public void listValuesAreAllInsideAggregatesAndTheFirstOutside() {
        // Inside SUM and MAX a list field counts as all of its values (1+2.5 = 3.5, max 2.5);
        // outside an aggregate it is its first value, 1.
        assertEquals("3.5|2.5|1", service.formulaResolution(
                formula("[`SUM(`," + LIST + ",`)`,`\\`|\\``,`MAX(`," + LIST + ",`)`,`\\`|\\``," + LIST + "]"), "execute", "6.0"));
        // So LIST+1 is 1+1 = 2.
        assertEquals("2", service.formulaResolution(formula("[" + LIST + ",`+1`]"), "execute", "6.0"));
    }

    @Test
    public void enterBreaksLinesAndSystemValuesStayAsTheyAre() {
        Map<String, Object> sys = Map.of("dataSource", "$DsKey=[System]", "bindField", "=PrintDate()",
                "textFormat", "Number", "value", "2026-12-05");
        // _enter_ becomes the platform line separator, and a value from the System data source is
        // printed unchanged.
        assertEquals("A" + System.lineSeparator() + "2026-12-05", v6("\"A\"", "_enter_", sys));
    }

    @Test
    public void mistakesGetTheModulesMessages() {
        // An unclosed call fails with the syntax prefix in both versions.
        assertTrue(error(() -> service.formulaResolution(formula("[`SUM(1,2`]"), "validateFormula", "6.0")).startsWith(TIPS));
        assertTrue(error(() -> service.formulaResolution(formula("[`sum(1,2`]"), "validateFormula", null)).startsWith(TIPS));
        // A Text field as the first argument of NUMBERUPPER fails validation with its own message,
        // yet executing NUMBERUPPER on "abc" only gives an empty result.
        assertEquals("NUMBERUPPER函数第一个参数必须为数字。", error(() -> service.formulaResolution(
                formula("[`NUMBERUPPER(`," + field("Text", null) + ",`,\\`CNY\\`,1)`]"), "validateFormula", "6.0")));
        assertEquals("", v6("NUMBERUPPER(\"abc\",\"CNY\",1)"));
        // An unknown function is named in the 6.0 message, while the old path gives the general
        // syntax prefix.
        assertTrue(error(() -> service.formulaResolution(formula("[`FOO(1)`]"), "validateFormula", "6.0")).contains("FOO"));
        assertTrue(error(() -> service.formulaResolution(formula("[`sum(1)+foo(1)`]"), "validateFormula", null)).startsWith(TIPS));
    }
}
