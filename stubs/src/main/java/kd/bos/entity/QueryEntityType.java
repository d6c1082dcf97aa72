// Stand-in for the platform's query (view) entity type.
package kd.bos.entity;

public class QueryEntityType extends BillEntityType {
}
