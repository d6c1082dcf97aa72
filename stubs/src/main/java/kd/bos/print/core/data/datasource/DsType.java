// Stand-in for the print engine's data source kinds.
package kd.bos.print.core.data.datasource;

public enum DsType {
    MAIN, ENTRY, SUBENTRY, ATTACH, REF, CUSTOM, APPROVELINE, APPROVEACTIVITY
}
