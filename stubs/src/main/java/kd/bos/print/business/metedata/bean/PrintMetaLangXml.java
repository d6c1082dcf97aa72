// Stand-in for the print template language file (.prtx) content: a JAXB bean of template id, number, name, language and texts.
package kd.bos.print.business.metedata.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "PrintMetaLang")
@XmlAccessorType(XmlAccessType.FIELD)
public class PrintMetaLangXml {
    @XmlElement(name = "Id")
    private String id;
    @XmlElement(name = "Number")
    private String number;
    @XmlElement(name = "Name")
    private String name;
    @XmlElement(name = "LocalId")
    private String localId;
    @XmlElement(name = "Data")
    private String data;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLocalId() { return localId; }
    public void setLocalId(String localId) { this.localId = localId; }
    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
}
