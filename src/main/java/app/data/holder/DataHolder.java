/*
 * Keeps shared mutable state in public static fields: four lists and one settings object, created
 * when the class loads and reachable by any code.
 */
package app.data.holder;

import app.model.transfer.CustomerProfile;
import app.model.transfer.TransferDetails;
import app.model.transfer.TransferReceipt;
import com.app.rbldmr.model.RblDmrSettings;
import app.model.transfer.TransferSummary;

import java.util.ArrayList;
import java.util.List;

public class DataHolder {

    /**
     * Starts as an empty, modifiable list, and any code may add to it or replace it.
     */
    public static List<TransferSummary> beneficiaries = new ArrayList<>();

    public static List<TransferReceipt> payees = new ArrayList<>();

    public static List<TransferDetails> banks = new ArrayList<>();

    public static List<CustomerProfile> transactions = new ArrayList<>();

    public static RblDmrSettings session = new RblDmrSettings();

}
