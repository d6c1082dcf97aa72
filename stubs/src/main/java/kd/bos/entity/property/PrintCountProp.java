// Stand-in for the platform's print-count field property (Integer value) and its record models.
package kd.bos.entity.property;

public class PrintCountProp extends IntegerProp {
    public enum PrintRecordModel {
        PRINT("print"), PREVIEW("preview");

        private final String value;

        PrintRecordModel(String value) { this.value = value; }

        public String getValue() { return value; }
    }
}
