/*
 * Converts print metadata into a ReportModel with one R1 page per metadata page. readFromMeta
 * first builds a single R1PrintInfo from the paper and the ExecuteContext, and that same object
 * goes to the model and to every page. For each page, parseModel normalises date and time formats,
 * sets grid and group-row flags, and indexes the controls by id under the paper. It then links
 * them into a parent-child tree, caches the page styles, and hands the paper node to the Paper
 * reader, which builds the page from that tree.
 */
package kd.bos.print.service.transform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.Paper;
import kd.bos.print.api.metedata.control.RichText;
import kd.bos.print.api.metedata.control.Text;
import kd.bos.print.api.metedata.control.grid.datagrid.DataGrid;
import kd.bos.print.api.metedata.control.grid.datagrid.SubDataGrid;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridCell;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridRow;
import kd.bos.print.api.metedata.control.grid.tabletail.TableTail;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.model.designer.IR1Page;
import kd.bos.print.core.model.designer.R1PrintPage;
import kd.bos.print.core.model.designer.ReportModel;

/**
 * 元数据模型转报表模型读取器
 */
public class PrintMetadataReader extends AbstractR1ControlReader {
    /**
     * Maps spreadsheet-style date and time patterns to the report's patterns: month letters m
     * become M and, in the listed 24-hour cases, h becomes H. For example "yyyy-m-d h:mm;@"
     * becomes "yyyy-M-d H:mm;@", while "yyyy-m-d h:mm AM/PM;@" keeps its lower-case h. Only exact
     * matches are converted.
     */
    private static final Map<String, String> newFormatsMap = new HashMap<>(16);

    static {
        newFormatsMap.put("h:mm;@","H:mm;@");
        newFormatsMap.put("h:mm:ss;@","H:mm:ss;@");
        newFormatsMap.put("h时mm分;@","H时mm分;@");
        newFormatsMap.put("h时mm分ss秒;@","H时mm分ss秒;@");
        newFormatsMap.put("[DBNum1]h时mm分;@","[DBNum1]H时mm分;@");
        newFormatsMap.put("yyyy-m-d", "yyyy-M-d");
        newFormatsMap.put("yyyy-mm-dd", "yyyy-MM-dd");
        newFormatsMap.put("yyyy\\/m\\/d", "yyyy\\/M\\/d");
        newFormatsMap.put("yyyy\\/mm\\/dd HH:mm:ss", "yyyy\\/MM\\/dd HH:mm:ss");
        newFormatsMap.put("[DBNum1]yyyy年m月d日;@","[DBNum1]yyyy年M月d日;@");
        newFormatsMap.put("[DBNum1]yyyy年m月;@","[DBNum1]yyyy年M月;@");
        newFormatsMap.put("[DBNum1]m月d日;@","[DBNum1]M月d日;@");
        newFormatsMap.put("yyyy年m月d日;@","yyyy年M月d日;@");
        newFormatsMap.put("yyyy年m月;@","yyyy年M月;@");
        newFormatsMap.put("m月d日;@","M月d日;@");
        newFormatsMap.put("yyyy-m-d h:mm AM/PM;@","yyyy-M-d h:mm AM/PM;@");
        newFormatsMap.put("yyyy-m-d h:mm;@","yyyy-M-d H:mm;@");
        newFormatsMap.put("yy-m-d;@","yy-M-d;@");
        newFormatsMap.put("m-d;@","M-d;@");
        newFormatsMap.put("m-d-yy;@","M-d-yy;@");
        newFormatsMap.put("mm-dd-yy;@","MM-dd-yy;@");
        newFormatsMap.put("d-mmm;@","d-MMM;@");
        newFormatsMap.put("dd-mmm-yy;@","dd-MMM-yy;@");
        newFormatsMap.put("mmm-yy;@","MMM-yy;@");
        newFormatsMap.put("dd-mmm-yyyy;@","dd-MMM-yyyy;@");
        newFormatsMap.put("mmmm-yy;@","MMMM-yy;@");
        newFormatsMap.put("mmmmm;@","MMMMM;@");
        newFormatsMap.put("mmmmm-yy;@","MMMMM-yy;@");
        newFormatsMap.put("yyyymmdd","yyyyMMdd");
    }

    @Override
    public IR1Page createObject() {
        // A new page starts with its own empty print info under "pi"; parseModel sets "pi" to the
        // shared info on each page it adds.
        IR1Page page = new R1PrintPage();
        page.setExtendProperty("pi", new R1PrintInfo());
        return page;
    }

    public ReportModel parseModel(PrintMetadata metadata) {
        ReportModel model = new ReportModel();
        // Must run before the page loop: when economize-paper is on it clears the paper's dynamic
        // flag, which the DataGrid check below reads.
        R1PrintInfo info = readFromMeta(metadata);
        model.setR1PrintInfo(info);

        Paper paper = metadata.getPaper();
        String pageId = paper.getId();

        List<List<Control>> pages = metadata.getPages();
        for (List<Control> page : pages) {
            ControlDto paperDto = new ControlDto(paper);

            // Insertion order puts the paper first and the controls in page order, and children
            // are appended below in that same order.
            Map<String, ControlDto> controlMetaMap = new LinkedHashMap<>(16);
            controlMetaMap.put(pageId, paperDto);

            List<String> groupIds = new ArrayList<>();
            for (Control control : page) {
                // 将元数据中定义的日期时间格式，转成报表定义的格式
                if (control instanceof Text) {
                    Text textControl = (Text) control;
                    String textFormat = textControl.getTextFormat();
                    if ("Date".equals(textFormat)) {
                        String dateFormat = textControl.getDateFormat();
                        if (!"-".equals(dateFormat)) {
                            // Changes the metadata control in place; patterns not in the map, and
                            // the placeholder "-", stay as they are, e.g. "yyyy-mm-dd" becomes
                            // "yyyy-MM-dd".
                            textControl.setDateFormat(newFormatsMap.getOrDefault(dateFormat, dateFormat));
                        }
                    }
                    if ("Time".equals(textFormat)) {
                        String timeFormat = textControl.getTimeFormat();
                        if (!"-".equals(timeFormat)) {
                            textControl.setTimeFormat(newFormatsMap.getOrDefault(timeFormat, timeFormat));
                        }
                    }
                }

                if (control instanceof RichText) {
                    model.setHasRichText(true);
                }

                //动态纸张不使用分行
                if (control instanceof DataGrid && metadata.getPaper().isDynamicPaper()) {
                    DataGrid dataGrid = (DataGrid) control;
                    dataGrid.setFixedRowAtPage(false);
                }

                // 专门处理一下分组行的数据源
                if (control instanceof LayoutGridRow  && "Group".equals(((LayoutGridRow)control).getRowType())) {
                    // Only the id is recorded here because the parent grid may come later in the
                    // page list; the data source is resolved once every control is in the map.
                    groupIds.add(control.getId());
                }

                controlMetaMap.put(control.getId(), new ControlDto(control));
            }

            for (String groupId : groupIds) {
                ControlDto groupDto = controlMetaMap.get(groupId);
                LayoutGridRow groupRow = (LayoutGridRow)groupDto.getControl();
                String parentId = groupRow.getParentId();
                ControlDto parentCd = controlMetaMap.get(parentId);
                // A group row's parent must be a DataGrid on the same page, since the lookup and
                // cast have no fallback; the row then reads from that grid's data source.
                DataGrid dataGrid = (DataGrid) parentCd.getControl();
                String ds = dataGrid.getDataSource();
                groupRow.setDataSource(ds);
            }
            // 把这一页的样式缓存起来，生成整个页面的控件的时候，就不用每次都去转换了
            getStyleCache().cacheStyleFromPage(page);

            for (Map.Entry<String, ControlDto> entry : controlMetaMap.entrySet()) {
                ControlDto controlDto = entry.getValue();
                Control control = controlDto.getControl();
                // The parent link depends on the control kind: sub-grids and table tails hang
                // under their parent grid, layout cells under their row, and everything else under
                // getParentId.
                String parId = control.getParentId();
                if (control instanceof SubDataGrid) {
                    SubDataGrid subDataGrid = (SubDataGrid) control;
                    parId = subDataGrid.getParentGridId();
                } else if (control instanceof LayoutGridCell) {
                    LayoutGridCell cell = (LayoutGridCell) control;
                    parId = cell.getRowId();
                } else if (control instanceof TableTail){
                    parId = ((TableTail)control).getParentGridId();
                }

                ControlDto parControl = controlMetaMap.get(parId);
                // Controls whose parent id matches no node on this page are not attached anywhere.
                if(parControl!=null) {
                    List<ControlDto> children = parControl.getChildren();
                    if (children == null) {
                        children = new ArrayList<>();
                    }
                    children.add(controlDto);
                    parControl.setChildren(children);
                }
            }
            ControlDto controlMeta = controlMetaMap.get(pageId);
            // The index is no longer needed; the root still reaches every attached node through
            // the children lists.
            controlMetaMap.clear();
            IR1Page r1Page = (IR1Page) getReader("Paper").parseObject(controlMeta);
            // Every page gets the same info object, so margins and paper size are shared across
            // pages.
            r1Page.setExtendProperty("pi",info);
            model.addPage(r1Page);
        }
        return model;
    }

    private R1PrintInfo readFromMeta(PrintMetadata metadata) {
        R1PrintInfo info = new R1PrintInfo();
        Paper paper = metadata.getPaper();
        // 页边距
        int topM = parseToInt(paper.getMarginTop());
        int leftM = parseToInt(paper.getMarginLeft());
        int bottomM = parseToInt(paper.getMarginBottom());
        int rightM = parseToInt(paper.getMarginRight());
        info.setMarginTop(topM);
        info.setMarginLeft(leftM);
        info.setMarginBottom(bottomM);
        info.setMarginRight(rightM);
        // Null when no extension parameters were passed; each check below allows for that.
        Map<String, Object> extParam = ExecuteContext.get().getExtParam();
        int pageWidth = parseToInt(paper.getWidth());
        int pageHeght = parseToInt(paper.getHeight());
        // 如果定义了要忽略上边距，就把上边距通过增加纸张高度的方式加回来
        if (extParam != null && extParam.get("removemargin") != null
                && Boolean.parseBoolean(extParam.get("removemargin").toString())) {
            // Only top and left are zeroed; bottom and right keep their values. The height grows
            // by the original top margin, e.g. height 297 with top 10 becomes 307.
            info.setMarginTop(0);
            info.setMarginLeft(0);

            pageHeght += topM;
        }
        // Only the exact value "vertical" gives portrait; any other value, including null, gives
        // landscape.
        if (Objects.equals("vertical", paper.getPaperDirection())) {
            info.setOrientation("PORTRAIT");// 纵向
        } else {
            info.setOrientation("LANDSCAPE");
        }
        info.setPaperWidth(pageWidth);
        info.setPaperHeight(pageHeght);
        info.setPaperName(paper.getPaperType());
        // Economize flags from the context replace the paper's pair only when at least one of them
        // is set; otherwise both come from the paper.
        if (ExecuteContext.get().isVerEconomizePaper() || ExecuteContext.get().isHorEconomizePaper()) {
            info.setVerEconomizePaper(ExecuteContext.get().isVerEconomizePaper());
            info.setHorEconomizePaper(ExecuteContext.get().isHorEconomizePaper());
        } else {
            info.setVerEconomizePaper(paper.isVerticalEconomize());
            info.setHorEconomizePaper(paper.isHorizonEconomize());
        }
        if (info.isHorEconomizePaper() || info.isVerEconomizePaper()) {// 省纸时不使用动态纸张
            // This writes the flag on the metadata paper, not the info, so parseModel then skips
            // turning off fixed rows on DataGrids.
            metadata.getPaper().setDynamicPaper(false);
        } else {
            if (isTurnoffPaging(extParam)) {
                // Turning off paging sets dynamic paper on the info only; the metadata paper flag
                // that parseModel checks for DataGrids is not changed.
                info.setDynamicPaper(true);
            } else{
                // Otherwise dynamic paper needs the paper's own flag plus either a Custom paper
                // type or business type "1".
                info.setDynamicPaper((("Custom".equals(paper.getPaperType()) // 自定义纸张可配置动态纸张
                    || "1".equals(metadata.getBizType())) && paper.isDynamicPaper()));
            }
            
        }
        info.setPageNumType(ExecuteContext.get().getPageNumType());
        info.setShowBgImage(paper.isShowBgImage());
        info.setBgImageUrl(paper.getBgImgRcId());
        return info;
    }

	// 扩展参数中取消分页时，使用动态纸张
	private boolean isTurnoffPaging(Map<String, Object> extParam) {
		// A missing key counts as false; any value whose string form is "true" in any letter case
		// turns paging off.
		return extParam != null && Boolean.parseBoolean(extParam.getOrDefault("turnoffpaging", "false").toString());
	}

}
