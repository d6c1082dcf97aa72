// Stand-in for the platform's license check result: a plain bean (licensed or not, with a message).
package kd.bos.license.api;

public class LicenseCheckResult {
    private Boolean hasLicense;
    private String msg;

    public LicenseCheckResult(Boolean hasLicense, String msg) { this.hasLicense = hasLicense; this.msg = msg; }
    public Boolean getHasLicense() { return hasLicense; }
    public void setHasLicense(Boolean hasLicense) { this.hasLicense = hasLicense; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
}
