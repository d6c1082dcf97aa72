// Stand-in for the platform's design-time form metadata bean: only its class is used (as the ORM type to read with).
package kd.bos.metadata.form;

public class DesignFormMeta {
    private String id;
    private String number;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getNumber() { return number; }

    public void setNumber(String number) { this.number = number; }
}
