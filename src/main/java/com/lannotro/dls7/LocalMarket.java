/*
 * Keeps a local player market inside a JSON save: it migrates owned players to catalog policies,
 * builds up to nine offer cards per counted game, runs scout and agent recruitment, grants pass
 * reward players, and buys or releases squad members. offers is the refresh step. It runs the
 * migrations, normalizes the lineup, syncs opponents, and regenerates offers when the catalog
 * version or game count changes. It then writes Prf.TrM.TmP and Prf.ExM.ExP, which trade searches
 * for the player and discount. The other entry points change the save in place and return a
 * response object, charging credits or gems through LocalEconomy.
 */
package com.lannotro.dls7;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class LocalMarket {
	/**
	 * Read-only source of truth; players are looked up as catalog.players[String.valueOf(id)], and
	 * offer_ids lists every id the market may draw from.
	 */
	private final JSONObject catalog;
	private final LocalOpponents opponents;
	/**
	 * Drives scout tier rolls, recruitment picks, scout discounts and reward shuffles; the offer
	 * shuffle uses its own seeded Random instead.
	 */
	private final Random recruitmentRandom;
	LocalMarket(JSONObject catalog) { this(catalog, new SecureRandom()); }
	/**
	 * Accepts an injected Random so draws can be made repeatable; the one-argument constructor
	 * uses SecureRandom.
	 */
	LocalMarket(JSONObject catalog, Random recruitmentRandom) {
		this.catalog = catalog;
		this.opponents = new LocalOpponents(catalog);
		this.recruitmentRandom = recruitmentRandom;
	}
	/**
	 * Splits a 0..99 roll into bands, legendary first and then rare. Example: ChanceLegendary 5
	 * and ChanceRare 20 give tier 2 for rolls 0-4, tier 1 for rolls 5-24 and tier 0 for 25-99.
	 * Negative chances, a sum over 100 or an out-of-range roll throw instead of returning a tier.
	 */
	static int scoutTier(JSONObject level, int percentageRoll) throws Exception {
		int legendary = level.getInt("ChanceLegendary"), rare = level.getInt("ChanceRare");
		if (percentageRoll < 0 || percentageRoll >= 100 || legendary < 0 || rare < 0 || rare + legendary > 100) throw new IllegalArgumentException("Invalid scout probability");
		return percentageRoll < legendary ? 2 : percentageRoll < rare + legendary ? 1 : 0;
	}
	/**
	 * Returns agent use counts per rarity 0..2. It prefers market.agent_uses_by_rarity when that
	 * holds three non-negative numbers. Otherwise it rebuilds the counts from
	 * recruitment_transactions entries with Agent true, skipping uncatalogued players and rarities
	 * outside 0..2.
	 */
	private JSONArray agentUses(JSONObject save) throws Exception {
		JSONArray recorded = childObject(save, "market").optJSONArray("agent_uses_by_rarity");
		if (recorded != null && recorded.length() == 3 && recorded.optLong(0) >= 0 && recorded.optLong(1) >= 0 && recorded.optLong(2) >= 0)
			return new JSONArray(recorded.toString());
		long[] counts = new long[3];
		JSONObject ledger = save.optJSONObject("recruitment_transactions");
		if (ledger != null) for (Iterator<String> keys = ledger.keys(); keys.hasNext();) {
			JSONObject transaction = ledger.optJSONObject(keys.next());
			if (transaction == null || !transaction.optBoolean("Agent")) continue;
			JSONArray players = transaction.optJSONArray("PlayerIDs");
			if (players == null) continue;
			for (int index = 0; index < players.length(); index++) {
				JSONObject catalogued = catalog.getJSONObject("players").optJSONObject(String.valueOf(players.getInt(index)));
				if (catalogued == null) continue;
				int rarity = catalogued.optInt("rarity", -1);
				if (rarity >= 0 && rarity < 3) counts[rarity]++;
			}
		}
		return new JSONArray().put(counts[0]).put(counts[1]).put(counts[2]);
	}
	/**
	 * Keeps candidates rated at least minimumRating. If none qualify, it falls back to every
	 * candidate tied at the highest rating. Example: ratings 70, 82, 82 with minimum 85 return
	 * both 82s. Every id must exist in the catalog, or getJSONObject throws.
	 */
	private ArrayList<Integer> qualityPool(ArrayList<Integer> candidates, int minimumRating) throws Exception {
		ArrayList<Integer> qualified = new ArrayList<>();
		int highest = -1;
		for (int playerId : candidates) {
			int rating = catalog.getJSONObject("players").getJSONObject(String.valueOf(playerId)).getInt("rating");
			highest = Math.max(highest, rating);
			if (rating >= minimumRating) qualified.add(playerId);
		}
		if (qualified.isEmpty()) for (int playerId : candidates)
			if (catalog.getJSONObject("players").getJSONObject(String.valueOf(playerId)).getInt("rating") == highest)
				qualified.add(playerId);
		return qualified;
	}
	/**
	 * Applies once per policy version: a save lacking legacy_position_version reads as 0, so
	 * version 1 runs on it. PGP is overwritten with the catalog position_group for owned players
	 * listed in the policy.
	 */
	static void migratePositions(JSONObject save, JSONObject catalog) throws Exception {
		JSONObject policy = catalog.optJSONObject("legacy_position_policy");
		if (policy == null || save.optInt("legacy_position_version") >= policy.getInt("version")) return;
		Set<Integer> affected = new HashSet<>();
		JSONArray ids = policy.getJSONArray("player_ids");
		for (int index = 0; index < ids.length(); index++) affected.add(ids.getInt(index));
		JSONArray changed = new JSONArray();
		JSONArray players = save.getJSONObject("Prf").getJSONObject("DrT").getJSONArray("Pl");
		for (int index = 0; index < players.length(); index++) {
			JSONObject owned = players.getJSONObject(index);
			int playerId = owned.getInt("PID");
			if (!affected.contains(playerId)) continue;
			int position = catalog.getJSONObject("players").getJSONObject(String.valueOf(playerId)).getInt("position_group");
			if (owned.optInt("PGP", -1) != position) {
				// A missing PGP is recorded as -1 in before and is always counted as changed.
				changed.put(new JSONObject().put("PID", playerId).put("before", owned.optInt("PGP", -1)).put("after", position));
				owned.put("PGP", position);
			}
		}
		// History is written even when nothing changed, and the version stamp that follows makes
		// later calls return early.
		childObject(save, "legacy_position_history").put(String.valueOf(policy.getInt("version")), new JSONObject().put("source_sha256", policy.getString("source_sha256")).put("changed_owned_players", changed));
		save.put("legacy_position_version", policy.getInt("version"));
	}
	/**
	 * Resets every owned copy of one player id to catalog values. The prior values of the six
	 * touched fields are kept only when present, so the history can show what was overwritten.
	 */
	static void migrateCustomPlayer(JSONObject save, JSONObject catalog) throws Exception {
		JSONObject policy = catalog.optJSONObject("custom_player_rebalance");
		if (policy == null || save.optInt("custom_player_rebalance_version") >= policy.getInt("version")) return;
		int playerId = policy.getInt("player_id");
		JSONObject correct = catalog.getJSONObject("players").getJSONObject(String.valueOf(playerId));
		JSONArray changed = new JSONArray();
		JSONArray players = save.getJSONObject("Prf").getJSONObject("DrT").getJSONArray("Pl");
		for (int index = 0; index < players.length(); index++) {
			JSONObject owned = players.getJSONObject(index);
			if (owned.getInt("PID") != playerId) continue;
			JSONObject before = new JSONObject();
			for (String field : new String[]{"PSt", "FSt", "IRa", "IRAd", "PGP", "FBG"}) if (owned.has(field)) before.put(field, owned.get(field));
			// FSt becomes ten zeros and IRAd and FBG become 0, so rating adjustments and boosts on
			// that copy are discarded.
			owned.put("PSt", new JSONArray(correct.getJSONArray("native_attributes").toString())).put("IRa", correct.getInt("initial_rating")).put("IRAd", 0).put("PGP", correct.getInt("position_group")).put("FSt", new JSONArray("[0,0,0,0,0,0,0,0,0,0]")).put("FBG", 0);
			changed.put(new JSONObject().put("PID", playerId).put("before", before));
		}
		childObject(save, "custom_player_rebalance_history").put(String.valueOf(policy.getInt("version")), new JSONObject().put("changes", changed));
		save.put("custom_player_rebalance_version", policy.getInt("version"));
	}
	/**
	 * The custom player migration runs first on every call and keeps its own version check, so it
	 * is not gated by the reference_rebase version.
	 */
	static void migrateReference(JSONObject save, JSONObject catalog) throws Exception {
		migrateCustomPlayer(save, catalog);
		JSONObject policy = catalog.optJSONObject("reference_rebase");
		if (policy == null || save.optInt("reference_rebase_version") >= policy.getInt("version")) return;
		Set<Integer> affected = new HashSet<>();
		JSONArray ids = policy.getJSONArray("player_ids");
		for (int index = 0; index < ids.length(); index++) affected.add(ids.getInt(index));
		JSONArray changed = new JSONArray();
		JSONArray players = save.getJSONObject("Prf").getJSONObject("DrT").getJSONArray("Pl");
		for (int index = 0; index < players.length(); index++) {
			JSONObject owned = players.getJSONObject(index);
			int playerId = owned.getInt("PID");
			if (!affected.contains(playerId)) continue;
			JSONObject correct = catalog.getJSONObject("players").getJSONObject(String.valueOf(playerId));
			JSONObject before = new JSONObject();
			for (String field : new String[]{"PSt", "FSt", "IRa", "IRAd", "PGP", "FBG"}) if (owned.has(field)) before.put(field, owned.get(field));
			// Same reset as migrateCustomPlayer, applied to every owned player listed in the
			// policy.
			owned.put("PSt", new JSONArray(correct.getJSONArray("native_attributes").toString())).put("IRa", correct.getInt("initial_rating")).put("IRAd", 0).put("PGP", correct.getInt("position_group"));
			owned.put("FSt", new JSONArray("[0,0,0,0,0,0,0,0,0,0]")).put("FBG", 0);
			changed.put(new JSONObject().put("PID", playerId).put("before", before));
		}
		// raw_multiplier is copied into the history only; nothing here uses it to scale values.
		childObject(save, "reference_rebase_history").put(String.valueOf(policy.getInt("version")), new JSONObject().put("source_sha256", policy.getString("source_sha256")).put("raw_multiplier", policy.getInt("raw_multiplier")).put("changed_owned_players", changed));
		save.put("reference_rebase_version", policy.getInt("version"));
	}
	/**
	 * Carries an error code such as SIGNPLAYER_FAILED, separate from the IllegalArgumentException
	 * this class throws for bad input.
	 */
	static final class RewardUnavailable extends Exception {
		RewardUnavailable(String error) { super(error); }
	}
	/**
	 * Get-or-create: if the key is absent or holds a non-object, a new empty object is stored
	 * under it and returned.
	 */
	private static JSONObject childObject(JSONObject parent, String key) throws Exception {
		JSONObject child = parent.optJSONObject(key);
		if (child == null) parent.put(key, child = new JSONObject());
		return child;
	}
	/**
	 * Ids missing from the catalog count as unavailable. A missing available flag means true, and
	 * hidden or retired players are excluded.
	 */
	private boolean available(int playerId) throws Exception {
		JSONObject player = catalog.getJSONObject("players").optJSONObject(String.valueOf(playerId));
		return player != null && player.optBoolean("available", true) && !player.optBoolean("hidden") && !player.optBoolean("retired");
	}
	/**
	 * Rebuilds LU as a permutation of 0..size-1. In-range first occurrences keep their order and
	 * missing indices are appended. Example: size 4 and LU [2,2,7,0] become [2,0,1,3].
	 * Out-of-range roles then point at the first lineup entry, or 0 for an empty squad.
	 */
	private static void normalizeSquad(JSONObject save) throws Exception {
		JSONObject squad = save.getJSONObject("Prf").getJSONObject("DrT");
		JSONObject manager = childObject(squad, "Man");
		int size = squad.getJSONArray("Pl").length();
		JSONArray lineup = manager.optJSONArray("LU");
		JSONArray cleanLineup = new JSONArray();
		Set<Integer> used = new HashSet<>();
		if (lineup != null) for (int index = 0; index < lineup.length(); index++) {
			int player = lineup.optInt(index, -1);
			if (player >= 0 && player < size && used.add(player)) cleanLineup.put(player);
		}
		for (int index = 0; index < size; index++) if (used.add(index)) cleanLineup.put(index);
		manager.put("LU", cleanLineup);
		JSONArray roles = manager.optJSONArray("Ro");
		if (roles == null) return;
		for (int index = 0; index < roles.length(); index++) if (roles.optInt(index, -1) < 0 || roles.optInt(index, -1) >= size) roles.put(index, size > 0 ? cleanLineup.getInt(0) : 0);
	}
	private static Set<Integer> owned(JSONObject save) throws Exception {
		Set<Integer> ids = new HashSet<>();
		JSONArray players = save.getJSONObject("Prf").getJSONObject("DrT").getJSONArray("Pl");
		for (int index = 0; index < players.length(); index++) ids.add(players.getJSONObject(index).getInt("PID"));
		return ids;
	}
	/**
	 * Counted games are the completed_matches entries plus local_match_history entries whose
	 * SyncedMod is EXHIBMATCH. The total serves as the offer generation and as the clock for scout
	 * expiry.
	 */
	private static int games(JSONObject save) throws Exception {
		int count = childObject(save, "completed_matches").length();
		JSONArray history = save.optJSONArray("local_match_history");
		if (history != null) for (int index = 0; index < history.length(); index++)
			if (history.getJSONObject(index).optString("SyncedMod").equals("EXHIBMATCH")) count++;
		return count;
	}
	private JSONObject card(int playerId, boolean scouted, int discount) throws Exception {
		// team_id defaults to 259 when the catalog entry lacks it, the same default used
		// throughout this class.
		return new JSONObject().put("PID", playerId).put("TID", catalog.getJSONObject("players").getJSONObject(String.valueOf(playerId)).optInt("team_id", 259)).put("ScP", scouted).put("PDi", discount);
	}
	/**
	 * Requires Prf.DrT.Man.LU to exist, since getJSONArray throws otherwise.
	 */
	private static void addPlayer(JSONObject save, JSONObject player) throws Exception {
		JSONObject squad = save.getJSONObject("Prf").getJSONObject("DrT");
		JSONArray players = squad.getJSONArray("Pl");
		// The profile is deep-copied through toString, so later edits to the squad never reach the
		// catalog.
		JSONObject copy = new JSONObject(player.getJSONObject("profile").toString());
		Set<Integer> shirts = new HashSet<>();
		for (int index = 0; index < players.length(); index++) shirts.add(players.getJSONObject(index).optInt("ShN"));
		// Takes the lowest free shirt number from 1 upward. Example: taken shirts {1,2,4} give 3.
		int shirt = 1;
		while (shirts.contains(shirt)) shirt++;
		copy.put("ShN", shirt).put("FBG", 0);
		players.put(copy);
		// The new player's index is appended to the lineup, so it starts outside the first eleven
		// unless the lineup is shorter.
		squad.getJSONObject("Man").getJSONArray("LU").put(players.length() - 1);
	}
	JSONObject seasonPlayerReward(JSONObject save, int rarity, int count, String passId) throws Exception {
		JSONObject existing = save.optJSONObject("season_player_rewards");
		// Idempotent per passId: a stored reward is returned as a copy before arguments are
		// validated, so repeat calls with other arguments get the first result.
		if (existing != null && existing.has(passId)) return new JSONObject(existing.getJSONObject(passId).toString());
		if (rarity < 1 || rarity > 2 || count < 1 || count > 3) throw new IllegalArgumentException("Invalid pass player reward");
		JSONObject profile = save.getJSONObject("Prf");
		Set<Integer> current = owned(save);
		// Capacity is checked before drawing, and no change to the squad has been made when this
		// throws.
		if (current.size() + count > capacity(profile)) throw new RewardUnavailable("SIGNPLAYER_FAILED");
		ArrayList<Integer> candidates = new ArrayList<>();
		JSONArray ids = catalog.getJSONArray("offer_ids");
		Set<Integer> visited = new HashSet<>();
		for (int index = 0; index < ids.length(); index++) {
			int playerId = ids.getInt(index);
			JSONObject player = catalog.getJSONObject("players").getJSONObject(String.valueOf(playerId));
			// visited drops duplicate ids in offer_ids, so one player cannot fill two reward
			// slots.
			if (visited.add(playerId) && available(playerId) && !current.contains(playerId) && player.getInt("rarity") == rarity) candidates.add(playerId);
		}
		// Throws before any player is added, leaving the squad as it was.
		if (candidates.size() < count) throw new RewardUnavailable("SEASONPASS_REWARDNOTREADY");
		Collections.shuffle(candidates, recruitmentRandom);
		JSONArray playerIds = new JSONArray(), teamIds = new JSONArray();
		for (int index = 0; index < count; index++) {
			int playerId = candidates.get(index);
			JSONObject player = catalog.getJSONObject("players").getJSONObject(String.valueOf(playerId));
			addPlayer(save, player); playerIds.put(playerId); teamIds.put(player.optInt("team_id", 259));
		}
		// Normalizing after the adds keeps LU a full permutation once several players are
		// appended.
		normalizeSquad(save);
		JSONArray secret = new JSONArray();
		for (int index = 0; index < playerIds.length(); index++) secret.put(new JSONObject().put("TID", teamIds.getInt(index)).put("PID", playerIds.getInt(index)));
		// The response is stored under passId with CrD and GmD 0, because pass rewards cost
		// nothing.
		JSONObject response = new JSONObject().put("NumPlayers", count).put("PlayerIDs", playerIds).put("TeamIDs", teamIds).put("SecretPlayer", true).put("SecretPlayerInfo", secret).put("CrD", 0).put("GmD", 0);
		childObject(save, "season_player_rewards").put(passId, response);
		return new JSONObject(response.toString());
	}
	/**
	 * Age chooses the path. An agent adds one player of rarity Lev straight to the squad for gems.
	 * A scout draws NumPlayers cards, each with a rolled tier, for credits and parks them in
	 * market.scouted until they expire.
	 */
	JSONObject recruit(JSONObject save, JSONObject params, String key) throws Exception {
		boolean agent = params.getBoolean("Age"); int level = params.getInt("Lev");
		if (level < 0 || level > 2) throw new IllegalArgumentException("Invalid recruitment level");
		JSONObject market = childObject(save, "market"), profile = save.getJSONObject("Prf");
		JSONObject tier = catalog.getJSONArray(agent ? "agents" : "scouts").getJSONObject(level);
		int count = agent ? 1 : tier.getInt("NumPlayers"), games = agent ? 0 : tier.getInt("NumGames");
		// NP and NGa default to the catalog values when omitted, but a different value sent by the
		// caller is rejected.
		if (params.optInt("NP", count) != count || (!agent && params.optInt("NGa", games) != games)) throw new IllegalArgumentException("Recruitment parameters changed");
		if (agent && owned(save).size() >= capacity(profile)) throw new IllegalArgumentException("Local squad is full");
		int scoutCap = catalog.getInt("scouts_per_turn");
		// A negative scouts_per_turn disables the scout limit.
		if (!agent && scoutCap >= 0 && market.optInt("scouts_used") >= scoutCap) throw new IllegalArgumentException("Scout limit reached for this turn");
		JSONArray counters = childObject(profile, "Stf").getJSONArray(agent ? "NAg" : "NSc");
		int credits = params.optInt("Cr"), gems = params.optInt("Gm"), cost = tier.getInt("Cost");
		// A free counter is used only when both Cr and Gm are 0 and the staff counter for this
		// level is positive. Example: NSc [0,2,0], Lev 1, Cr 0 and Gm 0 spend one counter, leaving
		// [0,1,0].
		boolean waived = credits == 0 && gems == 0 && counters.optInt(level) > 0;
		// Without a waiver the quote must match exactly: an agent pays Gm = Cost with Cr 0, and a
		// scout pays Cr = Cost with Gm 0.
		if (!waived && (credits != (agent ? 0 : cost) || gems != (agent ? cost : 0))) throw new IllegalArgumentException("Recruitment quote changed");
		JSONArray scouted = market.optJSONArray("scouted");
		if (scouted == null) scouted = new JSONArray();
		if (!agent && scouted.length() > 0) throw new IllegalArgumentException("Discard the current scout search first");
		// Owned players, current offers and scouted cards are excluded. Each pick is also added,
		// so no slot repeats a player.
		Set<Integer> excluded = owned(save);
		JSONArray pending = profile.getJSONObject("TrM").getJSONArray("TmP");
		for (int index = 0; index < pending.length(); index++) excluded.add(pending.getJSONObject(index).getInt("PID"));
		for (int index = 0; index < scouted.length(); index++) excluded.add(scouted.getJSONObject(index).getInt("PID"));
		JSONObject qualityPolicy = catalog.optJSONObject("agent_quality_boost");
		JSONArray agentUses = agent && qualityPolicy != null ? agentUses(save) : null;
		// The count read here is from before this use is added. With interval 5, the stored counts
		// 4, 9, 14 trigger the boost, which lands on the 5th, 10th and 15th agent use at that
		// rarity.
		boolean qualityBoost = agentUses != null && agentUses.getLong(level) % qualityPolicy.getInt("interval") == qualityPolicy.getInt("interval") - 1;
		int qualityMinimum = qualityBoost ? qualityPolicy.getJSONArray("minimum_rating_by_rarity").getInt(level) : 0;
		JSONArray generated = new JSONArray(), teams = new JSONArray();
		for (int slot = 0; slot < count; slot++) {
			int target = agent ? level : scoutTier(tier, recruitmentRandom.nextInt(100));
			ArrayList<Integer> pool = new ArrayList<>();
			JSONArray ids = catalog.getJSONArray("offer_ids");
			for (int index = 0; index < ids.length(); index++) {
				int playerId = ids.getInt(index), rarity = catalog.getJSONObject("players").getJSONObject(String.valueOf(playerId)).getInt("rarity");
				if (available(playerId) && !excluded.contains(playerId) && rarity == target) pool.add(playerId);
			}
			// Throws before payment, counter use or any player is added, so a failed draw costs
			// nothing.
			if (pool.isEmpty()) throw new IllegalArgumentException("No available player in recruitment category");
			if (qualityBoost) pool = qualityPool(pool, qualityMinimum);
			// Uniform pick from the pool, which the quality boost may have narrowed.
			int selected = pool.get(recruitmentRandom.nextInt(pool.size()));
			excluded.add(selected); generated.put(selected);
			teams.put(catalog.getJSONObject("players").getJSONObject(String.valueOf(selected)).optInt("team_id", 259));
		}
		// Payment is taken only after every slot has been drawn.
		if (waived) counters.put(level, counters.getInt(level) - 1);
		else if (agent) LocalEconomy.gems(save, "recruit-" + key, -cost, "agent");
		else LocalEconomy.credit(save, "recruit-" + key, -cost, "scout");
		for (int slot = 0; slot < generated.length(); slot++) {
			int playerId = generated.getInt(slot);
			if (agent) addPlayer(save, catalog.getJSONObject("players").getJSONObject(String.valueOf(playerId)));
			else {
				int minimum = tier.getInt("PercentDiscountMin"), maximum = tier.getInt("PercentDiscountMax");
				// The discount is uniform over [PercentDiscountMin, PercentDiscountMax]. Example:
				// 10 counted games and NumGames 3 give expires 13. offers shows NGa as 13 minus
				// the total and drops the card once the total reaches 13.
				scouted.put(card(playerId, false, minimum + recruitmentRandom.nextInt(maximum - minimum + 1)).put("expires", games(save) + games));
			}
		}
		// scouts_used grows only for scouts; offers resets it to 0 on each new generation.
		if (!agent) market.put("scouted", scouted).put("scout_level", level).put("scouts_used", market.optInt("scouts_used") + 1);
		// Waived recruitments report zero deltas; otherwise only the paid currency shows -cost.
		JSONObject response = new JSONObject().put("Agent", agent).put("NumPlayers", count).put("PlayerIDs", generated).put("TeamIDs", teams).put("NumGames", games).put("CrD", waived || agent ? 0 : -cost).put("GmD", waived || !agent ? 0 : -cost);
		if (agentUses != null) {
			agentUses.put(level, agentUses.getLong(level) + 1);
			market.put("agent_uses_by_rarity", agentUses);
			// An agent draws exactly one player, so index 0 is its pick. Fallback is true when the
			// boost applied but qualityPool had to settle for the best rating below the minimum.
			int actualQuality = catalog.getJSONObject("players").getJSONObject(String.valueOf(generated.getInt(0))).getInt("rating");
			response.put("AgentQualityBoost", qualityBoost).put("AgentQualityMinimum", qualityMinimum)
					.put("AgentQualityFallback", qualityBoost && actualQuality < qualityMinimum)
					.put("AgentUseNumber", agentUses.getLong(level));
		}
		return response;
	}
	/**
	 * Must run before buying from the market, because trade reads the TmP and ExP lists written
	 * here.
	 */
	void offers(JSONObject save) throws Exception {
		migrateReference(save, catalog);
		migratePositions(save, catalog);
		normalizeSquad(save);
		opponents.sync(save); JSONObject profile = save.getJSONObject("Prf"), market = childObject(save, "market");
		// Overwrites the stored counts with a valid copy or a rebuild from the ledger.
		if (catalog.has("agent_quality_boost")) market.put("agent_uses_by_rarity", agentUses(save));
		// Fill in missing initial ratings of owned players from the catalog.
		JSONArray owned = profile.getJSONObject("DrT").getJSONArray("Pl");
		for (int index = 0; index < owned.length(); index++) {
			JSONObject player = owned.getJSONObject(index), canonical = catalog.getJSONObject("players").optJSONObject(String.valueOf(player.getInt("PID")));
			// An IRa of 0 and a missing IRa are both treated as unset.
			if (canonical != null && canonical.has("initial_rating") && player.optInt("IRa") == 0) player.put("IRa", canonical.getInt("initial_rating"));
		}
		int total = games(save);
		Set<Integer> exclude = owned(save);
		// Regenerates when the catalog version differs or the counted games moved. A missing
		// generation reads as -1, which forces the first build.
		if (market.optInt("version") != catalog.optInt("version", 1) || market.optInt("generation", -1) != total) {
			JSONArray pending = childObject(profile, "TrM").optJSONArray("TmP");
			// The previous generation's offers are excluded too, so a new set avoids repeating
			// them when enough players exist.
			if (pending != null) for (int index = 0; index < pending.length(); index++) exclude.add(pending.getJSONObject(index).getInt("PID"));
			// The seed is stored once and combined with the game total, so the same generation
			// always reproduces the same shuffle.
			if (!market.has("seed")) market.put("seed", new Random().nextLong());
			ArrayList<Integer> candidates = new ArrayList<>();
			JSONArray ids = catalog.getJSONArray("offer_ids");
			for (int index = 0; index < ids.length(); index++) if (available(ids.getInt(index))) if (!exclude.contains(ids.getInt(index))) candidates.add(ids.getInt(index));
			// With fewer than nine fresh candidates, previous offers are allowed back and only
			// owned players stay excluded. The list can still hold fewer than nine.
			if (candidates.size() < 9) {
				candidates.clear();
				Set<Integer> current = owned(save);
				for (int index = 0; index < ids.length(); index++) if (available(ids.getInt(index))) if (!current.contains(ids.getInt(index))) candidates.add(ids.getInt(index));
			}
			Collections.shuffle(candidates, new Random(market.getLong("seed") + (long) total * 104729L));
			JSONArray active = new JSONArray();
			for (Integer id : candidates) { active.put(card(id, false, 0)); if (active.length() == 9) break; }
			// A new generation resets scouts_used, so the scout limit is per counted game. The turn's
			// coaching and form boost counts start over with it.
			market.put("active", active).put("generation", total).put("version", catalog.optInt("version", 1)).put("scouts_used", 0);
			// PT.NSc is zeroed here and rewritten from scouts_used at the end of the method.
			childObject(profile, "PT").put("NSc", 0).put("NCS", 0).put("NFB", 0);
		}
		// Runs on every call, not just on regeneration, so players bought or made unavailable
		// since then leave the visible list at once.
		JSONArray active = market.getJSONArray("active"), sanitized = new JSONArray();
		Set<Integer> current = owned(save);
		for (int index = 0; index < active.length(); index++) {
			JSONObject card = active.getJSONObject(index);
			if (available(card.getInt("PID")) && !current.contains(card.getInt("PID"))) sanitized.put(new JSONObject(card.toString()));
		}
		JSONArray scouted = market.optJSONArray("scouted");
		JSONArray kept = new JSONArray();
		if (scouted != null) for (int index = 0; index < scouted.length(); index++) {
			JSONObject card = scouted.getJSONObject(index);
			// ScP is cleared on every kept card before it is shown again.
			card.put("ScP", false);
			// A card drops once the counted games reach its expires value, or when its player is
			// owned or unavailable.
			if (!available(card.getInt("PID")) || card.getInt("expires") <= total || current.contains(card.getInt("PID"))) continue;
			// TID is refreshed from the catalog in case team_id changed since the card was made.
			card.put("TID", catalog.getJSONObject("players").getJSONObject(String.valueOf(card.getInt("PID"))).optInt("team_id", 259));
			kept.put(card);
		}
		// TmP receives sanitized copies, while market.active keeps the generated list intact for
		// later calls.
		market.put("scouted", kept); childObject(profile, "TrM").put("TmP", sanitized);
		JSONArray expiring = new JSONArray();
		for (int index = 0; index < kept.length(); index++) { JSONObject card = kept.getJSONObject(index); expiring.put(new JSONObject().put("PID", card.getInt("PID")).put("TID", card.getInt("TID")).put("PDi", card.getInt("PDi")).put("NGa", card.getInt("expires") - total)); }
		childObject(profile, "ExM").put("ExP", expiring).put("CSl", market.optInt("scout_level")).put("SRT", 0);
		JSONObject staff = childObject(profile, "Stf");
		// Ensures NSc and NAg exist with three zeros, since recruit reads them with getJSONArray.
		for (String key : new String[]{"NSc", "NAg"}) if (!staff.has(key)) staff.put(key, new JSONArray().put(0).put(0).put(0));
		childObject(profile, "PT").put("NSc", market.optInt("scouts_used"));
	}
	/**
	 * Squad size limit from Fac[2], clamped to 0..5 and used as a table index. Example: Fac[2] of
	 * 3 gives 28, a missing Fac gives 22, and any value above 5 gives 40.
	 */
	private static int capacity(JSONObject profile) throws Exception {
		JSONObject stadium = childObject(profile, "Sta");
		JSONArray facilities = stadium.optJSONArray("Fac");
		int infrastructure = Math.max(0, Math.min(5, facilities == null ? 0 : facilities.optInt(2)));
		return new int[]{22, 24, 26, 28, 30, 40}[infrastructure];
	}
	/**
	 * Emptying scouted is what lets recruit start a new scout search.
	 */
	JSONObject discard(JSONObject save) throws Exception { childObject(save, "market").put("scouted", new JSONArray()); return new JSONObject(); }
	JSONObject trade(JSONObject save, String type, JSONObject params, String key) throws Exception {
		// Normalizing first guarantees LU holds every squad index once, which the release index
		// arithmetic relies on.
		normalizeSquad(save);
		int playerId = params.getInt("PID");
		JSONObject profile = save.getJSONObject("Prf"), squad = profile.getJSONObject("DrT"), manager = squad.getJSONObject("Man");
		JSONArray players = squad.getJSONArray("Pl"); int index = -1;
		// If a PID appears twice, the last matching index is used.
		for (int i = 0; i < players.length(); i++) if (players.getJSONObject(i).getInt("PID") == playerId) index = i;
		if (type.equals("BUYPLAYER")) {
			if (index >= 0) throw new IllegalArgumentException("Player already in squad");
			if (players.length() >= capacity(profile)) throw new IllegalArgumentException("Local squad is full");
			JSONObject player = catalog.getJSONObject("players").optJSONObject(String.valueOf(playerId));
			// A TID sent by the caller must match the catalog team, or the purchase is rejected.
			if (player == null || !available(playerId) || params.optInt("TID", player.optInt("team_id", 259)) != player.optInt("team_id", 259)) throw new IllegalArgumentException("Player is unavailable");
			int discount = 0; boolean found = false;
			JSONArray trading = childObject(profile, "TrM").getJSONArray("TmP");
			// TmP is searched first and ExP second, so a scouted card's discount wins when the
			// player is in both.
			for (int i = 0; i < trading.length(); i++) if (trading.getJSONObject(i).getInt("PID") == playerId) { found = true; discount = trading.getJSONObject(i).optInt("PDi"); }
			JSONArray expiring = childObject(profile, "ExM").optJSONArray("ExP");
			if (expiring != null) for (int i = 0; i < expiring.length(); i++) if (expiring.getJSONObject(i).getInt("PID") == playerId) { found = true; discount = expiring.getJSONObject(i).getInt("PDi"); }
			if (!found) throw new IllegalArgumentException("Player is not in the current market");
			// The discounted price is truncated, then +2 and /5*5 round it to a multiple of 5,
			// with remainders 3 and 4 going up. Example: raw 333 at 10% gives 299, and (299+2)/5*5
			// = 300.
			int raw = player.optInt("raw_price", player.getInt("price")), price = (raw * (100 - discount) / 100 + 2) / 5 * 5;
			// Cr is optional; when sent, it must equal the computed price.
			if (params.has("Cr") && params.getInt("Cr") != price) throw new IllegalArgumentException("Transfer price changed");
			LocalEconomy.credit(save, "trade-" + key, -price, "BUYPLAYER"); addPlayer(save, player);
			return new JSONObject().put("PlayerID", playerId).put("TeamID", player.optInt("team_id", 259)).put("SecretPlayer", false).put("PercentDiscount", discount).put("PlayerCost", price).put("CrD", -price);
		}
		// Every type other than BUYPLAYER releases a squad player in exchange for a coach.
		if (index < 0) throw new IllegalArgumentException("Player is not in the squad");
		// Releases are refused at 16 players or fewer, so at least 16 always remain.
		if (players.length() <= 16) throw new IllegalArgumentException("At least 16 players must remain");
		int replacement = -1, requestedReplacement = params.optInt("SwI", -1);
		// SwI names a replacement by PID, which is mapped to its squad index here.
		for (int i = 0; i < players.length(); i++) if (i != index && players.getJSONObject(i).getInt("PID") == requestedReplacement) replacement = i;
		JSONArray lineup = manager.getJSONArray("LU");
		// A player in the first eleven lineup slots can be released only with a valid replacement.
		for (int slot = 0; slot < Math.min(11, lineup.length()); slot++) if (lineup.getInt(slot) == index && replacement < 0) throw new IllegalArgumentException("Select a replacement for the starter");
		int coachType = params.getInt("type"), coachLevel = params.getInt("Lev");
		// type 0..2 picks NGC, NTC or NFC, and Lev 0..2 picks the slot within that array.
		if (coachType < 0 || coachType > 2 || coachLevel < 0 || coachLevel > 2) throw new IllegalArgumentException("Invalid release coach");
		JSONObject staff = childObject(profile, "Stf"); String coachKey = new String[]{"NGC", "NTC", "NFC"}[coachType];
		JSONArray coaches = staff.optJSONArray(coachKey);
		if (coaches == null) coaches = new JSONArray().put(0).put(0).put(0);
		// Each coach level is capped at 255.
		if (coaches.optInt(coachLevel) >= 255) throw new IllegalArgumentException("Coach inventory is full");
		coaches.put(coachLevel, coaches.optInt(coachLevel) + 1); staff.put(coachKey, coaches);
		// When the released player is a starter and the replacement is in the lineup, the two swap
		// slots, so the replacement takes the starting slot.
		if (replacement >= 0) { int releasedSlot = -1, replacementSlot = -1; for (int slot = 0; slot < lineup.length(); slot++) { if (lineup.getInt(slot) == index) releasedSlot = slot; if (lineup.getInt(slot) == replacement) replacementSlot = slot; } if (releasedSlot >= 0 && releasedSlot < 11 && replacementSlot >= 0) { lineup.put(releasedSlot, replacement); lineup.put(replacementSlot, index); } }
		JSONArray cleaned = new JSONArray();
		// The released index is removed and higher indices drop by one, keeping LU aligned with
		// the players.remove below.
		for (int slot = 0; slot < lineup.length(); slot++) { int value = lineup.getInt(slot); if (value != index) cleaned.put(value > index ? value - 1 : value); }
		manager.put("LU", cleaned);
		// A save without roles has none to move, as normalizeSquad allows.
		JSONArray roles = manager.optJSONArray("Ro"); if (roles == null) roles = new JSONArray(); int fallback = replacement >= 0 ? replacement : lineup.optInt(0, 0); if (fallback == index) fallback = index != 0 ? 0 : 1;
		// Fallback is computed with pre-removal indices and then shifted like the rest. Example:
		// releasing index 3 with fallback 5 turns roles pointing at 3 into 4.
		for (int slot = 0; slot < roles.length(); slot++) { int value = roles.getInt(slot); if (value == index) value = fallback; if (value > index) value--; roles.put(slot, value); }
		players.remove(index);
		// If the released player was ICp, the first remaining squad player takes over.
		if (squad.optInt("ICp") == playerId) squad.put("ICp", players.getJSONObject(0).getInt("PID"));
		// Logs a zero-credit transaction so the release appears in the economy ledger.
		LocalEconomy.credit(save, "trade-" + key, 0L, "SELLPLAYER_release_for_coach");
		return new JSONObject().put("ReleasedPlayerID", playerId).put("CoachType", coachType).put("CoachLevel", coachLevel).put("CrD", 0);
	}
}
