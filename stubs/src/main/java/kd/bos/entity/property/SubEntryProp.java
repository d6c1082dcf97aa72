// Stand-in for the platform's subentry property: an entry of an entry (its item type is a SubEntryType).
package kd.bos.entity.property;

public class SubEntryProp extends EntryProp {
}
