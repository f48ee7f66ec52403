/*
 * Applies stadium edits from a request to Prf.Sta in a save, pricing each change against a policy
 * JSON. apply checks every requested change and adds up coin and gem costs. It charges them
 * through LocalEconomy and then writes sections and facilities back. migrateCurrency corrects past
 * stadium transactions once, and commercialBonus scales credits by the level at facility index 3.
 */
package com.lannotro.dls7;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

final class LocalStadium {
  private final JSONObject policy;

  LocalStadium(JSONObject config) {
    policy = config;
  }

  /**
   * Runs once, guarded by the economy flag. It sums the coins charged by legacy non-section edits
   * that cost coins and no gems, refunds those coins and takes the same amount in gems.
   * Transactions with CrD -200 and -300 give a refund of 500.
   */
  void migrateCurrency(JSONObject save) throws Exception {
    JSONObject economy = save.getJSONObject("economy");
    if (economy.optBoolean("training_gem_currency_v1")) return;

    JSONObject legacy = save.optJSONObject("stadium_transactions");
    long refund = 0;
    if (legacy != null) {
      Iterator<String> keys = legacy.keys();
      while (keys.hasNext()) {
        JSONObject transaction = legacy.getJSONObject(keys.next());
        if (!transaction.optBoolean("Sta", true)
            && transaction.optLong("CrD") < 0L
            && transaction.optLong("GmD") == 0L) {
          refund -= transaction.getLong("CrD");
        }
      }
    }
    if (refund > 0L) {
      // The CrE and CrS adjustment happens only when the credit is applied; the gem deduction runs
      // either way.
      if (LocalEconomy.credit(save, "training-coin-refund-v1", refund,
          "correct_training_currency")) {
        JSONObject currency = save.getJSONObject("Prf").getJSONObject("Cur");
        currency.put("CrE", currency.optLong("CrE") - refund)
            .put("CrS", currency.optLong("CrS") - refund);
      }
      LocalEconomy.gems(save, "training-gem-correction-v1", -refund,
          "correct_training_currency");
    }
    economy.put("training_gem_currency_v1", true);
  }

  /**
   * Copies only these pricing fields, so requests that differ in other fields give the same
   * identity.
   */
  static JSONObject identity(JSONObject request) throws Exception {
    JSONObject result = new JSONObject();
    for (String key : new String[] {"ProfileState", "SC0", "SC1", "SC2", "SC3", "SC4", "SC5",
        "SC6", "SC7", "STCost", "PTIndex", "PTCost", "FCCredits", "FCGems", "FCLevel",
        "FCIndex", "Frm"}) {
      if (request.has(key)) result.put(key, request.get(key));
    }
    return result;
  }

  /**
   * Only Integer or Long values pass; doubles and numeric strings are refused. Bounds are
   * inclusive.
   */
  private static int integer(JSONObject request, String name, int minimum, int maximum)
      throws Exception {
    Object value = request.get(name);
    if (!(value instanceof Integer) && !(value instanceof Long)) {
      throw new IllegalArgumentException("Invalid " + name);
    }
    long number = ((Number) value).longValue();
    if (number < minimum || number > maximum) {
      throw new IllegalArgumentException("Invalid " + name);
    }
    return (int) number;
  }

  JSONObject apply(JSONObject save, JSONObject request, String transactionId) throws Exception {
    JSONObject stadium = save.getJSONObject("Prf").getJSONObject("Sta");
    // Works on copies of ScM and Fac, so a rejected section or facility change leaves them
    // unchanged; they are written back after charging.
    JSONArray sections = new JSONArray(stadium.getJSONArray("ScM").toString());
    JSONArray facilities = new JSONArray(stadium.getJSONArray("Fac").toString());
    boolean sectionEdit = false;
    boolean modified = false;
    int credits = 0;
    int gems = 0;

    for (int slot = 0; slot < 8; slot++) {
      if (!request.has("SC" + slot)) continue;
      int model = integer(request, "SC" + slot, 0, 99);
      // Each slot's model must belong to the group the policy assigns that slot.
      int group = policy.getJSONArray("slot_groups").getInt(slot);
      if (policy.getJSONObject("models").getJSONObject(String.valueOf(model))
          .getInt("group") != group) {
        throw new IllegalArgumentException("Section model does not fit stadium slot");
      }
      sections.put(slot, model);
      sectionEdit = true;
      modified = true;
    }
    // STCost is paid once however many sections change.
    if (sectionEdit) credits += integer(request, "STCost", 0, 100000);

    if (request.has("FCIndex")) {
      int index = integer(request, "FCIndex", 0, 3);
      int level = integer(request, "FCLevel", 0, 4);
      if (facilities.getInt(index) != level) {
        throw new IllegalArgumentException("Facility level changed; reopen the upgrade screen");
      }
      // A positive price is paid in coins and a negative one in gems: -50 requires FCGems 50 and
      // FCCredits 0.
      int price = policy.getJSONArray("facility_costs").getJSONArray(index).getInt(level);
      int payGems = integer(request, "FCGems", 0, 100000);
      int payCredits = integer(request, "FCCredits", 0, 100000);
      if (payGems != Math.max(0, -price) || payCredits != Math.max(0, price)) {
        throw new IllegalArgumentException("Facility price changed; reopen the upgrade screen");
      }
      credits += payCredits;
      gems += payGems;
      facilities.put(index, level + 1);
      modified = true;
    }

    if (request.has("PTIndex")) {
      int pitch = integer(request, "PTIndex", 0, policy.getJSONArray("pitch_costs").length() - 1);
      int price = integer(request, "PTCost", 0, 100000);
      if (price != policy.getJSONArray("pitch_costs").getInt(pitch)) {
        throw new IllegalArgumentException("Pitch price changed");
      }
      stadium.put("PtP", pitch);
      credits += price;
      // A pitch change also sets the Sta flag in the response.
      sectionEdit = true;
      modified = true;
    }

    if (request.has("Frm")) {
      // Formation unlocks are accepted only with a training centre upgrade at FCIndex 0 in the
      // same request.
      if (request.optInt("FCIndex", -1) != 0) {
        throw new IllegalArgumentException("Formation unlocks require training centre upgrade");
      }
      // Bits are OR-ed in, so unlocks accumulate and never clear.
      stadium.put("Frm", stadium.optInt("Frm")
          | integer(request, "Frm", 0, 0xfff));
      modified = true;
    }
    if (!modified) throw new IllegalArgumentException("Empty stadium edit");

    // Totals are passed as negative amounts to charge them.
    LocalEconomy.credit(save, "stadium-coins-" + transactionId, -credits, "STADIUMEDIT");
    LocalEconomy.gems(save, "stadium-gems-" + transactionId, -gems, "STADIUMEDIT");
    stadium.put("ScM", sections).put("Fac", facilities);
    // Same Sta, CrD and GmD fields that migrateCurrency reads from past transactions.
    return new JSONObject().put("Sta", sectionEdit).put("CrD", -credits).put("GmD", -gems);
  }

  int commercialBonus(JSONObject save, int credits) throws Exception {
    JSONObject stadium = save.getJSONObject("Prf").getJSONObject("Sta");
    int level = stadium.getJSONArray("Fac").getInt(3);
    // Integer division truncates: 999 credits at 20 percent gives 199.
    return credits * policy.getJSONArray("commercial_percent").getInt(level) / 100;
  }
}
