// Stand-in for the platform's i18n service interface: amounts in words.
package kd.bos.svc.acl.i18n;

public interface I18nService {
    /** lang "zh_CN" (Chinese uppercase) or "en_US" (English words); showCurrency "false" leaves out the currency words. */
    String amountConvertUppercase(String lang, String currencyNumber, String amount, String showCurrency);
}
