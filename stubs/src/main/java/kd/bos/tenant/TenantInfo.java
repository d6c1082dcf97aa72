// Stand-in for the platform's tenant description: id, name and the instance number of the deployment.
package kd.bos.tenant;

public class TenantInfo {
    private final String id;
    private final String name;
    private final String instanceNumber;

    public TenantInfo(String id, String name, String instanceNumber) {
        this.id = id;
        this.name = name;
        this.instanceNumber = instanceNumber;
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public String getInstanceNumber() { return instanceNumber; }
}
