/*
 * Keeps career objectives in a save object and scores them against league, cup and player
 * statistics. initialize picks definitions from the policy, either its objectives array or one of
 * its season_variants, and scales some targets by the league's TID. It also stores a snapshot of
 * those definitions in the save, so evaluate reads the same targets later. evaluate runs
 * initialize, checks each pending objective and awards gems through LocalEconomy. When the season
 * is ending, evaluate also fails the unmet ones and archives objectives and standings.
 */
package com.lannotro.dls7;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

final class LocalObjectives {
    /**
     * Parsed policy with version, objectives or season_variants, optional legacy_objectives and
     * gems_per_objective.
     */
    private final JSONObject policy;

    LocalObjectives(JSONObject policy) {
        this.policy = policy;
    }

    private static JSONObject object(JSONObject parent, String name) throws Exception {
        JSONObject value = parent.optJSONObject(name);
        if (value == null) {
            value = new JSONObject();
            parent.put(name, value);
        }
        return value;
    }

    private static JSONObject career(JSONObject save) throws Exception {
        return save.getJSONObject("Prf").getJSONObject("Car");
    }

    /**
     * The league is entry 0 of Car.TIn.Tou; reachedCupRound reads entries 1 and 2 of the same
     * array.
     */
    private static JSONObject league(JSONObject save) throws Exception {
        return career(save).getJSONObject("TIn").getJSONArray("Tou").getJSONObject(0);
    }

    // Three points per win plus one per draw.
    private static int points(JSONObject row) {
        // Draws are played minus wins minus losses: 5 wins and 2 losses in 10 played gives 15 + 10
        // - 5 - 2 = 18, that is 15 plus 3 draws.
        return row.optInt("Win") * 3 + row.optInt("Pla") - row.optInt("Win") - row.optInt("Los");
    }

    private JSONArray definitions(JSONObject save) throws Exception {
        JSONArray variants = policy.optJSONArray("season_variants");
        int season = career(save).getJSONObject("Mai").optInt("Sea");
        JSONArray source = variants == null ? policy.getJSONArray("objectives") :
                variants.getJSONArray(Math.floorMod(season, variants.length()));
        // String round trip makes a deep copy, so the target edits below never change the policy
        // arrays.
        JSONArray array = new JSONArray(source.toString());
        int rank = league(save).optInt("TID", 7);
        for (int i = 0; i < array.length(); ++i) {
            JSONObject objective = array.getJSONObject(i);
            // Objectives with any other scale keep the target written in the policy.
            String scale = objective.optString("scale");
            if (scale.equals("division_position")) {
                if (rank == 0) {
                    objective.put("kind", 0).put("target", 0)
                            .put("metric", "league_champion");
                } else {
                    // Otherwise the target is the TID clamped to 1..7: TID 3 gives 3, TID 9 gives
                    // 7.
                    objective.put("target", Math.min(7, Math.max(1, rank)));
                }
            } else if (scale.equals("global_round")) {
                // Integer division: TID 7 gives 0, TID 4 gives 1, TID 1 gives 2.
                objective.put("target", (7 - rank) / 3);
            } else if (scale.equals("division_goals")) {
                // TID 7 gives 10 goals, and each step toward 0 adds two, so TID 2 gives 20.
                objective.put("target", (7 - rank) * 2 + 10);
            }
        }
        return array;
    }

    /**
     * Orders the table by points, then goal difference, then goals for, all descending, with
     * ascending TID last so the order is total and repeatable. A new Sta array is written, but it
     * holds the same row objects.
     */
    void sortStandings(JSONObject save) throws Exception {
        JSONObject table = league(save).getJSONObject("Tab");
        JSONArray standings = table.getJSONArray("Sta");
        ArrayList<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < standings.length(); ++i) {
            rows.add(standings.getJSONObject(i));
        }
        Collections.sort(rows, (left, right) -> {
            int result = Integer.compare(points(right), points(left));
            if (result == 0) {
                result = Integer.compare(
                        right.optInt("GoF") - right.optInt("GoA"),
                        left.optInt("GoF") - left.optInt("GoA"));
            }
            if (result == 0) {
                result = Integer.compare(right.optInt("GoF"), left.optInt("GoF"));
            }
            return result == 0 ? Integer.compare(left.optInt("TID"), right.optInt("TID")) : result;
        });
        JSONArray sorted = new JSONArray();
        for (JSONObject row : rows) {
            sorted.put(row);
        }
        table.put("Sta", sorted);
    }

    void initialize(JSONObject save) throws Exception {
        JSONObject career = career(save);
        int season = career.getJSONObject("Mai").optInt("Sea");
        JSONObject league = league(save);
        // Guarantees Sta.PSt exists so the player-stat metrics in evaluate can read it.
        if (object(league, "Sta").optJSONArray("PSt") == null) object(league, "Sta").put("PSt", new JSONArray());
        // In a save without local_seasons, at round 0 of any season after 0, Mai.Res is cleared
        // only if no club in the table has played yet.
        if (!save.has("local_seasons") && season > 0
                && league.optInt("Rou") == 0) {
            JSONArray standings = league.getJSONObject("Tab").getJSONArray("Sta");
            boolean empty = true;
            for (int i = 0; i < standings.length(); ++i)
                empty &= standings.getJSONObject(i).optInt("Pla") == 0;
            if (empty) career.getJSONObject("Mai").put("Res", new JSONArray());
        }
        // Objectives are rebuilt when the policy version differs, the season moved on or Obj is
        // missing; otherwise the stored list stands.
        if (save.optInt("objective_schema_version") != policy.getInt("version")
                || save.optInt("objective_season", -1) != season
                || object(career, "OIn").optJSONArray("Obj") == null) {
            JSONArray source = definitions(save);
            JSONArray result = new JSONArray();
            JSONArray existing = object(career, "OIn").optJSONArray("Obj");
            // True when the rebuild comes from a version change or a missing Obj rather than a new
            // season; only then can completed entries carry over, matched by index i.
            boolean sameSeason = save.optInt("objective_season", -1) == season;
            for (int i = 0; i < source.length(); ++i) {
                JSONObject objective = source.getJSONObject(i);
                JSONObject current = existing == null ? null : existing.optJSONObject(i);
                if (sameSeason && current != null && current.optInt("Sta") == 1) {
                    // Keep already completed objectives with the definition they were earned under.
                    JSONArray snapshots = save.optJSONArray("objective_definitions");
                    // The carried-over definition comes from the save's snapshot when one exists,
                    // else from policy legacy_objectives; if neither has entry i, the newly
                    // computed definition stays.
                    JSONObject legacy = snapshots == null ?
                            (policy.optJSONArray("legacy_objectives") == null ? null :
                                    policy.getJSONArray("legacy_objectives").optJSONObject(i)) :
                            snapshots.optJSONObject(i);
                    if (legacy != null) source.put(i, new JSONObject(legacy.toString()));
                    result.put(new JSONObject(current.toString()));
                } else {
                    // A fresh entry is pending (Sta 0); getInt throws if the definition lacks kind
                    // or target.
                    result.put(new JSONObject().put("Ind", objective.getInt("kind"))
                            .put("Dat", objective.getInt("target")).put("Sta", 0));
                }
            }
            object(career, "OIn").put("Obj", result);
            save.put("objective_schema_version", policy.getInt("version"))
                    .put("objective_season", season);
            save.put("objective_definitions", source);
        }
        // Covers saves whose objectives are current but that hold no definition snapshot yet.
        if (!save.has("objective_definitions")) save.put("objective_definitions", definitions(save));
        sortStandings(save);
    }

    /**
     * Reports whether team 258 reached at least the given round of the cup at that index of
     * Car.TIn.Tou. Index 1 counts only when its TID is 10. The live bracket is checked first;
     * completed_matches recorded for the current season are the fallback.
     */
    private boolean reachedCupRound(JSONObject save, int competitionId, int round) throws Exception {
        JSONObject tournament = career(save).getJSONObject("TIn").getJSONArray("Tou").optJSONObject(competitionId);
        if (tournament == null) return false;
        if (competitionId == 1 && tournament.optInt("TID") != 10) return false;
        JSONObject cup = tournament.optJSONObject("CRo");
        JSONArray teams = cup == null ? null : cup.optJSONArray("Tea");
        // The bracket counts only once the tournament's Rou has reached the round and 258 is
        // listed in CRo.Tea.
        if (teams != null && tournament.optInt("Rou") >= round) {
            for (int i = 0; i < teams.length(); ++i) if (teams.optInt(i) == 258) return true;
        }
        JSONObject completed = save.optJSONObject("completed_matches");
        if (completed != null) {
            Iterator<String> keys = completed.keys();
            while (keys.hasNext()) {
                JSONObject local = completed.getJSONObject(keys.next());
                int tournamentId = local.optInt("tournament_id", -1);
                // A stored match needs the current season and a round at least the target. Its
                // tournament_id must be 10 for competition 1, or 11 to 14 for any other. Missing
                // season or round read as -1, which never matches a non-negative value.
                if (local.optInt("season", -1) == career(save).getJSONObject("Mai").optInt("Sea")
                        && local.optInt("round", -1) >= round
                        && (competitionId == 1 ? tournamentId == 10 :
                                tournamentId >= 11 && tournamentId <= 14)) return true;
            }
        }
        return false;
    }

    JSONObject evaluate(JSONObject save, boolean ending) throws Exception {
        // initialize first, so definitions, Obj and the table order are current; definitions and
        // objectives are walked by the same index.
        initialize(save);
        JSONObject career = career(save);
        JSONObject league = league(save);
        JSONArray standings = league.getJSONObject("Tab").getJSONArray("Sta");
        JSONArray definitions = save.getJSONArray("objective_definitions");
        JSONArray objectives = career.getJSONObject("OIn").getJSONArray("Obj");
        JSONObject row = null;
        // If 258 appears more than once, the last row is used.
        for (int i = 0; i < standings.length(); ++i)
            if (standings.getJSONObject(i).getInt("TID") == 258)
                row = standings.getJSONObject(i);
        if (row == null) throw new IllegalArgumentException("Missing objective league standing");
        JSONArray completedIndices = new JSONArray();
        JSONArray failedIndices = new JSONArray();
        int gems = 0;
        int season = career.getJSONObject("Mai").optInt("Sea");
        for (int i = 0; i < definitions.length(); ++i) {
            JSONObject definition = definitions.getJSONObject(i);
            JSONObject objective = objectives.getJSONObject(i);
            // Entries already completed (1) or failed (2) are skipped, so a repeat call does not
            // score them again.
            if (objective.optInt("Sta") != 0) continue;
            String metric = definition.getString("metric");
            String key = "season-" + season + "-objective-" + i;
            int target = definition.getInt("target");
            // The season counts as complete once Rou reaches NRo (15 when absent) or ending is
            // set. Position metrics wait for this; counting metrics can succeed mid-season.
            boolean met, seasonComplete = league.optInt("Rou") >= league.optInt("NRo", 15) || ending;
            // Relies on initialize having sorted the table, so row 0 is the leader.
            if (metric.equals("league_champion")) met = seasonComplete && standings.getJSONObject(0).getInt("TID") == 258;
            else if (metric.equals("league_position")) {
                int position = LocalSeasons.position(league, 258);
                met = seasonComplete && position >= 0 && position <= target;
            } else if (metric.equals("global_cup_round")) met = reachedCupRound(save, 1, target);
            else if (metric.equals("division_cup_round")) met = reachedCupRound(save, 2, target);
            else if (metric.equals("global_cup_winner")) met = object(career, "Sum").optInt("GCF", 9) == 0;
            else if (metric.equals("league_wins")) met = row.optInt("Win") >= target;
            else if (metric.equals("league_goals")) met = row.optInt("GoF") >= target;
            else if (metric.equals("player_assists") || metric.equals("player_goals")) {
                // Only stats whose PID is in the user's DrT squad count, and one player reaching
                // the target is enough: target 10 with a squad player on 11 goals is met.
                HashSet<Integer> squad = new HashSet<>();
                JSONArray team = save.getJSONObject("Prf").getJSONObject("DrT").getJSONArray("Pl");
                for (int j = 0; j < team.length(); ++j) squad.add(team.getJSONObject(j).getInt("PID"));
                JSONArray playerStats = object(league, "Sta").optJSONArray("PSt");
                met = false;
                if (playerStats != null) for (int j = 0; j < playerStats.length(); ++j) {
                    JSONObject stat = playerStats.getJSONObject(j);
                    int value = stat.optInt(metric.equals("player_goals") ? "Gol" : "Ass");
                    met |= squad.contains(stat.optInt("PID")) && value >= target;
                }
            } else throw new IllegalArgumentException("Unknown local objective metric");
            // Sta becomes 1 before the award; gems and the index are counted only when
            // LocalEconomy.gems returns true for the season-and-index key.
            if (met) {
                objective.put("Sta", 1);
                int reward = policy.getInt("gems_per_objective");
                if (LocalEconomy.gems(save, key, reward, "career_objective")) {
                    gems += reward;
                    completedIndices.put(i);
                }
            } else if (ending) {
                objective.put("Sta", 2);
                failedIndices.put(i);
            }
        }
        // String copies keep the archived entry unchanged by later edits to the live arrays.
        if (ending) object(save, "season_history").put(String.valueOf(season),
                new JSONObject().put("objectives", new JSONArray(objectives.toString()))
                        .put("standings", new JSONArray(standings.toString())));
        return new JSONObject().put("ObjectivesComplete", completedIndices)
                .put("ObjectivesFailed", failedIndices).put("ObjectiveGems", gems)
                .put("ObjectiveCredits", 0);
    }
}
