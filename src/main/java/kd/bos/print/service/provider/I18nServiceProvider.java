/*
 * Adapts the print engine's i18n interface to the platform's ACL i18n service through a lazily
 * created singleton. Chinese uppercase amounts are formatted locally when the ACL service is the
 * default implementation, and are delegated otherwise. English uppercase amounts are always
 * delegated.
 */
package kd.bos.print.service.provider;

import java.util.Locale;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.common.variant.Variant;
import kd.bos.print.core.ctrl.reportone.r1.print.common.currency.CurrencyFormatManager;
import kd.bos.print.core.model.UppercaseType;
import kd.bos.print.core.service.I18nService;
import kd.bos.svc.acl.AclAdapter;
import kd.bos.svc.acl.i18n.DefaultI18nService;

public class I18nServiceProvider implements I18nService {


    private static final kd.bos.svc.acl.i18n.I18nService i18nService = AclAdapter.getI18nService();
    /**
     * volatile lets the double-checked locking in getProvider publish a fully built instance.
     */
    private static volatile I18nServiceProvider provider = null;

    private I18nServiceProvider() {
    }

    public static I18nService getProvider() {

        if (provider == null) {
            synchronized (I18nServiceProvider.class) {
                if (provider == null) {
                    provider = new I18nServiceProvider();
                }
            }
        }
        return provider;
    }

    @Override
    public String amountConvertZhUppercase(boolean showCurrency, String currencyNumber, String currencyCode, String amount) {
        // With the default ACL service, formatting uses the currency code and the request
        // language, falling back to simplified Chinese.
        if (i18nService instanceof DefaultI18nService) {
            Locale locale = Locale.forLanguageTag(ExecuteContext.get().getLang());
            Locale localeLang = Locale.SIMPLIFIED_CHINESE;
            if (locale != null) {
                localeLang = locale;
            }
            return CurrencyFormatManager.shareInstance().upperFomat(currencyCode, localeLang, new Variant(amount), showCurrency);
        }
        // The last argument is "" when the currency is shown and "false" when it is not.
        return i18nService.amountConvertUppercase(UppercaseType.ZH_UPPER.getLang(), currencyNumber, amount, showCurrency ? "" : "false");
    }

    @Override
    public String amountConvertEnUppercase(boolean showCurrency, String currencyNumber, String amount) {
        return i18nService.amountConvertUppercase(UppercaseType.EN_UPPER.getLang(), currencyNumber, amount, showCurrency ? "" : "false");
    }
}
