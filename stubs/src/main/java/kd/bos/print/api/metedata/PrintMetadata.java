// Stand-in for the print template metadata: header data, the paper and the pages of controls; toString() is its JSON.
package kd.bos.print.api.metedata;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson2.JSONReader;
import com.alibaba.fastjson2.annotation.JSONType;
import com.alibaba.fastjson2.reader.ObjectReader;

import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.Paper;

@JSONType(deserializer = PrintMetadata.JsonReader.class)
public class PrintMetadata implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id, number, formId, type, bizType, version, refDs;
    private LocaleValue<String> name = new LocaleValue<>();
    private WFParam wfParam;
    private Paper paper;
    private List<List<Control>> pages = new ArrayList<>();

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public LocaleValue<String> getName() { return name; }
    public void setName(LocaleValue<String> name) { this.name = name == null ? new LocaleValue<>() : name; }
    public String getFormId() { return formId; }
    public void setFormId(String formId) { this.formId = formId; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getBizType() { return bizType; }
    public void setBizType(String bizType) { this.bizType = bizType; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getRefDs() { return refDs; }
    public void setRefDs(String refDs) { this.refDs = refDs; }
    public WFParam getWfParam() { return wfParam; }
    public void setWfParam(WFParam wfParam) { this.wfParam = wfParam; }

    /** The paper; when not given apart, the first Paper control of the pages. */
    public Paper getPaper() {
        if (paper == null) {
            for (List<Control> page : pages)
                for (Control c : page)
                    if (c instanceof Paper) return paper = (Paper) c;
        }
        return paper;
    }
    public void setPaper(Paper paper) { this.paper = paper; }
    public List<List<Control>> getPages() { return pages; }
    public void setPages(List<List<Control>> pages) { this.pages = pages == null ? new ArrayList<>() : pages; }

    @Override
    public String toString() { return JSON.toJSONString(this); }

    /** fastjson reads a template (object or JSON string) through MetadataUtil, so beans holding one (PrintTask) deserialize. */
    public static class JsonReader implements ObjectReader<PrintMetadata> {
        @Override
        public PrintMetadata readObject(JSONReader reader, Type fieldType, Object fieldName, long features) {
            Object v = reader.readAny();
            return v == null ? null : MetadataUtil.parseMetadata(v instanceof String ? (String) v : JSON.toJSONString(v));
        }
    }
}
