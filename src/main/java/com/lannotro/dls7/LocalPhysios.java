/*
 * Prices and applies physio treatments to a profile's team, with all data held as JSON. The
 * constructor reads per-level rules and medical-centre discounts from common config, and price
 * applies the discount for the profile's medical level. apply checks a client quote against those
 * rules and the current price, then boosts energy and clears injuries for the team. It pays with
 * stock, gems or credits and stores the result under the transaction id, so a repeated id returns
 * the same result. apply reads the NPh stock that initialize creates when absent.
 */
package com.lannotro.dls7;

import org.json.JSONArray;
import org.json.JSONObject;

final class LocalPhysios {
    /**
     * Full energy: boosts are a percentage of this value and boosted energy is capped at it.
     */
    private static final int MAX_ENERGY = 37500;
    private final JSONArray rules;
    private final JSONArray discounts;

    /**
     * Builds one rule per level by taking index i from each of the parallel Cost,
     * EnergyBoostPercent and HealInjuries arrays; getInt throws if any array has fewer than three
     * entries.
     */
    LocalPhysios(JSONObject common) throws Exception {
        JSONObject source = common.getJSONObject("Physios");
        rules = new JSONArray();
        for (int i = 0; i < 3; i++) {
            rules.put(new JSONObject()
                    .put("Cost", source.getJSONArray("Cost").getInt(i))
                    .put("EnergyBoostPercent", source.getJSONArray("EnergyBoostPercent").getInt(i))
                    .put("HealInjuries", source.getJSONArray("HealInjuries").getInt(i)));
        }
        discounts = common.getJSONObject("Stadium").getJSONObject("MedicalCentreBoosts")
                .getJSONArray("HealCostPercentReduce");
        // The discount table must hold six entries, one per medical centre level 0 to 5, which
        // price relies on for its index check.
        if (rules.length() != 3 || discounts.length() != 6) throw new IllegalArgumentException("Invalid physio configuration");
    }

    /**
     * Creates Stf and a three-slot NPh stock of zeros only when missing, so existing stock is left
     * as it is.
     */
    static void initialize(JSONObject state) throws Exception {
        JSONObject profile = state.getJSONObject("Prf");
        JSONObject staff = profile.optJSONObject("Stf");
        if (staff == null) profile.put("Stf", staff = new JSONObject());
        if (staff.optJSONArray("NPh") == null) staff.put("NPh", new JSONArray().put(0).put(0).put(0));
    }

    /**
     * Integer division truncates: a base of 1000 with a 25 percent discount gives 1000 * 75 / 100
     * = 750.
     */
    int price(JSONObject state, int level) throws Exception {
        if (level < 0 || level >= 3) throw new IllegalArgumentException("Invalid physio level");
        int medical = state.getJSONObject("Prf").getJSONObject("Sta").getJSONArray("Fac").getInt(1);
        if (medical < 0 || medical >= discounts.length()) throw new IllegalArgumentException("Invalid medical centre level");
        int base = rules.getJSONObject(level).getInt("Cost");
        int discount = discounts.getInt(medical);
        // Bounding base keeps base * (100 - discount) well within int range.
        if (Math.abs((long) base) > 100_000L || discount < 0 || discount > 100) throw new IllegalArgumentException("Invalid physio price policy");
        return base * (100 - discount) / 100;
    }

    JSONObject apply(JSONObject state, JSONObject quote, String id) throws Exception {
        // A transaction already applied under this id is replayed instead of charged again.
        JSONObject transactions = state.optJSONObject("physio_transactions");
        if (transactions != null && transactions.has(id))
            return new JSONObject(transactions.getJSONObject(id).toString());
        int level = quote.getInt("Lev");
        if (level < 0 || level >= 3) throw new IllegalArgumentException("Invalid physio level");
        JSONObject rule = rules.getJSONObject(level);
        JSONObject profile = state.getJSONObject("Prf");
        int boost = rule.getInt("EnergyBoostPercent");
        boolean heal = rule.getInt("HealInjuries") == 1;
        // The quoted boost and heal flag must equal the current rule, so the effect the client
        // showed is the effect applied.
        if (boost < 0 || boost > 100 || quote.getInt("Bst") != boost
                || quote.getBoolean("Hea") != heal)
            throw new IllegalArgumentException("Physio recovery quote changed");
        JSONArray stock = profile.getJSONObject("Stf").getJSONArray("NPh");
        if (stock.length() != 3 || stock.getInt(level) < 0) throw new IllegalArgumentException("Invalid physio inventory");

        int price = price(state, level);
        int credits = quote.getInt("Cr");
        int gems = quote.getInt("Gm");
        boolean inventory = stock.getInt(level) > 0;
        // A non-negative price is paid in credits and a negative one in gems: price 750 expects Cr
        // 750 and Gm 0, and price -50 expects Cr 0 and Gm 50.
        boolean priced = credits == Math.max(0, price) && gems == Math.max(0, -price);
        // A quote that does not match the price is accepted only as a use of stocked physio with
        // both amounts zero.
        if (credits < 0 || gems < 0 || (!priced && (!inventory || credits != 0 || gems != 0)))
            throw new IllegalArgumentException("Physio price quote changed");

        JSONArray players = profile.getJSONObject("DrT").getJSONArray("Pl");
        JSONArray ids = new JSONArray();
        JSONArray changes = new JSONArray();
        for (int i = 0; i < players.length(); ++i) {
            JSONObject player = players.getJSONObject(i);
            int before = player.getInt("En");
            if (before < 0 || before > MAX_ENERGY) throw new IllegalArgumentException("Invalid player energy");
            // For example, boost 20 adds 20 * 37500 / 100 = 7500, so energy 32000 becomes 37500
            // after the cap.
            int after = Math.min(MAX_ENERGY, before + boost * MAX_ENERGY / 100);
            boolean injured = player.optInt("InI") != 0 || player.optInt("InT") != 0;
            // Only players whose energy rises or whose injury would be cleared are listed in ids
            // and changes.
            if (after != before || (heal && injured)) {
                ids.put(player.getInt("PID"));
                changes.put(new JSONObject()
                        .put("PID", player.getInt("PID"))
                        .put("energy_before", before)
                        .put("energy_after", after)
                        .put("injury_cleared", heal && injured));
            }
        }
        // Nothing is charged when no player benefits or a stocked physio is used.
        int creditCost = ids.length() == 0 || inventory ? 0 : credits;
        int gemCost = ids.length() == 0 || inventory ? 0 : gems;
        JSONObject balance = profile.getJSONObject("Cur");
        // The balance is checked before anything is changed, so throwing here leaves state
        // untouched.
        if (balance.getLong("Cr") < creditCost || balance.getLong("Gm") < gemCost)
            throw new IllegalArgumentException("Insufficient balance for physio");

        if (ids.length() > 0) {
            if (inventory) {
                // The earlier inventory flag guarantees this slot is above zero before it is
                // decremented.
                stock.put(level, stock.getInt(level) - 1);
                LocalEconomy.credit(state, "physio-" + id, 0L, "physio_inventory");
            } else if (gemCost > 0) {
                LocalEconomy.gems(state, "physio-" + id, -gemCost, "physio");
            } else {
                LocalEconomy.credit(state, "physio-" + id, -creditCost, "physio");
            }
            // Uses the same formula as the first loop, so stored energies match the recorded
            // changes; with heal set, injury fields are removed from every player.
            for (int i = 0; i < players.length(); ++i) {
                JSONObject player = players.getJSONObject(i);
                player.put("En", Math.min(MAX_ENERGY, player.getInt("En") + boost * MAX_ENERGY / 100));
                if (heal) {
                    player.remove("InI");
                    player.remove("InT");
                }
            }
        }
        JSONObject result = new JSONObject()
                .put("Lev", level)
                .put("Bst", boost)
                .put("Hea", heal)
                .put("CrD", -creditCost)
                .put("GmD", -gemCost)
                .put("NumPlayers", ids.length())
                .put("PlayerIDs", ids)
                .put("PhysioUsed", ids.length() > 0)
                .put("FromInventory", ids.length() > 0 && inventory)
                .put("Changes", changes);
        // The result stored under id is what a later call with the same id returns.
        if (transactions == null) state.put("physio_transactions",
                transactions = new JSONObject());
        transactions.put(id, result);
        return new JSONObject(result.toString());
    }
}
