// Stand-in for the print engine's plugin proxy: dispatches the data load events to the registered print plugins.
package kd.bos.print.core.plugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.plugin.event.AfterLoadDataEvent;
import kd.bos.print.core.plugin.event.BeforeLoadDataEvent;
import kd.bos.print.core.plugin.event.CustomDataLoadEvent;

public class PrintPluginProxy {
    /** A print plugin; override the events it handles. */
    public interface Plugin {
        default void beforeLoadData(BeforeLoadDataEvent evt) { }
        default void afterLoadData(AfterLoadDataEvent evt) { }
        default void loadCustomData(CustomDataLoadEvent evt) { }
    }

    private final List<Plugin> plugins = new ArrayList<>();

    public void addPlugin(Plugin plugin) { plugins.add(plugin); }

    public void fireBeforeLoadData(BeforeLoadDataEvent evt) { plugins.forEach(p -> p.beforeLoadData(evt)); }

    public void fireAfterLoadData(AfterLoadDataEvent evt) { plugins.forEach(p -> p.afterLoadData(evt)); }

    public void fireLoadCustomData(CustomDataLoadEvent evt) { plugins.forEach(p -> p.loadCustomData(evt)); }
}
