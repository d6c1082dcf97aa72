// Stand-in for the print engine's client service: receives the client print jobs and saves the task result.
package kd.bos.print.core.service;

import kd.bos.print.core.execute.qrender.CJob;

public interface IClientService {
    void setPrinter(String printer);

    void execute(CJob cJob);

    int getCopyNum();

    void savePrtResult(PrtAttach prtAttach);

    /** Pages per client job. */
    default int getMaxPageSize() { return 20; }
}
