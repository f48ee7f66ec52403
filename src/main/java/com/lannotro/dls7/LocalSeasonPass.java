/*
 * Keeps a season pass record inside a JSON save, mirrors it into a JSON config repository and a
 * profile summary, and carries out pass actions. initialize creates the record under
 * "local_season_pass" or rolls it over, banking and archiving the expired season. It then migrates
 * the stored reward tables and calls configure and sync. match adds points from a finished match
 * once per match id. apply runs pass actions under a request fingerprint, so a repeated request
 * gets back the stored response and is not charged again.
 */
package com.lannotro.dls7;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

final class LocalSeasonPass {
  /**
   * Seconds, since it is added to start times taken from currentTimeMillis / 1000: 1209600 s is 14
   * days.
   */
  static final long DURATION = 1209600L;
  static final int TIERS = 21;
  /**
   * Points per tier, so all 21 tiers need 2100 points; SKIP and PRICE are gem amounts.
   */
  static final int POINTS = 100;
  static final int SKIP = 30;
  static final int PRICE = 150;

  private static final String[] MODES = { "Career", "LocalMP", "DLL", "Exhibition", "Friend" };
  /**
   * Used only for tiers already claimed in saves that have no stored reward table, picked
   * cyclically by tier % 7.
   */
  private static final String[] LEGACY = { "SeasonPassBux", "SeasonPassGems", "SeasonPassAgents",
      "SeasonPassScouts", "SeasonPassTechnicalCoaches", "SeasonPassFitnessCoaches",
      "SeasonPassGKCoaches" };
  /**
   * Holds exactly TIERS entries, indexed directly by tier in reward().
   */
  private static final String[] REWARDS = { "SeasonPassBux", "SeasonPassGems", "SeasonPassBux",
      "SeasonPassScouts", "SeasonPassGems", "SeasonPassTechnicalCoaches", "SeasonPassBux",
      "SeasonPassPhysios", "SeasonPassGems", "SeasonPassFitnessCoaches", "SeasonPassBux",
      "SeasonPassFormBoosts", "SeasonPassGems", "SeasonPassGKCoaches", "SeasonPassBux",
      "SeasonPassScouts", "SeasonPassGems", "SeasonPassSecretPlayers", "SeasonPassBux",
      "SeasonPassGems", "SeasonPassAgents" };
  /**
   * Pairs of reward type and staff array key under Prf.Stf; grant walks it two at a time, so the
   * length must stay even.
   */
  private static final String[] STAFF = { "SeasonPassGKCoaches", "NGC",
      "SeasonPassTechnicalCoaches", "NTC", "SeasonPassFitnessCoaches", "NFC",
      "SeasonPassScouts", "NSc", "SeasonPassAgents", "NAg", "SeasonPassPhysios", "NPh",
      "SeasonPassFormBoosts", "NFB" };

  static boolean supports(String action) {
    return Arrays.asList("SEASONSTART", "SEASONEND", "SEASONCOLLECTPRIZE", "SEASONCOLLECTBANK",
        "SEASONPAYTHROUGHTIER").contains(action);
  }

  static void initialize(JSONObject save, JSONObject repository) throws Exception {
    initialize(save, repository, System.currentTimeMillis() / 1000L);
  }

  /**
   * Taking now as a parameter lets rollover be driven with a fixed clock.
   */
  static void initialize(JSONObject save, JSONObject repository, long now) throws Exception {
    JSONObject pass = save.optJSONObject("local_season_pass");
    if (pass == null) {
      // A new pass starts one minute in the past, so it is already running.
      pass = fresh(1, now - 60L);
      save.put("local_season_pass", pass);
    }
    if (now >= pass.getLong("start") + DURATION) {
      bank(save, pass);
      childArray(save, "season_pass_history").put(copy(pass));
      // Whole seasons passed: with start 0 and now = 3 * DURATION + 5, this gives 3, the new start
      // is 3 * DURATION and sid advances by 3. Only the expiring record is banked and archived;
      // skipped seasons leave no entry.
      long elapsedSeasons = (now - pass.getLong("start")) / DURATION;
      // Keeps sid in 1..65534: sid 65534 advanced by one wraps to 1.
      pass = fresh((int) ((pass.getInt("sid") - 1 + elapsedSeasons) % 65534L) + 1,
          pass.getLong("start") + elapsedSeasons * DURATION);
      save.put("local_season_pass", pass);
    }
    // Migration runs before configure, which publishes the stored rewards of the current season;
    // sync runs last so the profile matches the final record.
    migrateRewards(pass);
    configure(repository, pass);
    sync(save);
  }

  private static JSONObject fresh(int sid, long start) throws Exception {
    return new JSONObject().put("version", 1).put("sid", sid).put("start", start).put("points", 0)
        .put("premium", false).put("standard_claimed", 0).put("premium_claimed", 0)
        .put("bank_collected", false);
  }

  private static JSONObject rates(int value) throws Exception {
    JSONObject result = new JSONObject();
    for (String mode : MODES) result.put(mode, value);
    return result;
  }

  static JSONObject reward(int tier, boolean premium) throws Exception {
    if (tier < 0 || tier >= TIERS) throw new IllegalArgumentException("Invalid pass tier");
    return makeReward(tier, premium, REWARDS[tier], 1);
  }

  /**
   * Bux and gems scale with tier: at tier 4 premium gives 900 Bux and 45 gems, standard 350 and
   * 18. Other types get a three-count array [0, standard, premium], which grant adds element by
   * element and apply reads at index 1 or 2.
   */
  private static JSONObject makeReward(int tier, boolean premium, String type, int amount)
      throws Exception {
    JSONObject result = new JSONObject();
    if (type.equals("SeasonPassBux")) {
      result.put(type, premium ? 500 + tier * 100 : 150 + tier * 50);
    } else if (type.equals("SeasonPassGems")) {
      result.put(type, premium ? 25 + tier * 5 : 10 + tier * 2);
    } else {
      result.put(type, new JSONArray().put(0).put(premium ? 0 : amount).put(premium ? amount : 0));
    }
    return result;
  }

  /**
   * Skipped once rewards exist at reward_version 4 or above. Otherwise claimed tiers keep their
   * stored reward, or a LEGACY one when none is stored, so granted rewards stay as they were.
   * Unclaimed tiers take the current table. A stored track with fewer than the claimed count of
   * entries makes getJSONObject throw.
   */
  private static void migrateRewards(JSONObject pass) throws Exception {
    JSONObject rewards = pass.optJSONObject("rewards");
    if (rewards != null && pass.optInt("reward_version") >= 4) return;

    JSONObject result = new JSONObject();
    for (int track = 0; track < 2; track++) {
      boolean premium = track == 1;
      JSONArray values = new JSONArray();
      JSONArray source = rewards == null ? null : rewards.optJSONArray(premium ? "Premium" : "Standard");
      int claimed = pass.optInt(premium ? "premium_claimed" : "standard_claimed");
      for (int i = 0; i < TIERS; i++) {
        values.put(i < claimed ? (source != null ? copy(source.getJSONObject(i))
            : makeReward(i, premium, LEGACY[i % LEGACY.length], 1)) : reward(i, premium));
      }
      result.put(premium ? "Premium" : "Standard", values);
    }
    pass.put("rewards", result).put("reward_version", 4);
  }

  /**
   * Returns a copy, so changes made by a caller do not alter the saved table.
   */
  private static JSONObject savedReward(JSONObject pass, int tier, boolean premium) throws Exception {
    migrateRewards(pass);
    return copy(pass.getJSONObject("rewards").getJSONArray(premium ? "Premium" : "Standard")
        .getJSONObject(tier));
  }

  /**
   * Publishes two seasons: the current one with its stored rewards and the next with fresh ones.
   * ConfigVersion is raised to at least 1023 and never lowered.
   */
  static void configure(JSONObject repository, JSONObject current) throws Exception {
    JSONObject common = repository.getJSONObject("Config").getJSONObject("Common");
    common.put("ConfigVersion", Math.max(1023, common.optInt("ConfigVersion")));
    // These per-mode rates are the same values match() uses: 40, 20 or 10 by result, 5 per goal,
    // 10 for a clean sheet.
    JSONObject passConfig = new JSONObject().put("CreditsPerXP", 0.5D).put("GemsPerXP", 0.02D)
        .put("IAP", "droicer.local.seasonpass").put("InShop", false).put("WinPoints", rates(40))
        .put("DrawPoints", rates(20)).put("LosePoints", rates(10)).put("GoalPoints", rates(5))
        .put("CleanSheetPoints", rates(10));
    JSONArray seasons = new JSONArray();
    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    for (int i = 0; i < 2; i++) {
      long start = current.getLong("start") + i * DURATION;
      int sid = (current.getInt("sid") - 1 + i) % 65534 + 1;
      JSONArray standard = new JSONArray();
      JSONArray premium = new JSONArray();
      for (int tier = 0; tier < TIERS; tier++) {
        standard.put(i == 0 ? savedReward(current, tier, false) : reward(tier, false));
        premium.put(i == 0 ? savedReward(current, tier, true) : reward(tier, true));
      }
      // StartDate is the UTC day and StartSeconds the seconds into that day. The skip cost is
      // published as a negative number.
      seasons.put(new JSONObject().put("StartDate", format.format(new Date(start * 1000L)))
          .put("StartSeconds", start % 86400L).put("SeasonID", sid).put("NumTiers", TIERS)
          .put("TierLength", 86400).put("CustomTierIndex", 0).put("CustomTierLength", 86400)
          .put("FixedSeasonLength", DURATION).put("PayThroughTiersCost", -SKIP)
          .put("PointsPerTier", POINTS).put("Prizes", new JSONObject().put("Standard", standard)
              .put("Premium", premium)));
    }
    passConfig.put("Seasons", seasons);
    common.put("SeasonPass", passConfig);
  }

  static void sync(JSONObject save) throws Exception {
    JSONObject pass = save.getJSONObject("local_season_pass");
    int points = pass.getInt("points");
    // Tier is capped at TIERS: 750 points gives tier 7 with PoT 50, while 2350 points gives 21
    // with PoT 0.
    int tier = Math.min(TIERS, points / POINTS);
    childObject(save, "Prf").put("SPa", new JSONObject().put("Unl", true)
        .put("SID", pass.getInt("sid")).put("SXP", points).put("PrU", pass.getBoolean("premium"))
        .put("CuT", tier).put("PTW", false).put("TPT", tier)
        .put("PoT", tier == TIERS ? 0 : points % POINTS).put("StP", pass.getInt("standard_claimed"))
        .put("PrP", pass.getInt("premium_claimed")).put("PBC", pass.getBoolean("bank_collected")));
  }

  static int match(JSONObject save, JSONObject match, String matchId, boolean home)
      throws Exception {
    JSONObject awards = childObject(save, "season_pass_matches");
    // A match id already awarded returns 0 and changes nothing.
    if (awards.has(matchId)) return 0;
    Object fft = match.opt("Fft");
    // Fft counts as friendly when it is boolean true or a nonzero number.
    boolean friendly = Boolean.TRUE.equals(fft) || (fft instanceof Number && ((Number) fft).intValue() != 0);
    boolean local = home ? match.getBoolean("Hom") : match.getInt("HID") == 258;
    int ours = match.getInt("HSc");
    int theirs = match.getInt("ASc");
    if (ours < 0 || ours > 99 || theirs < 0 || theirs > 99) throw new IllegalArgumentException("Invalid pass match score");
    int localScore = local ? ours : theirs;
    int remoteScore = local ? theirs : ours;
    // The conditional covers the whole sum, so a friendly scores 0 but is still recorded. A local
    // 3-0 win gives 40 + 15 + 10 = 65.
    int points = friendly ? 0 : (localScore > remoteScore ? 40 : localScore == remoteScore ? 20 : 10)
        + localScore * 5 + (remoteScore == 0 ? 10 : 0);
    JSONObject pass = save.getJSONObject("local_season_pass");
    // Points are capped at 1,000,000.
    pass.put("points", Math.min(1000000, pass.getInt("points") + points));
    awards.put(matchId, new JSONObject().put("sid", pass.getInt("sid")).put("points", points));
    sync(save);
    return points;
  }

  /**
   * A JSON array string of the action and request fields, so identical requests map to the same
   * key.
   */
  static String key(String action, JSONObject request) throws Exception {
    if (!request.has("ProfileState")) throw new IllegalArgumentException("Missing pass request identity");
    return new JSONArray().put(action).put(request.get("ProfileState")).put(request.opt("PrU"))
        .put(request.opt("Cr")).put(request.opt("Gm")).toString();
  }

  static JSONObject apply(JSONObject save, String action, JSONObject request) throws Exception {
    return apply(save, action, request, null);
  }

  static JSONObject apply(JSONObject save, String action, JSONObject request, LocalMarket market)
      throws Exception {
    String key = key(action, request);
    JSONObject completed = childObject(save, "season_pass_transactions");
    // Replays return a copy of the first response without running the action again.
    if (completed.has(key)) return copy(completed.getJSONObject(key));

    JSONObject pass = save.getJSONObject("local_season_pass");
    JSONObject response = new JSONObject();
    long sid = pass.getInt("sid");

    // Premium purchase needs Gm exactly PRICE and no credits. A pass that is already premium is
    // not charged again, but the request is still recorded. SEASONSTART without gems and SEASONEND
    // only resync.
    if (action.equals("SEASONSTART") && request.optInt("Gm") != 0) {
      if (request.optInt("Cr") != 0 || request.getInt("Gm") != PRICE) {
        throw new IllegalArgumentException("Pass price changed");
      }
      if (!pass.getBoolean("premium")) {
        if (save.getJSONObject("Prf").getJSONObject("Cur").optLong("Gm") < PRICE) {
          throw new Rejected("CANT_AFFORD");
        }
        LocalEconomy.gems(save, "season-pass-premium-" + sid, -PRICE, "season_pass_premium");
        pass.put("premium", true);
      }
    } else if (action.equals("SEASONCOLLECTPRIZE")) {
      // PrU must be a JSON boolean; a number or string is refused.
      Object trackValue = request.get("PrU");
      if (!(trackValue instanceof Boolean)) {
        throw new IllegalArgumentException("Invalid pass track");
      }
      boolean premium = (Boolean) trackValue;
      String counterKey = premium ? "premium_claimed" : "standard_claimed";
      // Tiers are claimed in order: the counter is the next tier to claim on that track.
      int tier = pass.getInt(counterKey);
      if (premium && !pass.getBoolean("premium")) throw new Rejected("SEASONPASS_NOTPREMIUMUSER");
      if (tier >= TIERS) throw new Rejected("SEASONPASS_REWARDNOTREADY");
      // With 350 points three tiers are complete, so claiming tier 3 is rejected.
      if (tier >= pass.getInt("points") / POINTS) throw new Rejected("SEASONPASS_TIERNOTCOMPLETE");

      JSONObject reward = savedReward(pass, tier, premium);
      String grantId = "season-pass-" + sid + "-" + premium + "-" + tier;
      // Secret player rewards go through the market first, so an unavailable reward is rejected
      // before any currency is granted.
      JSONArray secrets = reward.optJSONArray("SeasonPassSecretPlayers");
      if (secrets != null) {
        if (market == null) throw new IllegalArgumentException("Missing pass player catalog");
        try {
          int type = premium ? 2 : 1;
          response = market.seasonPlayerReward(save, type, secrets.getInt(premium ? 2 : 1),
              grantId);
        } catch (LocalMarket.RewardUnavailable unavailable) {
          throw new Rejected(unavailable.getMessage());
        }
      }
      grant(save, reward, grantId);
      // The counter advances only after grant succeeds.
      pass.put(counterKey, tier + 1);
      response.put("Reward", reward);
    } else if (action.equals("SEASONPAYTHROUGHTIER")) {
      if (request.optInt("Cr") != 0 || request.optInt("Gm") != SKIP) {
        throw new IllegalArgumentException("Pass tier price changed");
      }
      if (pass.getInt("points") >= TIERS * POINTS) throw new Rejected("SEASONPASS_REWARDNOTREADY");
      if (save.getJSONObject("Prf").getJSONObject("Cur").optLong("Gm") < SKIP) {
        throw new Rejected("CANT_AFFORD");
      }
      LocalEconomy.gems(save, "pass-tier-" + key, -SKIP, "season_pass_skip");
      // Rounds up to the next tier boundary: 350 becomes 400, and 400 becomes 500.
      pass.put("points", (pass.getInt("points") / POINTS + 1) * POINTS);
    } else if (action.equals("SEASONCOLLECTBANK")) {
      if (System.currentTimeMillis() / 1000L < pass.getLong("start") + DURATION) {
        // While the season runs, only a request matching an already banked past season passes.
        JSONArray history = childArray(save, "season_pass_history");
        boolean matches = false;
        for (int i = history.length() - 1; i >= 0; i--) {
          JSONObject old = history.getJSONObject(i);
          if (!old.optBoolean("bank_collected") || !old.optBoolean("premium")
              || !request.has("Cr") || !request.has("Gm")) continue;
          // A banked season with 1500 points matches Cr 750 and Gm 30, the amounts bank() paid.
          matches = request.getInt("Cr") == Math.round(old.getInt("points") * 0.5f)
              && request.getInt("Gm") == Math.round(old.getInt("points") * 0.02f);
          if (matches) break;
        }
        if (!matches) throw new Rejected("SEASONPASS_STILLACTIVE");
      } else {
        bank(save, pass);
      }
    } else if (!action.equals("SEASONEND") && !action.equals("SEASONSTART")) {
      throw new IllegalArgumentException("Unknown pass action");
    }
    // The response is stored only after the action succeeds; a thrown exception leaves no entry,
    // so a retry runs in full.
    sync(save);
    completed.put(key, response);
    return copy(response);
  }

  /**
   * Coins and gems use distinct suffixed grant ids. Staff arrays are padded to three counts and
   * added element by element, each count capped at 255.
   */
  private static void grant(JSONObject save, JSONObject reward, String id) throws Exception {
    LocalEconomy.credit(save, id + "-coins", reward.optInt("SeasonPassBux"), "season_pass_reward");
    LocalEconomy.gems(save, id + "-gems", reward.optInt("SeasonPassGems"), "season_pass_reward");
    JSONObject staff = childObject(childObject(save, "Prf"), "Stf");
    for (int i = 0; i < STAFF.length; i += 2) {
      JSONArray add = reward.optJSONArray(STAFF[i]);
      if (add == null) continue;
      JSONArray owned = childArray(staff, STAFF[i + 1]);
      while (owned.length() < 3) owned.put(0);
      for (int level = 0; level < 3; level++) {
        int value = owned.getInt(level) + add.getInt(level);
        if (value > 255) throw new IllegalArgumentException("Pass inventory full");
        owned.put(level, value);
      }
    }
  }

  /**
   * Only a premium pass not yet banked pays out: 1500 points gives 750 coins and 30 gems. The id
   * is built from sid.
   */
  private static void bank(JSONObject save, JSONObject pass) throws Exception {
    if (pass.getBoolean("bank_collected") || !pass.getBoolean("premium")) return;
    int points = pass.getInt("points");
    String id = "pass-bank-" + pass.getInt("sid");
    LocalEconomy.credit(save, id + "-coins", Math.round(points * 0.5f), "season_pass_bank");
    LocalEconomy.gems(save, id + "-gems", Math.round(points * 0.02f), "season_pass_bank");
    pass.put("bank_collected", true);
  }

  /**
   * Returns the existing child object or inserts an empty one, so callers can write into it.
   */
  private static JSONObject childObject(JSONObject parent, String name) throws Exception {
    JSONObject child = parent.optJSONObject(name);
    if (child == null) {
      child = new JSONObject();
      parent.put(name, child);
    }
    return child;
  }

  private static JSONArray childArray(JSONObject parent, String name) throws Exception {
    JSONArray child = parent.optJSONArray(name);
    if (child == null) {
      child = new JSONArray();
      parent.put(name, child);
    }
    return child;
  }

  /**
   * Deep copy by serialising and reparsing.
   */
  private static JSONObject copy(JSONObject value) throws Exception {
    return new JSONObject(value.toString());
  }

  /**
   * The message carries a rejection code such as CANT_AFFORD.
   */
  static final class Rejected extends Exception {
    Rejected(String message) {
      super(message);
    }
  }
}
