// Stand-in part of the print engine: lays out one bill on the pages of a report model — static objects, bound texts, formulas, pictures, lines, header/footer bands, and grids that flow over as many physical pages as their rows need (data grid: header rows repeated per page, one detail row per data row, group and statistic rows; card grid: one card per data row; layout grid: once). Objects above the first grid repeat on every page, objects below it follow the grid.
package kd.bos.print.core.execute.render;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.apache.pdfbox.pdmodel.font.PDFont;

import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.field.DecimalField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.ImageField;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.model.IBindFieldSupport;
import kd.bos.print.core.model.designer.BarcodeObject;
import kd.bos.print.core.model.designer.FooterObject;
import kd.bos.print.core.model.designer.IR1Page;
import kd.bos.print.core.model.designer.LineObject;
import kd.bos.print.core.model.designer.PictureObject;
import kd.bos.print.core.model.designer.ReportModel;
import kd.bos.print.core.model.designer.RichTextObject;
import kd.bos.print.core.model.designer.common.IContainer;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.designer.common.ITextSupport;
import kd.bos.print.core.model.designer.grid.AbstractCell;
import kd.bos.print.core.model.designer.grid.AbstractColumn;
import kd.bos.print.core.model.designer.grid.AbstractGrid;
import kd.bos.print.core.model.designer.grid.AbstractRow;
import kd.bos.print.core.model.designer.grid.MergeBlock;
import kd.bos.print.core.model.designer.grid.cardgrid.CardGrid;
import kd.bos.print.core.model.designer.grid.datagrid.DataGrid;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridCell;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridGroupRow;
import kd.bos.print.core.model.designer.grid.tabletail.TableTail;
import kd.bos.print.core.service.ServiceProxy;

public final class Layout {
    private static final double A4_W = 2100, A4_H = 2970;

    private final ReportModel model;
    private final BillData bill;
    private final ServiceProxy services;
    private final Fonts measure;
    private final Map<String, byte[]> imageCache;
    private final Runnable stopCheck;
    private final List<Sheet> sheets = new ArrayList<>();

    private float paperW, paperH, ox, oy;
    private double areaH;
    private double contTop;
    private double limit;

    public Layout(ReportModel model, BillData bill, ServiceProxy services, Fonts measure, Map<String, byte[]> imageCache, Runnable stopCheck) {
        this.model = model;
        this.bill = bill;
        this.services = services;
        this.measure = measure;
        this.imageCache = imageCache;
        this.stopCheck = stopCheck;
    }

    static float pt(double lom) { return (float) (lom * 72.0 / 254.0); }

    public List<Sheet> run() {
        for (IR1Page page : model.getPages()) {
            stopCheck.run();
            page(page);
        }
        return sheets;
    }

    // ---- pages ----

    private void paper(IR1Page page) {
        Object pi = page.getExtendProperty("pi");
        R1PrintInfo info = pi instanceof R1PrintInfo ? (R1PrintInfo) pi : model.getR1PrintInfo();
        double w = info != null && info.getPaperWidth() > 0 ? info.getPaperWidth() : A4_W;
        double h = info != null && info.getPaperHeight() > 0 ? info.getPaperHeight() : A4_H;
        if (info != null && "LANDSCAPE".equalsIgnoreCase(info.getOrientation()) && w < h) { double t = w; w = h; h = t; }
        double ml = info == null ? 0 : info.getMarginLeft(), mt = info == null ? 0 : info.getMarginTop();
        double mb = info == null ? 0 : info.getMarginBottom();
        paperW = pt(w);
        paperH = pt(h);
        ox = pt(ml);
        oy = pt(mt);
        areaH = page.getHeightLom() > 0 ? page.getHeightLom() : h - mt - mb;
    }

    private Sheet newSheet() {
        Sheet s = new Sheet(paperW, paperH);
        sheets.add(s);
        return s;
    }

    private Sheet cur() { return sheets.get(sheets.size() - 1); }

    private void page(IR1Page page) {
        paper(page);
        List<FooterObject> bands = new ArrayList<>();
        List<AbstractGrid> grids = new ArrayList<>();
        List<IReportObject> statics = new ArrayList<>();
        for (IReportObject o : page.getChildren()) {
            if (o == null || o.isHide()) continue;
            if (o instanceof FooterObject) bands.add((FooterObject) o);
            else if (o instanceof AbstractGrid) grids.add((AbstractGrid) o);
            else statics.add(o);
        }
        grids.sort(Comparator.comparingInt(IReportObject::getYLom));
        limit = areaH;
        for (FooterObject b : bands) if (isFooter(b)) limit = Math.min(limit, b.getYLom());
        contTop = grids.isEmpty() ? 0 : grids.get(0).getYLom();
        List<IReportObject> repeated = new ArrayList<>(), flow = new ArrayList<>(grids);
        for (IReportObject o : statics) (o.getYLom() < contTop || grids.isEmpty() ? repeated : flow).add(o);
        flow.sort(Comparator.comparingInt(IReportObject::getYLom));

        int first = sheets.size();
        newSheet();
        double shift = 0;
        for (IReportObject o : flow) {
            if (o instanceof AbstractGrid) {
                AbstractGrid g = (AbstractGrid) o;
                int before = sheets.size();
                double end = grid(g, g.getYLom() + shift);
                if (g.getTableTail() != null && !g.getTableTail().isHide()) end = tail(g.getTableTail(), end);
                double s = end - (g.getYLom() + g.getHeightLom());
                shift = sheets.size() != before ? s : Math.max(shift, s);
            } else {
                double y = o.getYLom() + shift;
                if (y + o.getHeightLom() > limit && y > contTop) {
                    newSheet();
                    shift = contTop - o.getYLom();
                    y = contTop;
                }
                object(o, 0, y - o.getYLom(), null, null);
            }
        }
        int last = sheets.size() - 1;
        for (int i = first; i <= last; i++) {
            Sheet s = sheets.get(i);
            List<Sheet.Op> grown = new ArrayList<>(s.ops);
            s.ops.clear();
            background(page, s);
            for (IReportObject o : repeated) if (printsOn(o, i - first, last - first)) object(o, 0, 0, null, null, s);
            for (FooterObject b : bands) if (printsOn(b, i - first, last - first)) band(b, s);
            s.ops.addAll(grown);
        }
    }

    private static boolean isFooter(FooterObject b) { return b.getType() != null && b.getType().toLowerCase(Locale.ROOT).contains("footer"); }

    private static boolean printsOn(IReportObject o, int index, int lastIndex) {
        String p = o.getPrintAtPage() == null ? "" : o.getPrintAtPage().toLowerCase(Locale.ROOT);
        if (p.contains("first")) return index == 0;
        if (p.contains("last")) return index == lastIndex;
        if (p.contains("odd")) return index % 2 == 0;
        if (p.contains("even")) return index % 2 == 1;
        return true;
    }

    private void background(IR1Page page, Sheet s) {
        Object pi = page.getExtendProperty("pi");
        R1PrintInfo info = pi instanceof R1PrintInfo ? (R1PrintInfo) pi : model.getR1PrintInfo();
        if (info != null && info.isShowBgImage() && DataPlan.notBlank(info.getBgImageUrl())) {
            byte[] img = image(info.getBgImageUrl());
            if (img != null) s.ops.add(Sheet.image(0, 0, paperW, paperH, img, false, null));
        }
    }

    private void band(FooterObject b, Sheet s) {
        for (IReportObject c : b.getChildren()) {
            if (c == null || c.isHide()) continue;
            boolean absolute = c.getYLom() >= b.getYLom() && c.getYLom() + c.getHeightLom() <= b.getYLom() + b.getHeightLom() + 1;
            object(c, absolute ? 0 : b.getXLom(), absolute ? 0 : b.getYLom(), null, null, s);
        }
    }

    private double tail(TableTail t, double y) {
        if (y + t.getHeightLom() > limit && y > contTop) {
            newSheet();
            y = contTop;
        }
        double dy = y - t.getYLom();
        for (IReportObject c : t.getChildren()) {
            if (c == null || c.isHide()) continue;
            boolean absolute = c.getYLom() >= t.getYLom();
            object(c, absolute ? 0 : t.getXLom(), absolute ? dy : y, null, null);
        }
        return y + t.getHeightLom();
    }

    // ---- objects ----

    private void object(IReportObject o, double dx, double dy, DataRowSet row, String rowDs) { object(o, dx, dy, row, rowDs, cur()); }

    private void object(IReportObject o, double dxLom, double dyLom, DataRowSet row, String rowDs, Sheet s) {
        if (o == null || o.isHide()) return;
        float x = ox + pt(o.getXLom() + dxLom), y = oy + pt(o.getYLom() + dyLom), w = pt(o.getWidthLom()), h = pt(o.getHeightLom());
        StyleAttributes sa = o.getStyleAttribute();
        if (o instanceof AbstractGrid) return; // grids inside containers are not laid out
        if (o instanceof LineObject) {
            String d = ((LineObject) o).getDirection();
            float lw = sa == null ? 0.75f : Math.max(sa.getBorderLineStyle(Styles.Position.TOP).getWidth(), 0.75f);
            java.awt.Color c = sa == null ? null : sa.getBorderColor(Styles.Position.TOP);
            boolean vertical = d != null ? d.toLowerCase(Locale.ROOT).startsWith("v") : h > w;
            s.ops.add(vertical ? Sheet.line(x + w / 2, y, x + w / 2, y + h, lw, c) : Sheet.line(x, y + h / 2, x + w, y + h / 2, lw, c));
            return;
        }
        if (!(o instanceof FooterObject) && !(o instanceof TableTail)) s.ops.add(Sheet.box(x, y, w, h, sa));
        if (o instanceof PictureObject) {
            PictureObject p = (PictureObject) o;
            byte[] img = pictureBytes(p, row, rowDs);
            if (img != null) s.ops.add(Sheet.image(x, y, w, h, img, p.getScale() == 0, sa));
            return;
        }
        if (o instanceof BarcodeObject) {
            BarcodeObject b = (BarcodeObject) o;
            String t = Formulas.eval(b.getFormulaData(), (ds, bf) -> formulaValue(ds, bf, row, rowDs), services.getFormulaService());
            if (t == null) t = DataPlan.notBlank(b.getDatasource()) ? text(b, row, rowDs) : b.getSampleTxt();
            if (t != null && !t.isEmpty()) s.ops.add(Sheet.text(x, y, w, h, t, centered(sa), false));
            return;
        }
        if (o instanceof IBindFieldSupport) {
            Field<?> f = boundField((IBindFieldSupport) o, row, rowDs);
            if (f instanceof ImageField) {
                byte[] img = image(String.valueOf(f.getValue()));
                if (img != null) s.ops.add(Sheet.image(x, y, w, h, img, false, sa));
                return;
            }
            String t = text(o, row, rowDs);
            if (!t.isEmpty()) {
                boolean wrap = (sa != null && sa.isWrapText()) || (o instanceof ITextSupport && ((ITextSupport) o).isAdjustHeight());
                if (wrap && o instanceof ITextSupport && ((ITextSupport) o).isAdjustHeight()) h = Math.max(h, textHeight(t, sa, w));
                s.ops.add(Sheet.text(x, y, w, h, t, sa, wrap));
            }
        }
        if (o instanceof IContainer && !(o instanceof FooterObject) && !(o instanceof TableTail) && !(o instanceof IR1Page)) {
            for (IReportObject c : ((IContainer) o).getChildren()) object(c, dxLom + o.getXLom(), dyLom + o.getYLom(), row, rowDs, s);
        }
    }

    private static StyleAttributes centered(StyleAttributes sa) {
        StyleAttributes c = sa == null ? new StyleAttributes() : sa.clone();
        if (c.getHorizontalAlign() == null) c.setHorizontalAlign(Styles.HorizontalAlignment.CENTER);
        return c;
    }

    private byte[] pictureBytes(PictureObject p, DataRowSet row, String rowDs) {
        if (DataPlan.notBlank(p.getDatasource()) && !BillData.isSystem(p.getDatasource())) {
            Field<?> f = bill.field(p.getDatasource(), DataPlan.notBlank(p.getBindField()) ? p.getBindField() : p.getImageExpression(), row, rowDs);
            Object v = f.getValue();
            return v == null || f instanceof NullField ? null : image(String.valueOf(v));
        }
        String key = DataPlan.notBlank(p.getImageExpression()) ? p.getImageExpression() : p.getBindField();
        return DataPlan.notBlank(key) ? image(key) : null;
    }

    private byte[] image(String key) {
        if (!DataPlan.notBlank(key) || services.getAttachmentService() == null) return null;
        if (imageCache.containsKey(key)) return imageCache.get(key);
        byte[] b;
        try {
            b = services.getAttachmentService().getImage(key);
        } catch (RuntimeException e) {
            b = null;
        }
        if (b != null && b.length == 0) b = null;
        imageCache.put(key, b);
        return b;
    }

    // ---- values ----

    private Field<?> boundField(IBindFieldSupport b, DataRowSet row, String rowDs) {
        String ds = b.getDatasource();
        if (!DataPlan.notBlank(ds) || BillData.isSystem(ds) || !DataPlan.notBlank(b.getBindField())) return null;
        return bill.field(ds, b.getBindField(), row, rowDs);
    }

    /** Printed text of a bound / fixed / formula / system text. */
    private String text(Object o, DataRowSet row, String rowDs) {
        ITextSupport ts = o instanceof ITextSupport ? (ITextSupport) o : null;
        if (ts != null && DataPlan.notBlank(ts.getFormulaData())) {
            String r = Formulas.eval(ts.getFormulaData(), (ds, bf) -> formulaValue(ds, bf, row, rowDs), services.getFormulaService());
            if (r != null) return r;
        }
        if (!(o instanceof IBindFieldSupport)) return "";
        IBindFieldSupport b = (IBindFieldSupport) o;
        String ds = b.getDatasource(), bf = b.getBindField();
        if (!DataPlan.notBlank(ds)) {
            String t = bf == null ? "" : bf;
            if (o instanceof RichTextObject) t = stripHtml(t);
            return t.replace("&[Pages]", Sheet.TOTAL).replace("&[TotalPages]", Sheet.TOTAL).replace("&[Page]", Sheet.PAGE);
        }
        if (BillData.isSystem(ds)) return system(bf);
        String t = TextFormat.text(bill.field(ds, bf, row, rowDs), ts, services.getI18nService());
        return o instanceof RichTextObject ? stripHtml(t) : t;
    }

    private Object formulaValue(String ds, String bf, DataRowSet row, String rowDs) {
        if (!DataPlan.notBlank(ds)) return bf == null ? "" : bf;
        if (BillData.isSystem(ds)) return system(bf).replace(Sheet.PAGE, "1").replace(Sheet.TOTAL, "1");
        if (bill.isMultiRow(ds) && !(row != null && ds.equals(rowDs))) return bill.fields(ds, bf);
        return bill.field(ds, bf, row, rowDs);
    }

    private String system(String key) {
        String k = key == null ? "" : key.toLowerCase(Locale.ROOT);
        if (k.contains("total") || k.contains("pages") || k.contains("pagecount") || k.contains("总页")) return Sheet.TOTAL;
        if (k.contains("page") || k.contains("页")) return Sheet.PAGE;
        if (k.contains("time") || k.contains("时间")) return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        if (k.contains("date") || k.contains("日期")) return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if ((k.contains("user") || k.contains("人")) && services.getUserService() != null) {
            String u = services.getUserService().getUserName();
            return u == null ? "" : u;
        }
        return "";
    }

    private static String stripHtml(String s) {
        return s.replaceAll("(?i)<br\\s*/?>|</p>|</div>", "\n").replaceAll("<[^>]*>", "").replace("&nbsp;", " ")
                .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&").trim();
    }

    private float textHeight(String t, StyleAttributes sa, float w) {
        PDFont font = measure.get(sa == null ? null : sa.getFontName());
        float size = sa == null || sa.getFontSize() <= 0 ? 9f : sa.getFontSize();
        float pad = sa == null || sa.getPadding() == null ? 2f : (float) (sa.getPadding().getLeft() + sa.getPadding().getRight());
        float padV = sa == null || sa.getPadding() == null ? 2f : (float) (sa.getPadding().getTop() + sa.getPadding().getBottom());
        return Sheet.lines(measure, font, t, size, Math.max(w - pad, 1f)).size() * Sheet.lineHeight(sa, size) + padV;
    }

    // ---- grids ----

    /** Lays out a grid from y (lom, area coordinates) on the current sheet onwards; returns the end y on the last sheet. */
    private double grid(AbstractGrid g, double y) {
        String ds = g.getDatasource();
        List<AbstractRow> rows = g.getRows();
        if (g instanceof CardGrid) {
            List<DataRowSet> data = DataPlan.notBlank(ds) ? bill.rows(ds) : java.util.Collections.singletonList((DataRowSet) null);
            double spacing = ((CardGrid) g).getSpacing() * 10.0;
            for (int n = 0; n < data.size(); n++) {
                stopCheck.run();
                DataRowSet r = data.get(n);
                double h = 0;
                for (AbstractRow tr : rows) h += rowHeight(g, tr, r, ds);
                if (y + h > limit && y > contTop) {
                    newSheet();
                    y = contTop;
                }
                for (int i = 0; i < rows.size(); i++) y = emitRow(g, i, r, ds, y, data);
                if (n < data.size() - 1) y += spacing;
            }
            return y;
        }
        if (!(g instanceof DataGrid) || !DataPlan.notBlank(ds)) {
            for (int i = 0; i < rows.size(); i++) {
                double h = rowHeight(g, rows.get(i), null, ds);
                if (y + h > limit && y > contTop) {
                    newSheet();
                    y = contTop;
                }
                y = emitRow(g, i, null, ds, y, java.util.Collections.emptyList());
            }
            return y;
        }
        int firstDetail = -1, lastDetail = -1;
        for (int i = 0; i < rows.size(); i++) {
            int t = rows.get(i).getRowType();
            if (t == AbstractRow.DETAIL || t == AbstractRow.GROUP) {
                if (firstDetail < 0) firstDetail = i;
                lastDetail = i;
            }
        }
        List<DataRowSet> data = bill.rows(ds);
        List<Integer> header = new ArrayList<>(), detail = new ArrayList<>(), trailer = new ArrayList<>();
        DataGridGroupRow groupRow = null;
        int groupIndex = -1;
        for (int i = 0; i < rows.size(); i++) {
            AbstractRow r = rows.get(i);
            if (firstDetail < 0 || i < firstDetail) header.add(i);
            else if (i > lastDetail) trailer.add(i);
            else if (r instanceof DataGridGroupRow) { groupRow = (DataGridGroupRow) r; groupIndex = i; }
            else detail.add(i);
        }
        for (int i : header) y = emitRow(g, i, null, ds, y, data);
        Object lastGroup = new Object();
        for (int n = 0; n < data.size(); n++) {
            stopCheck.run();
            DataRowSet r = data.get(n);
            if (groupRow != null && groupRow.getGroup() != null) {
                Field<?> gf = r.getField(groupRow.getGroup().getGroupField());
                Object gv = gf.getDisplayText();
                if (!Objects.equals(gv, lastGroup)) {
                    if (n > 0 && groupRow.getGroup().isDividePageWhenDifferGroup()) y = breakPage(g, header, data);
                    y = fitOrBreak(g, groupIndex, r, ds, y, header, data);
                    y = emitRow(g, groupIndex, r, ds, y, data);
                    lastGroup = gv;
                }
            }
            for (int i : detail) {
                y = fitOrBreak(g, i, r, ds, y, header, data);
                y = emitRow(g, i, r, ds, y, data);
            }
        }
        for (int i : trailer) {
            y = fitOrBreak(g, i, null, ds, y, header, data);
            y = emitRow(g, i, null, ds, y, data);
        }
        return y;
    }

    private double fitOrBreak(AbstractGrid g, int i, DataRowSet r, String ds, double y, List<Integer> header, List<DataRowSet> data) {
        double h = rowHeight(g, g.getRows().get(i), r, ds);
        return y + h > limit && y > contTop ? breakPage(g, header, data) : y;
    }

    private double breakPage(AbstractGrid g, List<Integer> header, List<DataRowSet> data) {
        newSheet();
        double y = contTop;
        for (int i : header) y = emitRow(g, i, null, g.getDatasource(), y, data);
        return y;
    }

    private double rowHeight(AbstractGrid g, AbstractRow tr, DataRowSet r, String ds) {
        double h = tr.getHeightLom();
        for (int c = 0; c < tr.getCellCount() && c < g.getColumns().size(); c++) {
            AbstractCell cell = tr.getCell(c);
            if (cell == null || !cell.isAdjustHeight()) continue;
            String t = cellText(cell, r, ds, null);
            if (t.isEmpty()) continue;
            float need = textHeight(t, cell.getStyleAttribute(), pt(g.getColumns().get(c).getWidthLom()));
            h = Math.max(h, need * 254.0 / 72.0);
        }
        return h;
    }

    /** Emits template row i of the grid at y; returns the y below it. */
    private double emitRow(AbstractGrid g, int i, DataRowSet r, String ds, double y, List<DataRowSet> data) {
        AbstractRow tr = g.getRows().get(i);
        double h = rowHeight(g, tr, r, ds);
        List<AbstractColumn> cols = g.getColumns();
        boolean repeating = tr.getRowType() == AbstractRow.DETAIL || tr.getRowType() == AbstractRow.GROUP || g instanceof CardGrid;
        double x = g.getXLom();
        for (int c = 0; c < cols.size(); c++) {
            double cw = cols.get(c).getWidthLom();
            AbstractCell cell = tr.getCell(c);
            MergeBlock mb = merge(g, i, c);
            double w = cw, ch = h;
            if (mb != null) {
                if (mb.getLeft() != c || (mb.getTop() != i && !repeating)) { x += cw; continue; }
                w = 0;
                for (int k = mb.getLeft(); k <= mb.getRight() && k < cols.size(); k++) w += cols.get(k).getWidthLom();
                if (!repeating && mb.getBottom() > mb.getTop()) {
                    ch = 0;
                    for (int k = mb.getTop(); k <= mb.getBottom() && k < g.getRowsCount(); k++) ch += g.getRows().get(k).getHeightLom();
                    ch = Math.max(ch, h);
                }
            }
            if (cell != null && !cell.isHide()) cell(cell, ox + pt(x), oy + pt(y), pt(w), pt(ch), r, ds, data, tr);
            x += cw;
        }
        return y + h;
    }

    private static MergeBlock merge(AbstractGrid g, int row, int col) {
        for (MergeBlock mb : g.getMergeBlocks().values()) if (mb.contains(row, col)) return mb;
        return null;
    }

    private void cell(AbstractCell cell, float x, float y, float w, float h, DataRowSet r, String ds, List<DataRowSet> data, AbstractRow tr) {
        Sheet s = cur();
        StyleAttributes sa = cell.getStyleAttribute();
        s.ops.add(Sheet.box(x, y, w, h, sa));
        Field<?> f = DataPlan.notBlank(cell.getDatasource()) && !BillData.isSystem(cell.getDatasource()) && DataPlan.notBlank(cell.getBindField())
                ? bill.field(cell.getDatasource(), cell.getBindField(), r, ds) : null;
        if (f instanceof ImageField && tr.getRowType() != AbstractRow.STATISTIC) {
            byte[] img = image(String.valueOf(f.getValue()));
            if (img != null) s.ops.add(Sheet.image(x + 1, y + 1, Math.max(w - 2, 1), Math.max(h - 2, 1), img, false, sa));
        } else {
            String t = cellText(cell, r, ds, tr.getRowType() == AbstractRow.STATISTIC ? data : null);
            if (!t.isEmpty()) s.ops.add(Sheet.text(x, y, w, h, t, sa, cell.isAdjustHeight() || (sa != null && sa.isWrapText())));
        }
        double dx = (x - ox) * 254.0 / 72.0, dy = (y - oy) * 254.0 / 72.0;
        for (IReportObject c : cell.getChildren()) object(c, dx, dy, r, ds, s);
    }

    private String cellText(AbstractCell cell, DataRowSet r, String ds, List<DataRowSet> statRows) {
        if (statRows != null && cell instanceof DataGridCell && DataPlan.notBlank(((DataGridCell) cell).getStatType()) && DataPlan.notBlank(cell.getBindField())) {
            return TextFormat.text(stat(((DataGridCell) cell).getStatType(), cell, statRows, ds), cell, services.getI18nService());
        }
        return text(cell, r, ds);
    }

    /** Statistic (sum, count, avg, max, min) of a cell's bound field over the grid's data rows. */
    private Field<?> stat(String type, AbstractCell cell, List<DataRowSet> rows, String ds) {
        String t = type.toLowerCase(Locale.ROOT);
        BigDecimal sum = BigDecimal.ZERO, max = null, min = null;
        int count = 0, scale = 0;
        for (DataRowSet row : rows) {
            Field<?> f = bill.field(DataPlan.notBlank(cell.getDatasource()) ? cell.getDatasource() : ds, cell.getBindField(), row, ds);
            if (f instanceof NullField) continue;
            count++;
            BigDecimal v = TextFormat.decimal(f);
            if (v == null) continue;
            if (f instanceof DecimalField) scale = Math.max(scale, ((DecimalField) f).getScale());
            else scale = Math.max(scale, Math.max(v.scale(), 0));
            sum = sum.add(v);
            max = max == null || v.compareTo(max) > 0 ? v : max;
            min = min == null || v.compareTo(min) < 0 ? v : min;
        }
        BigDecimal result;
        if (t.contains("count")) { result = BigDecimal.valueOf(count); scale = 0; }
        else if (t.contains("avg") || t.contains("average")) result = count == 0 ? BigDecimal.ZERO : sum.divide(BigDecimal.valueOf(count), scale + 2, java.math.RoundingMode.HALF_UP);
        else if (t.contains("max")) result = max == null ? BigDecimal.ZERO : max;
        else if (t.contains("min")) result = min == null ? BigDecimal.ZERO : min;
        else result = sum;
        DecimalField f = new DecimalField(result);
        f.setScale(scale);
        return f;
    }
}
