// Stand-in for the platform's flex-field entity type: its properties plus the flex properties they stand for.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.flex.FlexProperty;

public class FlexEntityType extends EntityType {
    private final List<FlexProperty> flexProperties = new ArrayList<>();

    public FlexEntityType() {
    }

    public List<FlexProperty> getFlexProperties() { return flexProperties; }
}
