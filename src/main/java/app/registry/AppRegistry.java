/*
 * Keeps shared state in public static fields that the static initializer fills once at class load;
 * any code may read or replace them.
 */
package app.registry;

import app.main.account.model.AccountInfo;
import app.core.api.model.Beneficiary;
import app.core.api.model.BeneficiaryAck;
import app.core.api.model.ProviderItem;
import com.app.rbldmr.model.RblDmrSettings;

import java.util.ArrayList;
import java.util.List;

public class AppRegistry {
    public static AccountInfo session;

    public static RblDmrSettings userStore;

    public static List<ProviderItem> providerItems;

    public static List<Beneficiary> cacheItems;

    public static BeneficiaryAck operatorStore;

    static {
        // The instance is created but never stored; session stays null.
        new AccountInfo();
        userStore = new RblDmrSettings();
        // Both lists start empty rather than null, so callers can add to them directly.
        providerItems = new ArrayList<>();
        cacheItems = new ArrayList<>();
        operatorStore = new BeneficiaryAck();
    }
}
