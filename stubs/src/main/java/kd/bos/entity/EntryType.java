// Stand-in for the platform's entry (detail rows) entity type; getParent() is the owning type.
package kd.bos.entity;

public class EntryType extends EntityType {
}
