// Stand-in for the print API's service extension point: called before a print and on a print's exception.
package kd.bos.print.api.facade;

import java.util.Map;

public interface IPrintServiceFacade {
    void beforeDoPrint(Map<String, Object> params);
    /** Returns the exception to throw instead, or null to leave it to the next facade. */
    Exception exceptionProcess(Exception e);
}
