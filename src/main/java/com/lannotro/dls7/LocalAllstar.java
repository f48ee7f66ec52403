/*
 * Builds an All Star roster from a catalog and a save object, both JSON. sync acts only when the
 * catalog has a policy and the next fixture has TID 20. It rebuilds club rosters by replaying
 * transfers, drops players listed in Prf.DrT.Pl, and sorts the rest into position buckets. It then
 * hashes the policy version, the season and the per-club inputs into an identity. A stored roster
 * with the same identity is reused if it is still valid. Otherwise each policy slot takes a
 * top-rated player from its bucket, with a seeded offset and a same-family fallback, and the
 * result is written back into the save.
 */
package com.lannotro.dls7;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

final class LocalAllstar {
    private final JSONObject catalog;
    private final JSONObject policy;
    private final byte[] randomTable;

    /**
     * Without allstar_policy the table is empty and sync returns at once; with it, the Base64
     * table must decode to exactly 16384 bytes, matching the 0x3fff index mask.
     */
    LocalAllstar(JSONObject catalog) throws Exception {
        this.catalog = catalog;
        policy = catalog.optJSONObject("allstar_policy");
        randomTable = policy == null ? new byte[0] : Base64.decode(policy.getString("random_table_base64"), Base64.DEFAULT);
        if (policy != null && randomTable.length != 16384) {
            throw new IllegalArgumentException("Invalid original All Star random table");
        }
    }
    private JSONObject player(int pid) throws Exception {
        return catalog.getJSONObject("players").getJSONObject(String.valueOf(pid));
    }
    private int position(int pid) throws Exception {
        return policy.getJSONObject("positions").getInt(String.valueOf(pid));
    }
    /**
     * position gives an index into position_buckets, so this throws if the PID is missing from
     * positions or the index is out of range.
     */
    private int bucket(int pid) throws Exception {
        return policy.getJSONArray("position_buckets").getInt(position(pid));
    }
    private int rating(int pid) throws Exception {
        return player(pid).getInt("initial_rating");
    }
    /**
     * Groups bucket 0, buckets 1-3, buckets 4-7 and bucket 8 and above into families 0 to 3; e.g.
     * bucket 5 is family 2.
     */
    private static int family(int bucket) {
        return bucket == 0 ? 0 : bucket < 4 ? 1 : bucket < 8 ? 2 : 3;
    }
    /**
     * Lowercase hex of SHA-256 over the UTF-8 bytes, always 64 characters.
     */
    private static String digest(String value) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return hex.toString();
    }
    /**
     * Changes only the first occurrence of out and keeps roster order; a negative incoming deletes
     * that entry, and an absent out changes nothing.
     */
    private static void replace(List<Integer> roster, int out, int incoming) {
        int index = roster.indexOf(out);
        if (index >= 0) {
            if (incoming < 0) roster.remove(index);
            else roster.set(index, incoming);
        }
    }
    /**
     * Starts from the opponent_roster_policy club lists keyed by club id, then replays the entries
     * of Prf.DrT.Pl in order, so later entries act on rosters already changed by earlier ones.
     */
    private Map<Integer, ArrayList<Integer>> clubRosters(JSONObject save) throws Exception {
        Map<Integer, ArrayList<Integer>> rosters = new HashMap<>();
        JSONArray clubs = catalog.getJSONObject("opponent_roster_policy").getJSONArray("clubs");
        for (int index = 0; index < clubs.length(); index += 1) {
            JSONObject club = clubs.getJSONObject(index);
            ArrayList<Integer> roster = new ArrayList<>();
            JSONArray players = club.getJSONArray("players");
            for (int player = 0; player < players.length(); player += 1) {
                roster.add(players.getInt(player));
            }
            rosters.put(club.getInt("id"), roster);
        }

        JSONArray trades = save.getJSONObject("Prf").getJSONObject("DrT").getJSONArray("Pl");
        for (int trade = 0; trade < trades.length(); trade += 1) {
            JSONObject prior = trades.getJSONObject(trade);
            int players = prior.optInt("RPC");
            JSONArray receivedPlayers = prior.optJSONArray("RPl");
            // RPC, the count of received players, must be 0 to 2, and RPl must hold at least that
            // many entries.
            if (players < 0 || players > 2 || (players > 0 && (receivedPlayers == null || receivedPlayers.length() < players))) {
                throw new IllegalArgumentException("Invalid All Star source transfer");
            }
            List<Integer> fromRoster = rosters.get(prior.optInt("ScT", -1));
            if (fromRoster != null) {
                // The traded PID leaves club ScT; its slot goes to the first received player, or
                // is removed when none were received.
                replace(fromRoster, prior.getInt("PID"), players == 0 ? -1 : receivedPlayers.getJSONObject(0).getInt("PID"));
            }
            for (int player = 0; player < players; player += 1) {
                JSONObject received = receivedPlayers.getJSONObject(player);
                List<Integer> toRoster = rosters.get(received.getInt("TID"));
                if (toRoster != null) {
                    // Each received player's place at its own TID goes to the next received player
                    // and the last is removed; e.g. with RPC 2, RPl[0] is replaced by RPl[1] at
                    // RPl[0].TID, and RPl[1] is removed from RPl[1].TID.
                    int incoming = player + 1 < players ? receivedPlayers.getJSONObject(player + 1).getInt("PID") : -1;
                    replace(toRoster, received.getInt("PID"), incoming);
                }
            }
        }
        return rosters;
    }
    void sync(JSONObject save) throws Exception {
        if (policy == null) {
            return;
        }
        JSONObject profile = save.getJSONObject("Prf");
        JSONObject career = profile.optJSONObject("Car");
        if (career == null) {
            return;
        }
        JSONObject main = career.optJSONObject("Mai");
        // Any other career state leaves the save untouched, including AsL.
        if (main == null || main.optJSONObject("NFx") == null || main.getJSONObject("NFx").optInt("TID", -1) != 20) {
            return;
        }

        // Source clubs come from the Tea list of the first tournament.
        JSONArray teams = career.getJSONObject("TIn").getJSONArray("Tou").getJSONObject(0)
            .getJSONObject("SIn").getJSONArray("Tea");
        JSONArray owned = profile.getJSONObject("DrT").getJSONArray("Pl");
        TreeSet<Integer> ownedIds = new TreeSet<>();
        for (int index = 0; index < owned.length(); index += 1) {
            ownedIds.add(owned.getJSONObject(index).getInt("PID"));
        }

        Map<Integer, ArrayList<Integer>> rosters = clubRosters(save);
        JSONArray validationTeams = new JSONArray();
        JSONArray sources = new JSONArray();
        Set<Integer> eligible = new HashSet<>();
        ArrayList<ArrayList<Integer>> buckets = new ArrayList<>();
        // Nine buckets, indices 0 to 8; a position_buckets value above 8 would throw in
        // buckets.get below.
        for (int index = 0; index < 9; index += 1) {
            buckets.add(new ArrayList<>());
        }
        for (int index = 0; index < teams.length(); index += 1) {
            int team = teams.getInt(index);
            // Team 258 is skipped outright, so it adds nothing to sources or the identity.
            if (team == 258) continue;
            List<Integer> roster = rosters.get(team);
            if (roster == null) {
                throw new IllegalArgumentException("All Star source is not a club: " + team);
            }
            JSONArray players = new JSONArray();
            sources.put(team);
            for (int player : roster) {
                // Owned players are skipped, and eligible.add rejects a PID already taken under an
                // earlier club, so each player enters one bucket once.
                if (ownedIds.contains(player) || !eligible.add(player)) continue;
                int bucket = bucket(player);
                buckets.get(bucket).add(player);
                // Each entry is [pid, bucket, rating] in roster order, so a change in ratings,
                // transfers or roster order changes the identity.
                players.put(new JSONArray().put(player).put(bucket).put(rating(player)));
            }
            validationTeams.put(new JSONArray().put(team).put(players));
        }

        int season = main.getInt("Sea");
        // E.g. version 3, season 2 and club 12 with one player 101 in bucket 1 rated 80 hash the
        // string 3:2:[[12,[[101,1,80]]]].
        String identity = digest(policy.getInt("version") + ":" + season + ":" + validationTeams.toString());
        JSONObject stored = save.optJSONObject("allstar_roster");
        JSONArray selected = null;
        // A stored roster is reused only when its identity matches and all 18 PIDs are distinct,
        // eligible and not owned; otherwise it is rebuilt and overwritten.
        if (stored != null && identity.equals(stored.optString("identity"))) {
            JSONArray players = stored.optJSONArray("players");
            if (players != null && players.length() == 18) {
                Set<Integer> seen = new HashSet<>();
                boolean valid = true;
                for (int index = 0; index < 18; index += 1) {
                    int player = players.getInt(index);
                    valid &= eligible.contains(player) && !ownedIds.contains(player) && seen.add(player);
                }
                // Parsing the string gives a new array, so the stored object and AsL do not share
                // it.
                if (valid) selected = new JSONArray(players.toString());
            }
        }

        if (selected == null) {
            for (ArrayList<Integer> bucket : buckets) {
                // Highest initial_rating comes first, and equal ratings keep roster order because
                // Collections.sort is stable.
                Collections.sort(bucket, (left, right) -> {
                    try {
                        return Integer.compare(rating(right), rating(left));
                    } catch (Exception e) {
                        throw new IllegalArgumentException(e);
                    }
                });
            }
            selected = new JSONArray();
            JSONArray fallbacks = new JSONArray();
            JSONArray slots = policy.getJSONArray("slots");
            Set<Integer> chosen = new HashSet<>();
            // Seeding from the season makes the same season read the same table entries, so a
            // rebuild with the same inputs picks the same players.
            int rng = season;
            for (int slotIndex = 0; slotIndex < slots.length(); slotIndex += 1) {
                JSONArray slot = slots.getJSONArray(slotIndex);
                int requiredBucket = slot.getInt(0);
                int baseIndex = slot.getInt(1);
                // Keeps the top bit of the table byte: 0 for bytes 0 to 127 and 1 for 128 to 255.
                // E.g. season 5 reads randomTable[5] for slot 0, and the mask wraps index 16384
                // back to 0.
                int offset = (randomTable[rng++ & 0x3fff] & 0xff) >>> 7;
                ArrayList<Integer> bucket = buckets.get(requiredBucket);
                // Takes bucket[base + offset] unless that index is out of range or the player is
                // already chosen, which sends the slot to the fallback.
                int pid = baseIndex + offset < bucket.size() && !chosen.contains(bucket.get(baseIndex + offset))
                    ? bucket.get(baseIndex + offset)
                    : -1;

                if (pid < 0) {
                    ArrayList<Integer> substitutes = new ArrayList<>();
                    // eligible is a HashSet with no fixed order, so the PID tiebreak in the sort
                    // below is what makes the pick reproducible.
                    for (int player : eligible) {
                        if (!chosen.contains(player) && family(bucket(player)) == family(requiredBucket)) {
                            substitutes.add(player);
                        }
                    }
                    // Best rating first, and the lower PID wins a tie.
                    Collections.sort(substitutes, (left, right) -> {
                        try {
                            int rating = Integer.compare(rating(right), rating(left));
                            return rating == 0 ? Integer.compare(left, right) : rating;
                        } catch (Exception e) {
                            throw new IllegalArgumentException(e);
                        }
                    });
                    if (substitutes.isEmpty()) {
                        throw new IllegalArgumentException("No eligible All Star player for role " + requiredBucket);
                    }
                    pid = substitutes.get(0);
                    // Each fallback records its slot, the required bucket and the chosen PID in
                    // the stored roster.
                    fallbacks.put(new JSONObject().put("slot", slotIndex).put("required_bucket", requiredBucket).put("PID", pid));
                }
                // Keeps selected a list of distinct, unowned PIDs.
                if (ownedIds.contains(pid) || !chosen.add(pid)) {
                    throw new IllegalArgumentException("Invalid All Star selection");
                }
                selected.put(pid);
            }
            // Saves the inputs and the result so the next sync with the same identity reuses this
            // roster instead of drawing again.
            save.put("allstar_roster", new JSONObject()
                .put("version", policy.getInt("version"))
                .put("identity", identity)
                .put("season", season)
                .put("source_clubs", sources)
                .put("selection_inputs", validationTeams)
                .put("players", new JSONArray(selected.toString()))
                .put("fallbacks", fallbacks));
        }
        // Rewritten on every qualifying sync, whether the roster was reused or rebuilt.
        profile.put("AsL", new JSONObject().put("PID", selected));
    }
}
