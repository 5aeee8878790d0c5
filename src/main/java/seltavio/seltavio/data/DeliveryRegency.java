/*
 * Pairs a regency with the villages added to it, in the order they were added.
 */
package seltavio.seltavio.data;

import java.util.ArrayList;

/**
 * A regency a restaurant delivers to, with the villages it covers.
 */
public class DeliveryRegency {
    private Regency regency;
    /**
     * Starts empty and has no setter, so getVillageArrayList never returns null and always hands
     * back this same list.
     */
    private ArrayList<Village> villageArrayList = new ArrayList<>();

    public Regency getRegency() {
        return regency;
    }

    public void setRegency(Regency regency) {
        this.regency = regency;
    }

    public ArrayList<Village> getVillageArrayList() {
        return villageArrayList;
    }

    public void addVillageArrayList(Village village) {
        this.villageArrayList.add(village);
    }
}
