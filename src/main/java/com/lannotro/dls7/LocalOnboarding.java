/*
 * Runs first-time career setup: while onboarding is pending, prepareCandidates offers the policy's
 * captain list and initialize applies the chosen captain and team. initialize checks the choice
 * against the policy and swaps the captain into the drafted squad in place of a same-group player.
 * It then builds a fresh career whose first tournament is first_division, runs LocalSeasons
 * migration and marks onboarding complete. Repeating initialize with the same PID and TID changes
 * nothing; a different pair throws.
 */
package com.lannotro.dls7;

import org.json.JSONArray;
import org.json.JSONObject;

final class LocalOnboarding {
    private final JSONObject policy;
    private final JSONObject catalog;

    LocalOnboarding(JSONObject policy, JSONObject catalog) {
        this.policy = policy;
        this.catalog = catalog;
    }

    /**
     * A save with no onboarding object is never pending; otherwise pending lasts until completed
     * is true.
     */
    static boolean pending(JSONObject save) {
        JSONObject onboarding = save.optJSONObject("onboarding");
        return onboarding != null && !onboarding.optBoolean("completed");
    }

    void prepareCandidates(JSONObject save) throws Exception {
        if (!pending(save)) return;
        // Replaces Prf.TrM entirely with a copy of the captain list under TmP.
        save.getJSONObject("Prf").put("TrM", new JSONObject().put("TmP",
                new JSONArray(policy.getJSONArray("captains").toString())));
    }

    boolean repeatedChoice(JSONObject save, JSONObject params) throws Exception {
        JSONObject career = save.optJSONObject("career");
        if (career == null) return false;
        if (career.getInt("PID") != params.getInt("PID")
                || career.getInt("TID") != params.getInt("TID")) {
            throw new IllegalArgumentException("Career already initialized");
        }
        return true;
    }

    void initialize(JSONObject save, JSONObject params) throws Exception {
        // This check comes before pending, so a retry after completion returns quietly instead of
        // failing on "No first-run setup pending".
        if (repeatedChoice(save, params)) return;
        if (!pending(save)) throw new IllegalArgumentException("No first-run setup pending");
        int playerId = params.getInt("PID");
        int teamId = params.getInt("TID");
        JSONArray choices = policy.getJSONArray("captains");
        boolean allowed = false;
        for (int i = 0; i < choices.length(); ++i)
            allowed |= choices.getJSONObject(i).getInt("PID") == playerId;
        // The team must also equal request_team_id, 258 when absent.
        allowed &= teamId == policy.optInt("request_team_id", 258);
        if (!allowed) throw new IllegalArgumentException("Unknown captain");

        JSONObject profile = save.getJSONObject("Prf");
        JSONObject draft = profile.getJSONObject("DrT");
        if (params.has("MgS")) draft.getJSONObject("DrM").put("MgS", params.getInt("MgS"));
        JSONArray squad = draft.getJSONArray("Pl");
        if (squad.length() != policy.getInt("squad_size"))
            throw new IllegalArgumentException("Initial squad changed");
        JSONObject candidate = catalog.getJSONObject("players").getJSONObject(String.valueOf(playerId));
        int group = candidate.getInt("position_group");
        // Finds the lowest-rated same-group player anywhere in the squad, keeping the earliest on
        // ties; this pick is used only when no same-group player sits in the first 11.
        int replacement = -1;
        int rating = Integer.MAX_VALUE;
        for (int i = 0; i < squad.length(); ++i) {
            JSONObject squadPlayer = squad.getJSONObject(i);
            JSONObject data = catalog.getJSONObject("players")
                    .getJSONObject(String.valueOf(squadPlayer.getInt("PID")));
            if (data.getInt("position_group") != group) continue;
            int value = data.getInt("rating");
            if (value < rating) {
                replacement = i;
                rating = value;
            }
        }
        if (replacement < 0) throw new IllegalArgumentException("No matching starter role");
        // Prefer the first starter of the same position group.
        for (int i = 0; i < Math.min(11, squad.length()); ++i) {
            JSONObject data = catalog.getJSONObject("players")
                    .getJSONObject(String.valueOf(squad.getJSONObject(i).getInt("PID")));
            if (data.getInt("position_group") == group) {
                replacement = i;
                break;
            }
        }
        JSONObject captain = new JSONObject(candidate.getJSONObject("profile").toString());
        // The captain keeps the replaced player's ShN and gets fixed En and FBG values.
        captain.put("ShN", squad.getJSONObject(replacement).getInt("ShN"))
                .put("En", 37500).put("FBG", 0);
        squad.put(replacement, captain);
        draft.put("ICp", playerId);
        // Man.Ro slot 0 is pointed at the captain's squad index.
        draft.getJSONObject("Man").getJSONArray("Ro").put(0, replacement);

        profile.getJSONObject("Onb").put("PkC", true).put("PkM", true);
        JSONObject career = LocalLeague.fresh(0, 0, false);
        career.getJSONObject("TIn").getJSONArray("Tou").getJSONObject(0)
                .put("TID", policy.getInt("first_division"));
        profile.put("Car", career);
        new LocalSeasons(catalog).migrate(save);
        save.put("career", new JSONObject().put("PID", playerId).put("TID", teamId));
        save.getJSONObject("onboarding").put("completed", true)
                .put("captain", playerId).put("replaced_starter_index", replacement);
    }
}
