// Stand-in part of the print engine: fonts for a PDF document — the font service's font file (by style font name, else its default font), else a CJK-capable system TrueType font, else DejaVu Sans, else Standard 14 Helvetica; characters a font cannot encode are replaced by '?'.
package kd.bos.print.core.execute.render;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.fontbox.ttf.TrueTypeCollection;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import kd.bos.print.core.service.IFontService;
import kd.bos.print.core.service.PrtFont;

public final class Fonts {
    private static final String CJK = "(?i).*(cjk|wqy|zenhei|microhei|droidsansfallback|simsun|simhei|msyh|yahei|sourcehan|source-han|"
            + "notosanssc|notoserifsc|notosanscjk|ukai|uming|arphic|fangsong|kaiti|pingfang|heiti|songti).*";
    private static volatile List<File> systemCandidates;

    private final IFontService fontService;
    private final PDDocument doc;
    private final Map<String, PDFont> byName = new HashMap<>();
    private final Map<PDFont, Map<Character, Boolean>> encodable = new HashMap<>();
    private PDFont fallback;

    public Fonts(PDDocument doc, IFontService fontService) {
        this.doc = doc;
        this.fontService = fontService;
    }

    /** The font for a style font name (null: default). */
    PDFont get(String fontName) {
        String key = fontName == null ? "" : fontName;
        PDFont f = byName.get(key);
        if (f == null) {
            f = fontName == null ? null : serviceFont(fontName);
            if (f == null) f = defaultFont();
            byName.put(key, f);
        }
        return f;
    }

    private PDFont defaultFont() {
        if (fallback != null) return fallback;
        if (fontService != null) {
            try {
                PrtFont def = fontService.getDefaultFont();
                if (def != null) fallback = load(fontService.downloadFont(def));
            } catch (RuntimeException e) {
                fallback = null;
            }
        }
        if (fallback == null) {
            for (File f : systemCandidates()) {
                fallback = load(f);
                if (fallback != null) break;
            }
        }
        if (fallback == null) fallback = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
        return fallback;
    }

    private PDFont serviceFont(String name) {
        if (fontService == null) return null;
        try {
            List<PrtFont> fonts = fontService.getFonts();
            if (fonts == null) return null;
            for (PrtFont pf : fonts) {
                if (name.equalsIgnoreCase(pf.getFontName()) || name.equalsIgnoreCase(pf.getFontCode())) return load(fontService.downloadFont(pf));
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    private PDFont load(File file) {
        if (file == null || !file.isFile() || file.length() == 0) return null;
        try {
            String n = file.getName().toLowerCase(Locale.ROOT);
            if (n.endsWith(".ttc")) {
                TrueTypeFont[] first = new TrueTypeFont[1];
                TrueTypeCollection ttc = new TrueTypeCollection(file);
                ttc.processAllFonts(t -> { if (first[0] == null) first[0] = t; });
                return first[0] == null ? null : PDType0Font.load(doc, first[0], true);
            }
            return PDType0Font.load(doc, file);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static List<File> systemCandidates() {
        if (systemCandidates != null) return systemCandidates;
        List<File> all = new ArrayList<>();
        String[] dirs = {"/usr/share/fonts", "/usr/local/share/fonts", System.getProperty("user.home") + "/.fonts",
            System.getProperty("java.home") + "/lib/fonts", "C:/Windows/Fonts", "/System/Library/Fonts", "/Library/Fonts"};
        for (String d : dirs) {
            Path p = Paths.get(d);
            if (!Files.isDirectory(p)) continue;
            try (Stream<Path> s = Files.walk(p, 4)) {
                all.addAll(s.filter(Files::isRegularFile).map(Path::toFile)
                        .filter(f -> f.getName().toLowerCase(Locale.ROOT).matches(".*\\.(ttf|ttc|otf)$")).collect(Collectors.toList()));
            } catch (IOException e) {
                // unreadable font directory: skip it
            }
        }
        List<File> ordered = new ArrayList<>();
        all.stream().filter(f -> f.getName().matches(CJK)).forEach(ordered::add);
        all.stream().filter(f -> f.getName().equalsIgnoreCase("DejaVuSans.ttf")).forEach(ordered::add);
        all.stream().filter(f -> !ordered.contains(f) && f.getName().toLowerCase(Locale.ROOT).endsWith(".ttf")
                && !f.getName().toLowerCase(Locale.ROOT).matches(".*(bold|italic|oblique|mono|math|light).*")).forEach(ordered::add);
        systemCandidates = ordered;
        return ordered;
    }

    /** The text with characters the font cannot show replaced by '?' (control characters dropped). */
    String printable(PDFont font, String s) {
        Map<Character, Boolean> cache = encodable.computeIfAbsent(font, k -> new HashMap<>());
        StringBuilder b = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if (c < 0x20) continue;
            Boolean ok = cache.get(c);
            if (ok == null) {
                try {
                    font.encode(String.valueOf(c));
                    ok = font.getStringWidth(String.valueOf(c)) >= 0;
                } catch (IOException | IllegalArgumentException | IllegalStateException e) {
                    ok = false;
                }
                cache.put(c, ok);
            }
            b.append(ok ? c : (c == '?' ? ' ' : '?'));
        }
        return b.toString();
    }

    /** Width in points of the (printable) text. */
    float width(PDFont font, String s, float size) {
        try {
            return font.getStringWidth(printable(font, s)) / 1000f * size;
        } catch (IOException | IllegalArgumentException e) {
            return s.length() * size * 0.6f;
        }
    }
}
