// Stand-in for the print engine's i18n service: amounts in words.
package kd.bos.print.core.service;

public interface I18nService {
    String amountConvertZhUppercase(boolean showCurrency, String currencyNumber, String currencyCode, String amount);

    String amountConvertEnUppercase(boolean showCurrency, String currencyNumber, String amount);
}
