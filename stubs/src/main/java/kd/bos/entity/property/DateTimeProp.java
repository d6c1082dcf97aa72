// Stand-in for the platform's date-time field property (java.util.Date value): region type (2 = date and time), the org field whose time zone applies, and that time zone (the system's here).
package kd.bos.entity.property;

import java.util.Date;

import kd.bos.service.InteTimeZone;

public class DateTimeProp extends FieldProp {
    private int regionType = 2;
    private String relateOrg;

    public DateTimeProp() {
        super(Date.class, null);
    }

    public int getRegionType() { return regionType; }

    public void setRegionType(int regionType) { this.regionType = regionType; }

    public String getRelateOrg() { return relateOrg; }

    public void setRelateOrg(String relateOrg) { this.relateOrg = relateOrg; }

    public InteTimeZone getTimeZone(Long orgId) {
        return InteTimeZone.getSysTimeZone();
    }
}
