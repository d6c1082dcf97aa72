// Stand-in for the platform's deploy file bean: a generated file (name, content) of a template.
package kd.bos.mservice.print.param;

import java.io.Serializable;

public class PrintDeployFile implements Serializable {
    private String id;
    private String number;
    private String fileName;
    private String content;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getNumber() { return number; }

    public void setNumber(String number) { this.number = number; }

    public String getFileName() { return fileName; }

    public void setFileName(String fileName) { this.fileName = fileName; }

    public String getContent() { return content; }

    public void setContent(String content) { this.content = content; }
}
