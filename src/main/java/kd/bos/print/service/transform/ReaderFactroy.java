/*
 * Hands out control readers by type key, creating each one on first request and caching it in a
 * per-thread map. A thread reuses one reader per key, and threads never share reader instances.
 */
package kd.bos.print.service.transform;

import java.util.HashMap;
import java.util.Map;

import kd.bos.print.service.transform.grid.CardGridReader;
import kd.bos.print.service.transform.grid.DataGridReader;
import kd.bos.print.service.transform.grid.LayoutGridReader;
import kd.bos.print.service.transform.grid.SubDataGridReader;
import kd.bos.print.service.transform.grid.TableTailReader;
import kd.bos.util.ThreadLocals;

/**
 * 控件读取器工厂
 */
public class ReaderFactroy {
	// 用ThreadLocal变量保存不同线程用到的Map；注意线程池线程，用完后要处理Map，避免缓存数据一直保留着。
	private static ThreadLocal<Map<String, AbstractR1ControlReader>> controlReaderFactory = ThreadLocals.create();

	private static Map<String, AbstractR1ControlReader> getReaderMap(){
		
		Map<String, AbstractR1ControlReader> context = controlReaderFactory.get();
		// Creates the thread's map lazily on first access.
		if (context == null) {
			controlReaderFactory.set(new HashMap<>());
		}
		return controlReaderFactory.get();
	}

	private static AbstractR1ControlReader createInstance(String key){
		// The first four keys match in any letter case, the rest only exactly. The cache is keyed
		// by the raw string, so "paper" and "Paper" get separate instances, and Header and Footer
		// each get their own HeaderFooterReader.
		if ("Paper".equalsIgnoreCase(key)) {
			return new PaperReader();
		}
		if ("Text".equalsIgnoreCase(key)) {
			return new TextReader();
		}
		if ("RichText".equalsIgnoreCase(key)) {
			return new RichTextReader();
		}
		if ("Image".equalsIgnoreCase(key)) {
			return new ImageReader();
		}
		if ("Barcode".equals(key)) {
			return new BarcodeReader();
		}
		if ("QRCode".equals(key)) {
			return new QRCodeReader();
		}
		if ("Header".equals(key) || "Footer".equals(key)) {
			return new HeaderFooterReader();
		}
		if ("DataGrid".equals(key)) {
			return new DataGridReader();
		}
		if ("SubDataGrid".equals(key)) {
			return new SubDataGridReader();
		}

		if ("LayoutGrid".equals(key)) {
			return new LayoutGridReader();
		}

		if ("CardGrid".equals(key)) {
			return new CardGridReader();
		}

		if ("TableTail".equals(key)) {
			return new TableTailReader();
		}

		if ("Line".equals(key)) {
			return new LineReader();
		}

		throw new RuntimeException("Unknown: " + key);
	}
	
    public static AbstractR1ControlReader getReader(String type) {
        Map<String, AbstractR1ControlReader> readerMap = getReaderMap();
        if (!readerMap.containsKey(type)) {
            // An unknown key throws before the put, so nothing is cached and every such request
            // throws again.
            readerMap.put(type, createInstance(type));
        }
        return readerMap.get(type);
    }
}
