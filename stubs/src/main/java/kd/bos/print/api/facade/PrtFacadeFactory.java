// Stand-in for the print API's facade registry: lists of registered facades (empty until a host registers some).
package kd.bos.print.api.facade;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PrtFacadeFactory {
    private static final List<IPrintServiceFacade> SERVICE_FACADES = new CopyOnWriteArrayList<>();
    private static final List<IPrtDataSourceFacade> DS_FACADES = new CopyOnWriteArrayList<>();
    private PrtFacadeFactory() { }

    public static List<IPrintServiceFacade> getAllPrtServiceFacades() { return SERVICE_FACADES; }
    public static List<IPrtDataSourceFacade> getAllPrtDataSourceFacades() { return DS_FACADES; }
    public static void register(IPrintServiceFacade facade) { SERVICE_FACADES.add(facade); }
    public static void register(IPrtDataSourceFacade facade) { DS_FACADES.add(facade); }
}
