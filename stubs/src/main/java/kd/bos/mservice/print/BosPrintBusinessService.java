// Stand-in for the platform's print business microservice: records that bills were printed.
package kd.bos.mservice.print;

import kd.bos.mservice.print.param.PrintInfoParam;

public interface BosPrintBusinessService {
    void updatePrintInfo(PrintInfoParam param);
}
