// Stand-in for the platform's entity type (head, entry or subentry): a DynamicObjectType with a table.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityType extends DynamicObjectType {
}
