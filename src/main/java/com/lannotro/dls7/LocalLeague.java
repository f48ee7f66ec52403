package com.lannotro.dls7;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The domestic league of a local career: a single round robin of 16 clubs over 15 rounds, played
 * in the calendar slots listed in LocalGameServer.SLOTS. The user's club (258) takes draw
 * position 0.
 */
final class LocalLeague {
    private static final int USER = 258;
    private static final int CLUBS = 16;

    private LocalLeague() {}

    /**
     * A save that already has a chosen captain but whose career holds no competitions gets a
     * fresh league, as CAREERINIT gives one. A fresh seed has no captain yet and is left as it is.
     */
    static void migrate(JSONObject state) throws Exception {
        JSONObject profile = state.getJSONObject("Prf");
        JSONObject career = profile.optJSONObject("Car");
        if (state.has("career") && (career == null || !career.has("TIn")))
            profile.put("Car", fresh(0, 0, false));
    }

    /**
     * A new career for the given season: the league of the given division (its TID) with its first
     * fixture drawn. Clubs 1 to 15 hold the other draw positions until the caller places the real
     * ones. With returnLeg, every pairing is played with home and away swapped.
     */
    static JSONObject fresh(int season, int division, boolean returnLeg) throws Exception {
        JSONArray teams = new JSONArray().put(USER);
        JSONArray goals = new JSONArray().put(0);
        JSONArray rows = new JSONArray();
        for (int club = 1; club < CLUBS; ++club) {
            teams.put(club);
            goals.put(0);
        }
        for (int club = 0; club < CLUBS; ++club)
            rows.put(new JSONObject().put("TID", teams.getInt(club)).put("Pla", 0).put("Win", 0)
                    .put("Los", 0).put("GoF", 0).put("GoA", 0));
        // Circle method: position 0 stays put and the other 15 rotate one place a round, so every
        // club meets every other once. The user alternates home and away from round to round.
        JSONArray fixtures = new JSONArray();
        for (int round = 0; round < CLUBS - 1; ++round) {
            int[] order = new int[CLUBS];
            for (int index = 1; index < CLUBS; ++index)
                order[index] = 1 + (index - 1 + round) % (CLUBS - 1);
            for (int pair = 0; pair < CLUBS / 2; ++pair) {
                int home = order[pair], away = order[CLUBS - 1 - pair];
                boolean swap = (pair == 0 && round % 2 == 1) != returnLeg;
                fixtures.put(swap ? away : home).put(swap ? home : away);
            }
        }
        JSONObject league = new JSONObject().put("TID", division).put("Lea", true).put("Rou", 0)
                .put("NRo", CLUBS - 1).put("Fix", fixtures)
                .put("Tab", new JSONObject().put("NT", CLUBS).put("NG", 1).put("Sta", rows))
                .put("SIn", new JSONObject().put("NT", CLUBS).put("Tea", teams).put("GoF", goals));
        JSONObject career = new JSONObject()
                .put("TIn", new JSONObject().put("Tou", new JSONArray().put(league)))
                .put("Mai", new JSONObject().put("Sea", season).put("Res", new JSONArray())
                        .put("MsC", 0).put("Msk", 0))
                .put("Sum", new JSONObject()).put("ATS", new JSONObject());
        advance(career, 0);
        return career;
    }

    /**
     * Makes the user's pairing in the given league round the next fixture, with the round's
     * calendar slot as the current match and turn. Clubs are read from SIn.Tea through Fix.
     */
    static void advance(JSONObject career, int round) throws Exception {
        JSONObject league = career.getJSONObject("TIn").getJSONArray("Tou").getJSONObject(0);
        JSONArray teams = league.getJSONObject("SIn").getJSONArray("Tea");
        JSONArray fixtures = league.getJSONArray("Fix");
        int perRound = teams.length();
        for (int index = 0; index + 1 < perRound; index += 2) {
            int home = teams.getInt(fixtures.getInt(round * perRound + index));
            int away = teams.getInt(fixtures.getInt(round * perRound + index + 1));
            if (home != USER && away != USER) continue;
            career.getJSONObject("Mai").put("Mat", LocalGameServer.SLOTS[round])
                    .put("Tur", LocalGameServer.SLOTS[round])
                    .put("NFx", new JSONObject().put("HID", home).put("AID", away)
                            .put("TID", league.getInt("TID")).put("Rou", round));
            league.put("Rou", round);
            return;
        }
        throw new IllegalArgumentException("User has no league fixture in round " + round);
    }

    /**
     * Copies the user's league row and table position into the profile's stats (Prf.PSt.Lea).
     * Reads the career without changing it, and never throws: a profile without a league keeps
     * its stats as they are.
     */
    static void syncProfileStats(JSONObject state) {
        try {
            JSONObject profile = state.getJSONObject("Prf");
            JSONObject league = profile.getJSONObject("Car").getJSONObject("TIn")
                    .getJSONArray("Tou").getJSONObject(0);
            JSONArray rows = league.getJSONObject("Tab").getJSONArray("Sta");
            for (int index = 0; index < rows.length(); ++index) {
                JSONObject row = rows.getJSONObject(index);
                if (row.getInt("TID") != USER) continue;
                JSONObject stats = profile.optJSONObject("PSt");
                if (stats == null) profile.put("PSt", stats = new JSONObject());
                stats.put("Lea", new JSONObject(row.toString()).put("Div", league.getInt("TID"))
                        .put("Pos", index));
                return;
            }
        } catch (Exception ignored) {
            // Nothing to derive from a profile without a league.
        }
    }
}
