/*
 * Gives each player of the user's drafted squad a replacement taken from another club in the
 * catalog's opponent_roster_policy. The chosen ScT, RPC and RPl fields are then written onto the
 * squad players. sync rebuilds only when an identity made of policy version, catalog version and
 * sorted squad PIDs changes; otherwise it reapplies stored assignments. A rebuild first keeps
 * earlier replacements that still satisfy the donor rules, then searches the rest with a seeded,
 * widening rating window. Per-club tallies stop a donor from dropping below minimum_donor_squad or
 * giving up its last keeper.
 */
package com.lannotro.dls7;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

final class LocalOpponents {
    private final JSONObject catalog;
    private final JSONObject policy;

    LocalOpponents(JSONObject catalog) {
        this.catalog = catalog;
        // Null when the catalog has no opponent_roster_policy; sync then does nothing.
        policy = catalog.optJSONObject("opponent_roster_policy");
    }

    private JSONObject player(int playerId) throws Exception {
        return catalog.getJSONObject("players").getJSONObject(String.valueOf(playerId));
    }

    private int group(int id) throws Exception {
        return player(id).getInt("position_group");
    }

    private int rating(int id) throws Exception {
        return player(id).getInt("rating");
    }

    // Starters are matched by their lineup position, others by their catalog group.
    private int replacementGroup(Club club, int oldPlayer) throws Exception {
        int slot = club.index(oldPlayer);
        if (slot < 0 || !club.starters.getBoolean(slot)) return group(oldPlayer);
        int position = club.positions.getInt(slot);
        // Example: a starter at position 0 maps to group 0, 5 to 1, 12 to 2 and 20 to 3.
        return position == 0 ? 0 : position <= 7 ? 1 : position <= 18 ? 2 : 3;
    }

    void sync(JSONObject save) throws Exception {
        if (policy == null) return;
        JSONArray squad = save.getJSONObject("Prf").getJSONObject("DrT").getJSONArray("Pl");
        TreeSet<Integer> squadIds = new TreeSet<>();
        for (int i = 0; i < squad.length(); ++i) squadIds.add(squad.getJSONObject(i).getInt("PID"));
        // TreeSet lists the PIDs in sorted order, so the same squad in any order yields the same
        // identity.
        String identity = policy.getInt("version") + ":" + catalog.optInt("version") + ":" + squadIds.toString();
        JSONObject roster = save.optJSONObject("opponent_rosters");
        if (roster == null || !identity.equals(roster.optString("identity"))) {
            ArrayList<Club> clubs = new ArrayList<>();
            // Each club player maps to its club; a player listed by two clubs belongs to the later
            // one.
            HashMap<Integer, Club> owner = new HashMap<>();
            JSONArray source = policy.getJSONArray("clubs");
            for (int i = 0; i < source.length(); ++i) {
                Club club = new Club(source.getJSONObject(i));
                clubs.add(club);
                for (int j = 0; j < club.players.length(); ++j) {
                    int id = club.players.getInt(j);
                    owner.put(id, club);
                    // count and keepers start from only the club's players not in the user's
                    // squad.
                    if (!squadIds.contains(id)) {
                        club.count++;
                        if (group(id) == 0) club.keepers++;
                    }
                }
            }
            JSONObject assignments = new JSONObject();
            JSONObject old = roster == null ? new JSONObject() : roster.optJSONObject("assignments");
            if (old == null) old = new JSONObject();
            HashSet<Integer> used = new HashSet<>();
            // Keep previous replacements that are still valid.
            for (int userPlayer : squadIds) {
                Club current = owner.get(userPlayer);
                JSONObject assignment = old.optJSONObject(String.valueOf(userPlayer));
                // A stored assignment is reused only if the player's club is unchanged and it had
                // a replacement.
                if (current == null || assignment == null || assignment.optInt("ScT", -1) != current.id ||
                        assignment.optInt("RPC") != 1) continue;
                JSONObject chosen = assignment.getJSONArray("RPl").getJSONObject(0);
                int oldId = chosen.getInt("PID");
                Club donor = owner.get(oldId);
                int wanted = replacementGroup(current, userPlayer);
                if (donor == null || donor == current || donor.id != chosen.getInt("TID") ||
                        squadIds.contains(oldId) || used.contains(oldId) || group(oldId) != wanted) continue;
                // Bench only; the donor owns oldId here, so index is never -1.
                if (donor.starters.getBoolean(donor.index(oldId))) continue;
                if (donor.count <= policy.getInt("minimum_donor_squad") ||
                        (wanted == 0 && donor.keepers <= 1)) continue;
                used.add(oldId);
                // The replacement moves between tallies, so later donor checks see the reduced
                // squad.
                donor.count--; current.count++;
                if (wanted == 0) { donor.keepers--; current.keepers++; }
                assignments.put(String.valueOf(userPlayer), new JSONObject(assignment.toString()));
            }
            int unfilled = 0;
            for (int userPlayer : squadIds) {
                if (assignments.has(String.valueOf(userPlayer))) continue;
                Club current = owner.get(userPlayer);
                // Players owned by no club get ScT -1 and no replacement, and are not counted as
                // unfilled.
                JSONObject assignment = new JSONObject().put("ScT", current == null ? -1 : current.id)
                        .put("RPC", 0).put("RPl", new JSONArray());
                if (current != null) {
                    ArrayList<Club> donors = new ArrayList<>(clubs);
                    // Deterministic donor order per player.
                    Collections.shuffle(donors, new Random(userPlayer * 104729L ^ 0x444c533230L));
                    int wanted = replacementGroup(current, userPlayer);
                    int originalRating = rating(userPlayer);
                    ArrayList<int[]> matches = new ArrayList<>();
                    // Widen the rating window until a bench player is found.
                    for (int window = policy.getInt("initial_rating_window");
                            window <= 101 && matches.isEmpty(); ++window) {
                        for (Club donor : donors) {
                            if (donor == current || donor.count <= policy.getInt("minimum_donor_squad") ||
                                    (wanted == 0 && donor.keepers <= 1)) continue;
                            for (int slot = 0; slot < donor.players.length(); ++slot) {
                                if (donor.starters.getBoolean(slot)) continue;
                                int id = donor.players.getInt(slot);
                                if (squadIds.contains(id) || used.contains(id) || group(id) != wanted) continue;
                                int candidateRating = rating(id);
                                if (Math.abs(candidateRating - originalRating) < window)
                                    matches.add(new int[] { id, donor.id, candidateRating });
                            }
                            // Once ten candidates are collected, later donors in the shuffled
                            // order are not scanned in this pass.
                            if (matches.size() >= 10) break;
                        }
                    }
                    // Highest rating wins; the sort is stable, so among equal ratings the first
                    // found is kept.
                    Collections.sort(matches, (left, right) -> Integer.compare(right[2], left[2]));
                    if (!matches.isEmpty()) {
                        int[] pair = matches.get(0);
                        int oldId = pair[0], donorId = pair[1];
                        used.add(oldId);
                        assignment.put("RPC", 1).put("RPl", new JSONArray().put(
                                new JSONObject().put("PID", oldId).put("TID", donorId)));
                        for (Club donor : clubs) {
                            if (donor.id != donorId) continue;
                            donor.count--; if (wanted == 0) donor.keepers--; break;
                        }
                        current.count++; if (wanted == 0) current.keepers++;
                    } else unfilled++;
                }
                assignments.put(String.valueOf(userPlayer), assignment);
            }
            // unfilled_replacements counts players with a club but no replacement found.
            roster = new JSONObject().put("version", policy.getInt("version"))
                    .put("identity", identity).put("assignments", assignments)
                    .put("unfilled_replacements", unfilled);
            save.put("opponent_rosters", roster);
        }
        JSONObject assignments = roster.getJSONObject("assignments");
        // After a rebuild every squad PID has an entry; a matching identity means the same PID set
        // was stored.
        for (int i = 0; i < squad.length(); ++i) {
            JSONObject player = squad.getJSONObject(i);
            JSONObject assignment = assignments.getJSONObject(String.valueOf(player.getInt("PID")));
            player.put("ScT", assignment.getInt("ScT"))
                  .put("RPC", assignment.getInt("RPC"))
                  .put("RPl", new JSONArray(assignment.getJSONArray("RPl").toString()));
        }
    }

    /**
     * Mirrors one policy club: players, positions and starters are parallel arrays by slot, and
     * count and keepers are tallies used only during a rebuild.
     */
    private static final class Club {
        int id, count, keepers;
        JSONArray players, positions, starters;
        Club(JSONObject source) throws Exception {
            id = source.getInt("id");
            players = source.getJSONArray("players");
            positions = source.getJSONArray("positions");
            starters = source.getJSONArray("starters");
        }
        int index(int playerId) throws Exception {
            for (int i = 0; i < players.length(); ++i)
                if (players.getInt(i) == playerId) return i;
            return -1;
        }
    }
}
