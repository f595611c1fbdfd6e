package app.registry;

import app.core.store.entity.AccountInfo;
import app.core.store.entity.Beneficiary;
import app.core.store.entity.BeneficiaryAck;
import app.core.store.entity.ProviderItem;
import app.core.store.entity.RblDmrSettings;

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
        providerItems = new ArrayList<>();
        cacheItems = new ArrayList<>();
        operatorStore = new BeneficiaryAck();
    }
}
