// Stand-in for the platform's default i18n service: converts amounts to Chinese uppercase or English words.
package kd.bos.svc.acl.i18n;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Map;

public class DefaultI18nService implements I18nService {

    private static final String[] ZH_DIGITS = {"零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖"};
    private static final String[] ZH_UNITS = {"", "拾", "佰", "仟"};
    private static final String[] ZH_GROUPS = {"", "万", "亿", "万亿", "亿亿"};
    private static final Map<String, String> ZH_CURRENCY = Map.of("CNY", "人民币", "USD", "美元", "HKD", "港币",
            "EUR", "欧元", "JPY", "日元", "GBP", "英镑", "TWD", "新台币", "MOP", "澳门元");
    private static final String[] EN_ONES = {"ZERO", "ONE", "TWO", "THREE", "FOUR", "FIVE", "SIX", "SEVEN", "EIGHT", "NINE", "TEN",
            "ELEVEN", "TWELVE", "THIRTEEN", "FOURTEEN", "FIFTEEN", "SIXTEEN", "SEVENTEEN", "EIGHTEEN", "NINETEEN"};
    private static final String[] EN_TENS = {"", "", "TWENTY", "THIRTY", "FORTY", "FIFTY", "SIXTY", "SEVENTY", "EIGHTY", "NINETY"};
    private static final String[] EN_GROUPS = {"", "THOUSAND", "MILLION", "BILLION", "TRILLION", "QUADRILLION"};

    @Override
    public String amountConvertUppercase(String lang, String currencyNumber, String amount, String showCurrency) {
        BigDecimal value = new BigDecimal(amount == null || amount.trim().isEmpty() ? "0" : amount.trim().replace(",", ""))
                .setScale(2, RoundingMode.HALF_UP);
        boolean show = !"false".equalsIgnoreCase(showCurrency);
        String cur = currencyNumber == null ? "" : currencyNumber.trim();
        if (lang != null && lang.toLowerCase().startsWith("en")) {
            String words = toEnglish(value);
            return show && !cur.isEmpty() ? cur.toUpperCase() + " " + words : words;
        }
        String words = toChinese(value);
        return show && !cur.isEmpty() ? ZH_CURRENCY.getOrDefault(cur.toUpperCase(), cur) + words : words;
    }

    /** 1234.50 -> 壹仟贰佰叁拾肆元伍角整; 1000.05 -> 壹仟元零伍分; 0 -> 零元整. */
    public static String toChinese(BigDecimal amount) {
        BigDecimal v = amount.setScale(2, RoundingMode.HALF_UP);
        StringBuilder b = new StringBuilder(v.signum() < 0 ? "负" : "");
        v = v.abs();
        BigInteger yuan = v.toBigInteger();
        int cents = v.subtract(new BigDecimal(yuan)).movePointRight(2).intValue();
        int jiao = cents / 10, fen = cents % 10;
        boolean hasYuan = yuan.signum() > 0;
        if (hasYuan) {
            b.append(zhInteger(yuan.toString())).append("元");
        }
        if (cents == 0) {
            return b.append(hasYuan ? "" : "零元").append("整").toString();
        }
        if (jiao > 0) {
            b.append(ZH_DIGITS[jiao]).append("角");
        } else if (hasYuan) {
            b.append("零");
        }
        if (fen > 0) {
            b.append(ZH_DIGITS[fen]).append("分");
        } else {
            b.append("整");
        }
        return b.toString();
    }

    private static String zhInteger(String digits) {
        StringBuilder b = new StringBuilder();
        int len = digits.length();
        boolean pendingZero = false;
        for (int i = 0; i < len; i++) {
            int d = digits.charAt(i) - '0';
            int pos = len - 1 - i;
            if (d == 0) {
                pendingZero = b.length() > 0;
            } else {
                if (pendingZero) {
                    b.append("零");
                    pendingZero = false;
                }
                b.append(ZH_DIGITS[d]).append(ZH_UNITS[pos % 4]);
            }
            if (pos % 4 == 0 && pos > 0) {
                int from = Math.max(0, i - 3);
                if (Integer.parseInt(digits.substring(from, i + 1)) != 0) {
                    b.append(ZH_GROUPS[Math.min(pos / 4, ZH_GROUPS.length - 1)]);
                }
            }
        }
        return b.toString();
    }

    /** 1234.50 -> ONE THOUSAND TWO HUNDRED THIRTY FOUR AND 50/100. */
    public static String toEnglish(BigDecimal amount) {
        BigDecimal v = amount.setScale(2, RoundingMode.HALF_UP);
        String sign = v.signum() < 0 ? "MINUS " : "";
        v = v.abs();
        BigInteger whole = v.toBigInteger();
        int cents = v.subtract(new BigDecimal(whole)).movePointRight(2).intValue();
        return sign + enInteger(whole) + " AND " + String.format("%02d", cents) + "/100";
    }

    private static String enInteger(BigInteger n) {
        if (n.signum() == 0) {
            return EN_ONES[0];
        }
        StringBuilder b = new StringBuilder();
        BigInteger thousand = BigInteger.valueOf(1000);
        int group = 0;
        while (n.signum() > 0) {
            int part = n.mod(thousand).intValue();
            if (part > 0) {
                String words = enHundreds(part) + (group > 0 ? " " + EN_GROUPS[Math.min(group, EN_GROUPS.length - 1)] : "");
                b.insert(0, b.length() > 0 ? words + " " : words);
            }
            n = n.divide(thousand);
            group++;
        }
        return b.toString();
    }

    private static String enHundreds(int n) {
        StringBuilder b = new StringBuilder();
        if (n >= 100) {
            b.append(EN_ONES[n / 100]).append(" HUNDRED");
            n %= 100;
        }
        if (n > 0) {
            if (b.length() > 0) {
                b.append(' ');
            }
            if (n < 20) {
                b.append(EN_ONES[n]);
            } else {
                b.append(EN_TENS[n / 10]);
                if (n % 10 > 0) {
                    b.append(' ').append(EN_ONES[n % 10]);
                }
            }
        }
        return b.toString();
    }
}
