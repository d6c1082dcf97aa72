// Stand-in for the print engine's font service: tenant fonts, default font, font files on disk.
package kd.bos.print.core.service;

import java.io.File;
import java.util.List;

public interface IFontService {
    List<PrtFont> getFonts();

    String getFontVer();

    PrtFont getDefaultFont();

    void setDefaultFont(PrtFont prtFont);

    File downloadFont(PrtFont font);

    String getFontFilesDir();
}
