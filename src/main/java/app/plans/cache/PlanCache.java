/*
 * Holds five public static lists, one for each of the plan model types, that any code in the
 * process can read, add to, clear or replace. Each list starts empty when the class loads.
 */
package app.plans.cache;

import app.plans.model.AddOnOffer;
import app.plans.model.DataPack;
import app.plans.model.PlanItem2;
import app.plans.model.PlanPrice;
import app.plans.model.SimpleOffer;

import java.util.ArrayList;
import java.util.List;

public class PlanCache {

    /**
     * The fields are not final, so a caller may swap in a new list. Code that keeps a reference to
     * the old list would then stop seeing updates.
     */
    public static List<PlanPrice> planRecords = new ArrayList<PlanPrice>();
    public static List<PlanItem2> planAddOnRecords = new ArrayList<PlanItem2>();
    public static List<SimpleOffer> offerRecords = new ArrayList<SimpleOffer>();
    public static List<DataPack> dataPackRecords = new ArrayList<DataPack>();
    public static List<AddOnOffer> addOnRecords = new ArrayList<AddOnOffer>();

}
