// Stand-in for the print API's "control has a border" marker.
package kd.bos.print.api.metedata.control.support;

import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.prop.Border;

public interface IBorderSupport {
    LocaleValue<Border> getBorder();
}
