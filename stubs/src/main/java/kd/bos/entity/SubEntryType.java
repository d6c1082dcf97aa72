// Stand-in for the platform's subentry entity type; getParent() is its EntryType.
package kd.bos.entity;

public class SubEntryType extends EntryType {
}
