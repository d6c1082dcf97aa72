// Stand-in for the print API's data source extension point: supplies the entity type of a form number.
package kd.bos.print.api.facade;

import kd.bos.entity.MainEntityType;

public interface IPrtDataSourceFacade {
    MainEntityType getDataEntityType(String number);
}
