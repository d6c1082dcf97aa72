// Stand-in for the platform's internationalisation service: enabled languages and the user's date/time formats.
package kd.bos.inte.api;

import java.util.List;
import java.util.Map;

public interface IInteService {
    List<EnabledLang> getLocalLangForPrint(String type);
    Map<String, String> getTimeFormat(Long userId);
    String getDateFormat(Long userId);
}
