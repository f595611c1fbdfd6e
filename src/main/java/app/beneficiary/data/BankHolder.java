/*
 * Keeps beneficiary-related data in static fields shared across the app. Each field starts as an
 * empty list or a fresh settings object, so reading one before any load does not yield null.
 */
package app.beneficiary.data;

import app.beneficiary.model.Bank;
import app.main.beneficiary.model.Beneficiary;
import app.main.beneficiary.model.HistoryItem;
import app.main.beneficiary.model.RemitterLimit;
import com.app.rbldmr.model.RblDmrSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields are replaced or mutated by other code; this class only supplies the initial values.
 */
public class BankHolder {

    public static List<Bank> banks = new ArrayList<>();

    public static List<Beneficiary> beneficiaries = new ArrayList<>();

    public static List<HistoryItem> ipayBeneficiaries = new ArrayList<>();

    public static List<RemitterLimit> remitterLimits = new ArrayList<>();

    public static RblDmrSettings limitConfig = new RblDmrSettings();

}
