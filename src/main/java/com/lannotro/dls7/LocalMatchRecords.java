package com.lannotro.dls7;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The match records this server keeps in the profile's stats, Prf.PSt.GMS: one team record per
 * game mode, in the order of LocalSeasonPass's modes (0 career, which finishMatch keeps, and 3
 * exhibition, kept here).
 */
final class LocalMatchRecords {
    private static final int MODES = 5;
    private static final int EXHIBITION = 3;

    private LocalMatchRecords() {}

    /**
     * Gives the profile a zeroed record for each mode that lacks one; existing records stay.
     */
    static void initialize(JSONObject state) throws Exception {
        JSONObject profile = state.getJSONObject("Prf");
        JSONObject stats = profile.optJSONObject("PSt");
        if (stats == null) profile.put("PSt", stats = new JSONObject());
        JSONArray records = stats.optJSONArray("GMS");
        if (records == null) stats.put("GMS", records = new JSONArray());
        while (records.length() < MODES)
            records.put(new JSONObject().put("Pla", 0).put("Win", 0).put("Los", 0)
                    .put("GoF", 0).put("GoA", 0).put("Cle", 0));
    }

    /**
     * Puts back the records from before the request, so a client's profile patch cannot change
     * them. previous is only read.
     */
    static void restoreBeforeEvents(JSONObject state, JSONObject previous) throws Exception {
        JSONObject kept = previous.getJSONObject("Prf").optJSONObject("PSt");
        if (kept != null)
            state.getJSONObject("Prf").put("PSt", new JSONObject(kept.toString()));
    }

    /**
     * Records one offline exhibition (Hom: the user played at home; a forfeit counts as a loss)
     * and the energy it left, at most once per event hash.
     */
    static void applyOnce(JSONObject state, JSONObject event, String eventHash) throws Exception {
        JSONObject applied = state.optJSONObject("exhibition_records");
        if (applied == null) state.put("exhibition_records", applied = new JSONObject());
        if (applied.has(eventHash)) return;
        boolean home = event.getBoolean("Hom");
        int homeGoals = event.getInt("HSc"), awayGoals = event.getInt("ASc");
        if (homeGoals < 0 || homeGoals > 99 || awayGoals < 0 || awayGoals > 99)
            throw new IllegalArgumentException("Invalid exhibition score");
        int scored = home ? homeGoals : awayGoals, conceded = home ? awayGoals : homeGoals;
        boolean forfeit = event.optInt("Fft") != 0;
        JSONObject profile = state.getJSONObject("Prf");
        if (event.has("PlayerIDs"))
            LocalGameServer.applyMatchEnergy(profile.getJSONObject("DrT").getJSONArray("Pl"),
                    event.getJSONArray("PlayerIDs"), event.getJSONArray("Energy"));
        initialize(state);
        JSONObject record = profile.getJSONObject("PSt").getJSONArray("GMS")
                .getJSONObject(EXHIBITION);
        add(record, "Pla", 1);
        add(record, "Win", !forfeit && scored > conceded ? 1 : 0);
        add(record, "Los", forfeit || scored < conceded ? 1 : 0);
        add(record, "GoF", scored);
        add(record, "GoA", conceded);
        add(record, "Cle", conceded == 0 ? 1 : 0);
        applied.put(eventHash, new JSONObject().put("Hom", home).put("HSc", homeGoals)
                .put("ASc", awayGoals).put("Fft", forfeit));
    }

    private static void add(JSONObject record, String name, int amount) throws Exception {
        record.put(name, record.optInt(name) + amount);
    }
}
