// Stand-in for the print engine's currency formatter: amounts in words, Chinese financial uppercase (壹贰叁…元角分, simplified or traditional by locale) or English words for other locales, optionally prefixed with the currency's name.
package kd.bos.print.core.ctrl.reportone.r1.print.common.currency;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;
import java.util.Map;

import kd.bos.print.core.ctrl.common.variant.Variant;

public final class CurrencyFormatManager {
    private static final CurrencyFormatManager INSTANCE = new CurrencyFormatManager();
    private static final String[] CN_S = {"零壹贰叁肆伍陆柒捌玖", "拾佰仟", "万亿兆", "元角分整负"};
    private static final String[] CN_T = {"零壹貳參肆伍陸柒捌玖", "拾佰仟", "萬億兆", "圓角分整負"};
    private static final Map<String, String> CN_NAMES = Map.of("CNY", "人民币", "USD", "美元", "HKD", "港币", "EUR", "欧元",
        "JPY", "日元", "GBP", "英镑", "TWD", "新台币", "MOP", "澳门元", "SGD", "新加坡元", "KRW", "韩元");
    private static final String[] ONES = {"", "ONE", "TWO", "THREE", "FOUR", "FIVE", "SIX", "SEVEN", "EIGHT", "NINE", "TEN", "ELEVEN",
        "TWELVE", "THIRTEEN", "FOURTEEN", "FIFTEEN", "SIXTEEN", "SEVENTEEN", "EIGHTEEN", "NINETEEN"};
    private static final String[] TENS = {"", "", "TWENTY", "THIRTY", "FORTY", "FIFTY", "SIXTY", "SEVENTY", "EIGHTY", "NINETY"};
    private static final String[] SCALES = {"", " THOUSAND", " MILLION", " BILLION", " TRILLION"};

    private CurrencyFormatManager() {}

    public static CurrencyFormatManager shareInstance() { return INSTANCE; }

    /**
     * Amount in words. Chinese locales (and a locale without a language, the default): "壹佰贰拾叁元肆角伍分" ("整" when there are no cents, "负" for negatives);
     * other locales: "ONE HUNDRED TWENTY-THREE AND CENTS FORTY-FIVE ONLY". With showCurrency the currency's name
     * (Chinese) or its code (English) comes first. A non-numeric amount is returned as it is.
     */
    public String upperFomat(String currencyCode, Locale locale, Variant amount, boolean showCurrency) {
        BigDecimal value = amount == null ? null : amount.toBigDecimal();
        if (value == null) return amount == null ? "" : amount.toString();
        boolean chinese = locale == null || locale.getLanguage().isEmpty() || "zh".equals(locale.getLanguage());
        String code = currencyCode == null ? "" : currencyCode.trim().toUpperCase();
        if (chinese) {
            boolean traditional = locale != null && ("TW".equals(locale.getCountry()) || "HK".equals(locale.getCountry())
                || "MO".equals(locale.getCountry()) || "Hant".equals(locale.getScript()));
            String prefix = showCurrency && !code.isEmpty() ? CN_NAMES.getOrDefault(code, code) : "";
            return prefix + toChinese(value, traditional ? CN_T : CN_S);
        }
        String prefix = showCurrency && !code.isEmpty() ? code + " " : "";
        return prefix + toEnglish(value);
    }

    static String toChinese(BigDecimal value, String[] t) {
        String digits = t[0], small = t[1], big = t[2], units = t[3];
        BigDecimal v = value.setScale(2, RoundingMode.HALF_UP);
        StringBuilder sb = new StringBuilder();
        if (v.signum() < 0) sb.append(units.charAt(4));
        v = v.abs();
        String integer = v.toBigInteger().toString();
        int fraction = v.subtract(new BigDecimal(v.toBigInteger())).movePointRight(2).intValue();
        int jiao = fraction / 10, fen = fraction % 10;
        boolean hasInteger = !integer.equals("0");
        if (hasInteger) {
            int len = integer.length();
            boolean pendingZero = false;
            for (int i = 0; i < len; i++) {
                int d = integer.charAt(i) - '0';
                int pos = len - 1 - i, inGroup = pos % 4, group = pos / 4;
                if (d == 0) {
                    pendingZero = true;
                } else {
                    if (pendingZero) sb.append(digits.charAt(0));
                    pendingZero = false;
                    sb.append(digits.charAt(d));
                    if (inGroup > 0) sb.append(small.charAt(inGroup - 1));
                }
                if (inGroup == 0 && group > 0) {
                    int start = Math.max(0, i - 3);
                    boolean groupHasDigit = !integer.substring(start, i + 1).matches("0+");
                    if (groupHasDigit) sb.append(bigUnit(big, group));
                }
            }
            sb.append(units.charAt(0));
        }
        if (jiao == 0 && fen == 0) {
            if (!hasInteger) sb.append(digits.charAt(0)).append(units.charAt(0));
            sb.append(units.charAt(3));
            return sb.toString();
        }
        if (jiao > 0) sb.append(digits.charAt(jiao)).append(units.charAt(1));
        else if (hasInteger) sb.append(digits.charAt(0));
        if (fen > 0) sb.append(digits.charAt(fen)).append(units.charAt(2));
        return sb.toString();
    }

    private static String bigUnit(String big, int group) {
        // group 1 = 万, 2 = 亿, 3 = 万亿, 4 = 兆 ...
        if (group == 1) return String.valueOf(big.charAt(0));
        if (group == 2) return String.valueOf(big.charAt(1));
        if (group == 3) return "" + big.charAt(0) + big.charAt(1);
        return String.valueOf(big.charAt(2));
    }

    static String toEnglish(BigDecimal value) {
        BigDecimal v = value.setScale(2, RoundingMode.HALF_UP);
        String sign = v.signum() < 0 ? "MINUS " : "";
        v = v.abs();
        long integer = v.longValue();
        int cents = v.subtract(BigDecimal.valueOf(integer)).movePointRight(2).intValue();
        String words = integer == 0 ? "ZERO" : englishWords(integer);
        String out = sign + words;
        if (cents > 0) out += " AND CENTS " + englishWords(cents);
        return out + " ONLY";
    }

    private static String englishWords(long n) {
        StringBuilder sb = new StringBuilder();
        int scale = 0;
        while (n > 0) {
            int chunk = (int) (n % 1000);
            if (chunk > 0) {
                String w = hundreds(chunk) + SCALES[Math.min(scale, SCALES.length - 1)];
                sb.insert(0, sb.length() > 0 ? w + " " : w);
            }
            n /= 1000;
            scale++;
        }
        return sb.toString();
    }

    private static String hundreds(int n) {
        StringBuilder sb = new StringBuilder();
        if (n >= 100) {
            sb.append(ONES[n / 100]).append(" HUNDRED");
            n %= 100;
            if (n > 0) sb.append(" ");
        }
        if (n >= 20) {
            sb.append(TENS[n / 10]);
            if (n % 10 > 0) sb.append("-").append(ONES[n % 10]);
        } else if (n > 0) {
            sb.append(ONES[n]);
        }
        return sb.toString();
    }
}
