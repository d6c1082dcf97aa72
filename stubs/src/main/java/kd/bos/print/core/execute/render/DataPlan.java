// Stand-in part of the print engine: collects the bound fields of a report model per data source, builds the data sources (MAIN with entry/sub-entry/attachment children, REF from the template's refDs, CUSTOM, workflow) and loads one bill's data through the job's data provider.
package kd.bos.print.core.execute.render;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.IPrintDataProvider;
import kd.bos.print.core.data.datasource.CustomDataSource;
import kd.bos.print.core.data.datasource.DsType;
import kd.bos.print.core.data.datasource.MainDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.data.datasource.RefDataSource;
import kd.bos.print.core.data.datasource.WorkflowDataSource;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.execute.ExecuteJob;
import kd.bos.print.core.model.IBindFieldSupport;
import kd.bos.print.core.model.designer.IR1Page;
import kd.bos.print.core.model.designer.common.IAnchorSupport;
import kd.bos.print.core.model.designer.common.IContainer;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.designer.common.ITextSupport;
import kd.bos.print.core.model.designer.grid.AbstractCell;
import kd.bos.print.core.model.designer.grid.AbstractGrid;
import kd.bos.print.core.model.designer.grid.AbstractRow;
import kd.bos.print.core.model.designer.grid.datagrid.DataGrid;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridGroupRow;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridDetailRow;

// refDs (template JSON): [{"formId": "<ref form>", "dsName": "<optional, default formId>",
//   "relations": [{"refField": "<field of the ref form>", "srcField": "<field of the printed bill>"}],
//   "filter": {"<field of the ref form>": <value>}}]  (single "refField"/"srcField" keys are accepted too;
//   a ref source without relation or filter loads no rows).
public class DataPlan {
    private final ExecuteJob job;
    private final String formId;
    private MainEntityType mainType;
    /** data source name -> field keys */
    private final Map<String, Set<String>> fields = new LinkedHashMap<>();
    private final Map<String, DsType> kinds = new HashMap<>();
    private final Set<String> mergeDs = new HashSet<>();
    private final List<JSONObject> refs = new ArrayList<>();

    public DataPlan(ExecuteJob job) {
        this.job = job;
        this.formId = job.getFormId();
        if (formId != null && !formId.isEmpty()) {
            try {
                mainType = EntityMetadataCache.getDataEntityType(formId);
            } catch (RuntimeException e) {
                mainType = null;
            }
        }
        if (job.getRefDs() != null && !job.getRefDs().trim().isEmpty()) {
            try {
                Object parsed = JSON.parse(job.getRefDs());
                if (parsed instanceof JSONArray) {
                    for (Object o : (JSONArray) parsed) if (o instanceof JSONObject) refs.add((JSONObject) o);
                } else if (parsed instanceof JSONObject) {
                    refs.add((JSONObject) parsed);
                }
            } catch (RuntimeException e) {
                throw new PrintException("3", "Template refDs of job '" + job.getName() + "' is not valid JSON: " + e.getMessage(), e);
            }
        }
        for (IR1Page page : job.getModel().getPages()) collect(page, null);
    }

    public boolean isMergePrint() { return !mergeDs.isEmpty(); }

    // ---- collecting bound fields ----

    private void collect(Object o, String gridDs) {
        if (o instanceof AbstractGrid) {
            AbstractGrid g = (AbstractGrid) o;
            String ds = g.getDatasource();
            if (notBlank(ds)) {
                bind(ds, null);
                if (g.isMergePrint()) mergeDs.add(ds);
            }
            for (AbstractRow r : g.getRows()) {
                if (r instanceof DataGridGroupRow && ((DataGridGroupRow) r).getGroup() != null) bind(ds, ((DataGridGroupRow) r).getGroup().getGroupField());
                if (r instanceof DataGridDetailRow) bind(ds, ((DataGridDetailRow) r).getMergeByField());
                for (AbstractCell c : r.getCells()) if (c != null) collect(c, ds);
            }
            if (o instanceof DataGrid) for (DataGrid sub : ((DataGrid) o).getSubDataGrids()) collect(sub, ds);
            if (g.getTableTail() != null) collect(g.getTableTail(), ds);
        }
        if (o instanceof IBindFieldSupport && !(o instanceof AbstractGrid)) {
            IBindFieldSupport b = (IBindFieldSupport) o;
            if (notBlank(b.getDatasource())) bind(b.getDatasource(), b.getBindField());
        }
        if (o instanceof ITextSupport) formulaFields(((ITextSupport) o).getFormulaData());
        if (o instanceof IAnchorSupport && notBlank(((IAnchorSupport) o).getLinkDs())) {
            bind(((IAnchorSupport) o).getLinkDs(), ((IAnchorSupport) o).getLinkField());
        }
        if (o instanceof IContainer) for (IReportObject c : ((IContainer) o).getChildren()) collect(c, gridDs);
    }

    private void formulaFields(String formula) {
        for (Object item : Formulas.parse(formula)) {
            if (item instanceof Map) {
                Object ds = ((Map<?, ?>) item).get("dataSource");
                Object bf = ((Map<?, ?>) item).get("bindField");
                if (ds != null && notBlank(ds.toString())) bind(ds.toString(), bf == null ? null : bf.toString());
            }
        }
    }

    private void bind(String ds, String key) {
        if (!notBlank(ds) || BillData.isSystem(ds)) return;
        if (ds.equals(formId) && notBlank(key) && isAttachPanel(key)) {
            ds = formId + "." + key; // attachment panel: its file names are put on the bill row under the panel key
        }
        Set<String> keys = fields.computeIfAbsent(ds, k -> new LinkedHashSet<>());
        if (notBlank(key)) keys.add(key);
        kinds.computeIfAbsent(ds, this::classify);
    }

    /** A key of the bill that is neither a property nor an entry of the form: an attachment panel. */
    private boolean isAttachPanel(String key) {
        if (mainType == null || mainType.getAllFields() == null || mainType.getAllFields().isEmpty()) return false;
        String first = key.split("\\.")[0];
        if ("id".equals(first) || "seq".equals(first) || "billno".equals(first)) return false;
        return !mainType.getAllFields().containsKey(first) && mainType.getProperty(first) == null
                && (mainType.getAllEntities() == null || !mainType.getAllEntities().containsKey(first));
    }

    private DsType classify(String ds) {
        String[] s = BillData.segs(ds);
        String first = s[0];
        if (first.equals(formId)) {
            if (s.length == 1) return DsType.MAIN;
            String last = s[s.length - 1];
            // a report form's rows come as a collection of the main row: no attachment panels there
            if (mainType != null && !(mainType instanceof BillEntityType)) return DsType.ENTRY;
            if (mainType != null && mainType.getAllEntities() != null && !mainType.getAllEntities().containsKey(last)) return DsType.ATTACH;
            return s.length > 2 ? DsType.SUBENTRY : DsType.ENTRY;
        }
        for (JSONObject r : refs) if (first.equals(refName(r))) return DsType.REF;
        String l = ds.toLowerCase();
        if (l.contains("approveline")) return DsType.APPROVELINE;
        if (l.contains("approveactivity") || l.contains("activity")) return DsType.APPROVEACTIVITY;
        return DsType.CUSTOM;
    }

    private static String refName(JSONObject r) {
        String n = r.getString("dsName");
        return notBlank(n) ? n : r.getString("formId");
    }

    static boolean notBlank(String s) { return s != null && !s.trim().isEmpty(); }

    // ---- loading ----

    /** The bills to print: one per pk (all pks in one when a grid prints merged; one without pks for reports). */
    public List<BillData> load(List<Object> pkIds, Runnable stopCheck) {
        IPrintDataProvider provider = job.getDataProvider();
        if (provider == null) throw new PrintException("3", "Print job '" + job.getName() + "' has no data provider.");
        ExecuteContext ctx = ExecuteContext.get();
        if (ctx.getPluginProxy() != null) provider.setPluginProxy(ctx.getPluginProxy());
        if (isMergePrint()) ctx.getHasMergePrintDsMap().computeIfAbsent(ctx.getTplKey() == null ? "" : ctx.getTplKey(), k -> new HashSet<>()).addAll(mergeDs);
        List<BillData> bills = new ArrayList<>();
        List<Object> pks = pkIds == null ? new ArrayList<>() : new ArrayList<>(pkIds);
        if (pks.isEmpty()) {
            bills.add(loadBill(provider, null, pks));
        } else if (isMergePrint()) {
            bills.add(loadBill(provider, pks.get(0), pks));
        } else {
            for (Object pk : pks) {
                stopCheck.run();
                bills.add(loadBill(provider, pk, java.util.Collections.singletonList(pk)));
            }
        }
        return bills;
    }

    private BillData loadBill(IPrintDataProvider provider, Object pk, List<Object> pks) {
        DataRowSet mainRow = null;
        String mainName = formId;
        if (formId != null) {
            MainDataSource main = new MainDataSource(formId, formId, mainType);
            main.setPageId(job.getPageId());
            main.setSortPKIds(new ArrayList<>(pks));
            Set<String> mainKeys = fields.getOrDefault(formId, new HashSet<>());
            for (String k : mainKeys) main.addQueryField(k);
            for (JSONObject r : refs) for (String[] rel : relations(r)) main.addQueryField(rel[1]);
            for (Map.Entry<String, DsType> e : kinds.entrySet()) {
                DsType k = e.getValue();
                if (k == DsType.ENTRY || k == DsType.SUBENTRY || k == DsType.ATTACH) {
                    PrtDataSource child = main.getOrAddChild(e.getKey(), k);
                    child.setMergePrint(mergeDs.contains(e.getKey()));
                    if (k == DsType.ATTACH) {
                        String[] s = BillData.segs(e.getKey());
                        child.addQueryField(s[s.length - 1]);
                    } else {
                        for (String f : fields.get(e.getKey())) child.addQueryField(f);
                    }
                }
            }
            if (!pks.isEmpty() && mainType != null) {
                String pkName = mainType.getPrimaryKey() == null ? "id" : mainType.getPrimaryKey().getName();
                List<Object> ids = new ArrayList<>();
                for (Object p : pks) ids.add(normalizePk(p));
                main.setQFilter(ids.size() == 1 ? new QFilter(pkName, "=", ids.get(0)) : new QFilter(pkName, "in", ids));
            }
            List<DataRowSet> rows = provider.getData(main);
            mainRow = rows == null || rows.isEmpty() ? null : rows.get(0);
            if (mainRow == null && pk != null && mainType != null) {
                throw new PrintException("3", "Bill " + pk + " of form " + formId + " was not found.");
            }
        }
        BillData bill = new BillData(pk, mainRow, mainName, kinds);
        for (Map.Entry<String, DsType> e : kinds.entrySet()) {
            String ds = e.getKey();
            Set<String> keys = fields.get(ds);
            PrtDataSource src;
            switch (e.getValue()) {
                case REF: src = refSource(ds, bill.main); break;
                case CUSTOM: src = new CustomDataSource(ds, formId, pk); break;
                case APPROVELINE:
                case APPROVEACTIVITY:
                    src = new WorkflowDataSource(ds, e.getValue(), formId, pk == null ? null : String.valueOf(pk), job.getWorkFlowParams());
                    break;
                default: continue;
            }
            if (src == null) { bill.others.put(ds, new ArrayList<>()); continue; }
            for (String k : keys) src.addQueryField(k);
            List<DataRowSet> rows = provider.getData(src);
            bill.others.put(ds, rows == null ? new ArrayList<>() : rows);
        }
        return bill;
    }

    private PrtDataSource refSource(String ds, DataRowSet main) {
        JSONObject def = null;
        for (JSONObject r : refs) if (BillData.segs(ds)[0].equals(refName(r))) def = r;
        if (def == null) return null;
        String refForm = def.getString("formId");
        if (!notBlank(refForm)) throw new PrintException("3", "Template refDs entry '" + refName(def) + "' has no formId.");
        MainEntityType type;
        try {
            type = EntityMetadataCache.getDataEntityType(refForm);
        } catch (RuntimeException e) {
            throw new PrintException("3", "Reference form '" + refForm + "' of the template is unknown: " + e.getMessage(), e);
        }
        RefDataSource ref = new RefDataSource(ds, refForm, type);
        QFilter filter = null;
        for (String[] rel : relations(def)) {
            Field f = main.getField(rel[1]);
            Object v = f.getValue();
            if (v == null) v = f.getDisplayText();
            QFilter q = new QFilter(rel[0], "=", v);
            filter = filter == null ? q : filter.and(q);
        }
        JSONObject fixed = def.getJSONObject("filter");
        if (fixed != null) {
            for (Map.Entry<String, Object> e : fixed.entrySet()) {
                QFilter q = e.getValue() instanceof Collection ? new QFilter(e.getKey(), "in", e.getValue()) : new QFilter(e.getKey(), "=", e.getValue());
                filter = filter == null ? q : filter.and(q);
            }
        }
        ref.setQFilter(filter);
        return ref;
    }

    /** [refField, srcField] pairs of a refDs entry. */
    private static List<String[]> relations(JSONObject def) {
        List<String[]> out = new ArrayList<>();
        if (notBlank(def.getString("refField")) && notBlank(def.getString("srcField"))) {
            out.add(new String[] {def.getString("refField"), def.getString("srcField")});
        }
        JSONArray rels = def.getJSONArray("relations");
        if (rels != null) {
            for (Object o : rels) {
                if (o instanceof JSONObject) {
                    JSONObject j = (JSONObject) o;
                    if (notBlank(j.getString("refField")) && notBlank(j.getString("srcField"))) out.add(new String[] {j.getString("refField"), j.getString("srcField")});
                }
            }
        }
        return out;
    }

    private static Object normalizePk(Object pk) {
        if (pk instanceof String) {
            String s = ((String) pk).trim();
            if (s.matches("-?\\d{1,18}")) return Long.parseLong(s);
        }
        if (pk instanceof Integer) return ((Integer) pk).longValue();
        return pk;
    }
}
