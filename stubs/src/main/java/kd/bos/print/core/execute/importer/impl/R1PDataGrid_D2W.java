// Stand-in for the print engine's data-grid data importer: here only the key under which a merged print puts a head field's value into each entry row (so a grid cell bound to a head field finds it in its row).
package kd.bos.print.core.execute.importer.impl;

public final class R1PDataGrid_D2W {
    public static final String MERGE_HEAD_PREFIX = "$mergehead.";
    private R1PDataGrid_D2W() {}
    public static String getMergeHeadField(String headField) { return MERGE_HEAD_PREFIX + headField; }
}
