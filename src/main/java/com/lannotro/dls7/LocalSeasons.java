/*
 * Runs a multi-division season on a career save held as nested JSON. It keeps eight divisions of
 * sixteen clubs under "local_seasons", four competition slots under Prf.Car.TIn.Tou, and a
 * matching "stages" array with each slot's calendar bit, completion, winner and the user's finish.
 * MASK maps each of the 44 match slots to a competition bit, and indexForMask maps that bit to a
 * competition slot. migrate converts or rechecks a save; complete plays the user's fixture and
 * simulates the rest of that round, and selectNext auto-plays later rounds without the user until
 * the next user fixture or the season's end. nextSeason applies promotion and relegation and
 * rebuilds the career, and every random draw in this class comes from a generator seeded by season
 * and salt, so replaying the same save repeats it.
 */
package com.lannotro.dls7;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

final class LocalSeasons {
    /**
     * Team id of the user's club: choose forces it into draws, validate requires it in the
     * recorded division, and a simulated pairing containing it throws.
     */
    private static final int USER = 258;
    /**
     * Each competition plays one round per slot that carries its bit, so a bit's count is its
     * round count. Bit 4 at slots 3, 7 and 9 gives three group rounds, and bit 16 at slots 5, 11,
     * 17, 23 and 28 gives five knockout rounds for 32 clubs.
     */
    private static final int[] MASK = {1, 1, 1, 4, 1, 16, 1, 4, 1, 4, 1, 16, 1, 8, 1, 8, 1, 16, 1, 8, 1, 8, 1, 16, 1, 8, 1, 8, 16, 2, 2, 1024, 32, 32, 32, 64, 64, 64, 64, 128, 128, 128, 256, 512};
    private final JSONObject policy;

    /**
     * Only the career_policy section is kept, and getJSONObject throws if the config lacks it.
     */
    LocalSeasons(JSONObject config) throws Exception { policy = config.getJSONObject("career_policy"); }
    /**
     * Deep copies made by serializing and reparsing, so stored snapshots share no objects with the
     * live save.
     */
    private static JSONObject copy(JSONObject object) throws Exception { return new JSONObject(object.toString()); }
    private static JSONArray copy(JSONArray array) throws Exception { return new JSONArray(array.toString()); }
    /**
     * Returns the child object under key, creating and attaching an empty one if it is absent, so
     * awards and history can be written without checks.
     */
    private static JSONObject obj(JSONObject parent, String key) throws Exception { JSONObject value = parent.optJSONObject(key); if (value == null) { value = new JSONObject(); parent.put(key, value); } return value; }
    private static JSONObject car(JSONObject root) throws Exception { return root.getJSONObject("Prf").getJSONObject("Car"); }
    private static JSONObject meta(JSONObject root) throws Exception { return root.getJSONObject("local_seasons"); }
    private static JSONObject main(JSONObject root) throws Exception { return car(root).getJSONObject("Mai"); }
    private static JSONArray tournaments(JSONObject root) throws Exception { return car(root).getJSONObject("TIn").getJSONArray("Tou"); }
    private static JSONObject competition(JSONObject root, int index) throws Exception { return tournaments(root).getJSONObject(index); }
    private static JSONObject stage(JSONObject root, int index) throws Exception { return meta(root).getJSONArray("stages").getJSONObject(index); }

    /**
     * Bit 1 is the league at index 0, bits 4 and 8 are the group stage and knockout of the cup at
     * index 1, and bit 16 is the cup at index 2. Every other bit, the playoff and postseason
     * events, shares index 3.
     */
    static int indexForMask(int mask) { return mask == 1 ? 0 : mask == 4 || mask == 8 ? 1 : mask == 16 ? 2 : 3; }
    /**
     * Slot 44, which selectNext stores in Mat once the season is over, is rejected here, so
     * activeIndex and complete throw after the season ends.
     */
    static int maskAt(int slot) { if (slot < 0 || slot >= MASK.length) throw new IllegalArgumentException("Career slot out of range"); return MASK[slot]; }
    /**
     * Returns the earliest slot holding mask, e.g. 3 for bit 4 and 5 for bit 16. migrate uses it
     * to see whether a cup's first round is already behind the current slot.
     */
    private static int firstSlot(int mask) { for (int slot = 0; slot < MASK.length; ++slot) if (MASK[slot] == mask) return slot; throw new IllegalArgumentException("Unknown competition mask"); }
    private static JSONArray array(List<Integer> values) { JSONArray array = new JSONArray(); for (Integer value : values) array.put(value.intValue()); return array; }
    private static ArrayList<Integer> list(JSONArray array) throws Exception { ArrayList<Integer> values = new ArrayList<Integer>(); for (int index = 0; index < array.length(); ++index) values.add(array.getInt(index)); return values; }
    private static boolean contains(JSONArray array, int value) throws Exception { for (int index = 0; index < array.length(); ++index) if (array.getInt(index) == value) return true; return false; }
    private static JSONArray zeros(int count) { JSONArray array = new JSONArray(); while (count-- > 0) array.put(0); return array; }
    private static JSONArray flags(int count) { JSONArray array = new JSONArray(); while (count-- > 0) array.put(false); return array; }

    /**
     * Rebuilds Mai.Res as 44 entries, copying each played result, using blanks for the rest and
     * ORing each played slot's bit into MsC. It then clears bit 4 from Msk once a TID 10 knockout
     * exists and bit 32 once a TID 16 one does, because those group phases are over.
     */
    private static void calendarResults(JSONObject career) throws Exception {
        JSONObject main = career.getJSONObject("Mai");
        JSONArray existing = main.optJSONArray("Res"); JSONArray results = new JSONArray(); int completed = main.optInt("MsC");
        for (int slot = 0; slot < 44; ++slot) {
            JSONObject result = existing == null ? null : existing.optJSONObject(slot); boolean played = result != null && result.optBoolean("Pla");
            if (played) completed |= maskAt(slot);
            results.put(played ? copy(result) : new JSONObject().put("Pla", false).put("Tea", new JSONArray().put(0).put(0)).put("Sco", new JSONArray().put(0).put(0)).put("Pen", new JSONArray().put(false).put(false)).put("TID", 0));
        }
        int mask = main.optInt("Msk"); JSONArray tournaments = career.getJSONObject("TIn").getJSONArray("Tou");
        for (int index = 0; index < tournaments.length(); ++index) { int id = tournaments.getJSONObject(index).optInt("TID", -1); if (id == 10) mask &= ~4; if (id == 16) mask &= ~32; }
        main.put("Res", results).put("MsC", completed).put("Msk", mask);
    }

    /**
     * Consecutive entries of Tea form home and away pairs; the scores start at zero and the
     * penalty flags start false, with one entry per team.
     */
    private static JSONObject round(JSONArray teams, int groups) throws Exception { return new JSONObject().put("NT", teams.length()).put("NG", groups).put("Tea", copy(teams)).put("Sco", zeros(teams.length())).put("Pen", flags(teams.length())); }
    /**
     * Placeholder competition with TID -1 and no teams; install builds on it, and index 3 holds it
     * until an event is installed there.
     */
    private static JSONObject empty() throws Exception { return new JSONObject().put("TID", -1).put("Lea", false).put("Rou", 0).put("NRo", 0).put("Fix", new JSONArray()).put("Tab", new JSONObject().put("NT", 0).put("NG", 0).put("Sta", new JSONArray())).put("CRo", round(new JSONArray(), 0)).put("PRo", round(new JSONArray(), 0)).put("SIn", new JSONObject().put("NT", 0).put("Tea", new JSONArray()).put("GoF", new JSONArray())).put("Sta", new JSONObject().put("PSt", new JSONArray())); }
    /**
     * Gives 3 points for a win, 1 for a draw and 0 for a loss: 2 wins, 1 draw and 1 loss in 4
     * games gives 4 + 4 - 1 = 7.
     */
    private static int points(JSONObject row) { return row.optInt("Win") * 2 + row.optInt("Pla") - row.optInt("Los"); }

    /**
     * Sorts each group as its own block of rows/NG rows by points, goal difference, goals scored,
     * then lower team id. Groups never mix, so with groups of four the leaders stay at rows 0, 4,
     * 8 and so on.
     */
    private static void sort(JSONObject competition) throws Exception {
        JSONObject table = competition.getJSONObject("Tab"); JSONArray rows = table.getJSONArray("Sta"); JSONArray sorted = new JSONArray(); int groups = table.optInt("NG");
        // A table with no groups, such as a placeholder, is left as is, which also avoids dividing
        // by zero.
        if (groups < 1) { return; } int groupSize = rows.length() / groups;
        for (int group = 0; group < groups; ++group) { ArrayList<JSONObject> members = new ArrayList<JSONObject>(); for (int offset = 0; offset < groupSize; ++offset) members.add(rows.getJSONObject(group * groupSize + offset));
            Collections.sort(members, (a, b) -> { int diff = Integer.compare(points(b), points(a)); if (diff == 0) diff = Integer.compare(b.optInt("GoF") - b.optInt("GoA"), a.optInt("GoF") - a.optInt("GoA")); if (diff == 0) diff = Integer.compare(b.optInt("GoF"), a.optInt("GoF")); if (diff == 0) diff = Integer.compare(a.optInt("TID"), b.optInt("TID")); return diff; });
            for (JSONObject row : members) sorted.put(row); }
        table.put("Sta", sorted);
    }

    /**
     * Returns the team's zero-based row across the whole table after re-sorting it, or -1 if the
     * team is absent; the table is left sorted.
     */
    static int position(JSONObject competition, int teamId) throws Exception {
        sort(competition); JSONArray rows = competition.getJSONObject("Tab").getJSONArray("Sta");
        for (int index = 0; index < rows.length(); ++index) if (rows.getJSONObject(index).getInt("TID") == teamId) return index; return -1;
    }

    /**
     * The same season and salt always give the same sequence, and each draw or round passes its
     * own salt so each gets its own seed.
     */
    private Random random(JSONObject root, int salt) throws Exception { return new Random(0x444C533230L ^ ((long) main(root).getInt("Sea") * 1000003L) ^ salt); }

    /**
     * Adds goals to the team's season total in SIn.GoF, which survives the group-to-knockout
     * switch. League formats also update the team's table row, and a team missing from either list
     * is skipped.
     */
    private static void updateGoals(JSONObject competition, int teamId, int scored, int conceded) throws Exception {
        JSONObject in = competition.getJSONObject("SIn"); JSONArray teams = in.getJSONArray("Tea"); JSONArray scoredArray = in.getJSONArray("GoF");
        for (int index = 0; index < teams.length(); ++index) if (teams.getInt(index) == teamId) { scoredArray.put(index, scoredArray.getInt(index) + scored); break; }
        if (!competition.getBoolean("Lea")) return; JSONArray rows = competition.getJSONObject("Tab").getJSONArray("Sta");
        for (int index = 0; index < rows.length(); ++index) { JSONObject row = rows.getJSONObject(index); if (row.getInt("TID") == teamId) { row.put("Pla", row.optInt("Pla") + 1).put("Win", row.optInt("Win") + (scored > conceded ? 1 : 0)).put("Los", row.optInt("Los") + (scored < conceded ? 1 : 0)).put("GoF", row.optInt("GoF") + scored).put("GoA", row.optInt("GoA") + conceded); return; } }
    }

    /**
     * Resets the current round to the full SIn team order; a league's drawRound resolves fixture
     * indices against this list, so it is refilled before each league round.
     */
    private static void fillRound(JSONObject competition) throws Exception { competition.put("CRo", round(competition.getJSONObject("SIn").getJSONArray("Tea"), competition.getJSONObject("Tab").getInt("NG"))); }
    /**
     * Knockouts copy CRo as it is, while leagues read Fix from Rou times the team count. With 8
     * clubs in 2 groups, round 1 reads 0,2,3,1,4,6,7,5, pairing 0 with 2, 3 with 1, 4 with 6 and 7
     * with 5.
     */
    private static JSONObject drawRound(JSONObject competition) throws Exception { if (!competition.getBoolean("Lea")) return copy(competition.getJSONObject("CRo")); JSONArray base = competition.getJSONObject("CRo").getJSONArray("Tea"); JSONArray fixtures = competition.getJSONArray("Fix"); JSONArray teams = new JSONArray(); int perRound = base.length(); int start = competition.getInt("Rou") * perRound; for (int index = 0; index < perRound; ++index) teams.put(base.getInt(fixtures.getInt(start + index))); return round(teams, competition.getJSONObject("Tab").getInt("NG")); }

    /**
     * Replaces the competition at index and resets its stage record to not done, with no winner
     * and no finish. The bit is ORed into Msk only if the user's club is in the draw.
     */
    private void install(JSONObject root, int index, int tournamentId, int mask, JSONArray teams, boolean league, int rounds) throws Exception {
        if (teams.length() > 128 || teams.length() < 2 || teams.length() % 2 != 0) throw new IllegalArgumentException("Invalid career draw");
        // Repeats are refused except for TID 19, whose draw pairs USER with itself.
        if (tournamentId != 19 && new HashSet<Integer>(list(teams)).size() != teams.length()) throw new IllegalArgumentException("Repeated career team");
        JSONObject competition = empty(); competition.put("TID", tournamentId).put("Lea", league).put("NRo", rounds); competition.put("SIn", new JSONObject().put("NT", teams.length()).put("Tea", copy(teams)).put("GoF", zeros(teams.length())));
        if (league) { JSONArray rows = new JSONArray(); JSONArray fixtures = new JSONArray(); int clubs = teams.length();
            for (int club = 0; club < clubs; ++club) rows.put(new JSONObject().put("TID", teams.getInt(club)).put("Pla",0).put("Win",0).put("Los",0).put("GoF",0).put("GoA",0));
            // Three fixed rounds per group of four (0-3 and 1-2, then 0-2 and 3-1, then 0-1 and
            // 2-3) make every pair meet once. Groups are formed by integer division of the club
            // count by four.
            int[][] pattern = {{0,3,1,2},{0,2,3,1},{0,1,2,3}}; for (int[] round : pattern) for (int group = 0; group < clubs / 4; ++group) for (int slot : round) fixtures.put(group * 4 + slot);
            competition.put("Fix", fixtures).put("Tab", new JSONObject().put("NT", clubs).put("NG", clubs / 4).put("Sta", rows)); fillRound(competition);
        } else competition.put("CRo", round(teams, 1));
        // Stages share indices with tournaments, so both arrays must stay aligned.
        tournaments(root).put(index, competition); meta(root).getJSONArray("stages").put(index, new JSONObject().put("bit", mask).put("done", false).put("winner", -1).put("finish", -1));
        if (contains(teams, USER)) main(root).put("Msk", main(root).getInt("Msk") | mask);
    }

    /**
     * Draws count distinct clubs from source. With mandatoryUser, USER is removed from the pool,
     * placed first, and the rest are filled from the shuffled pool; the result is shuffled again
     * with salt + 1 so USER's position varies. Too few distinct clubs throws.
     */
    private JSONArray choose(JSONObject root, List<Integer> source, int count, int salt, boolean mandatoryUser) throws Exception {
        ArrayList<Integer> pool = new ArrayList<Integer>(source); if (mandatoryUser) pool.remove(Integer.valueOf(USER)); Collections.shuffle(pool, random(root, salt)); ArrayList<Integer> selected = new ArrayList<Integer>(); if (mandatoryUser) selected.add(USER); for (int team : pool) if (selected.size() < count && !selected.contains(team)) selected.add(team); if (selected.size() != count) throw new IllegalArgumentException("Insufficient competition teams"); Collections.shuffle(selected, random(root, salt + 1)); return array(selected);
    }

    /**
     * Concatenates the divisions from 0 to 7; with sixteen clubs each this is the 128-club field
     * of the first cup.
     */
    private JSONArray flattened(JSONObject root) throws Exception { JSONArray values = new JSONArray(); JSONArray tree = meta(root).getJSONArray("tree"); for (int division = 0; division < 8; ++division) { JSONArray teams = tree.getJSONArray(division); for (int club = 0; club < teams.length(); ++club) values.put(teams.getInt(club)); } return values; }
    /**
     * calendarResults runs before the installs add their bits to Msk. Index 1 becomes a 128-club
     * group stage (TID 9, bit 4, 32 groups over 3 rounds), and index 3 an empty stage that is
     * already done with bit 0.
     */
    private void initializeCups(JSONObject root) throws Exception {
        calendarResults(car(root)); JSONArray all = flattened(root); main(root).put("LTr", copy(all)); install(root, 1, 9, 4, choose(root, list(all), 128, 101, true), true, 3);
        // Divisions are paired for the second cup: division 5 gives level 2 and TID 13 and draws
        // all 32 clubs of divisions 4 and 5 into a 5-round knockout.
        int level = meta(root).getInt("division") / 2; int id = level + 11; JSONArray tree = meta(root).getJSONArray("tree"); JSONArray selection = new JSONArray();
        for (int division = level * 2; division < level * 2 + 2; ++division) { JSONArray teams = tree.getJSONArray(division); for (int index = 0; index < 16; ++index) selection.put(teams.getInt(index)); }
        install(root, 2, id, 16, choose(root, list(selection), 32, 201, true), false, 5); tournaments(root).put(3, empty()); meta(root).getJSONArray("stages").put(3, new JSONObject().put("bit", 0).put("done", true).put("winner", -1).put("finish", 9));
        // Summary finishes start at 9, the same value finishStage records when the user does not
        // win; Ovr false marks the season as running.
        JSONObject summary = car(root).getJSONObject("Sum"); String[] keys = {"AMF","PoF","GCF","DCF","ICF","ACF","FCF","UCF"}; for (String key : keys) summary.put(key, 9); summary.put("PoW", 65534).put("Ovr", false);
    }

    /**
     * A save already converted is only recalculated and validated. An older single-league save
     * needs a 16-club league at index 0. Its TID, clamped to 0..7, becomes the user's division,
     * the old career is kept under legacy_single_league_career, and the other divisions are filled
     * from the ranked clubs that remain.
     */
    void migrate(JSONObject root) throws Exception {
        JSONObject career = root.getJSONObject("Prf").optJSONObject("Car"); if (career == null || !career.has("TIn")) return;
        if (root.optJSONObject("local_seasons") != null) { calendarResults(career); validate(root); return; }
        JSONObject old = competition(root, 0); int selected = old.optInt("TID"); int division = Math.max(0, Math.min(7, selected)); JSONArray teams = old.getJSONObject("SIn").getJSONArray("Tea");
        if (teams.length() != 16) throw new IllegalArgumentException("Career migration requires 16 clubs");
        // A save counts as fresh only with no root career entry, season 0 and no round played. It
        // restarts in division 7 with USER plus ranked clubs 112 to 126, and the table rows are
        // renamed to match.
        boolean fresh = !root.has("career") && main(root).optInt("Sea") == 0 && old.optInt("Rou") == 0;
        if (fresh) { JSONArray ranked = policy.getJSONArray("ranked_clubs"); teams = new JSONArray().put(USER); for (int index = 112; index < 127; ++index) teams.put(ranked.getInt(index)); division = 7; old.put("TID", 7); old.getJSONObject("SIn").put("Tea", teams); JSONArray rows = old.getJSONObject("Tab").getJSONArray("Sta"); for (int index = 0; index < 16; ++index) rows.getJSONObject(index).put("TID", teams.getInt(index)); LocalLeague.advance(career, 0); }
        // others excludes the league's clubs, so no club can land in two divisions.
        root.put("legacy_single_league_career", copy(career)); ArrayList<Integer> others = list(policy.getJSONArray("ranked_clubs")); for (int team : list(teams)) others.remove(Integer.valueOf(team));
        JSONArray tree = new JSONArray(); int cursor = 0; for (int index = 0; index < 8; ++index) { JSONArray clubs = index == division ? copy(teams) : new JSONArray(); while (index != division && clubs.length() < 16) clubs.put(others.get(cursor++)); tree.put(clubs); }
        root.put("local_seasons", new JSONObject().put("version",1).put("division",division).put("tree",tree).put("stages", new JSONArray().put(new JSONObject().put("bit",1).put("done",false).put("winner",-1).put("finish",-1))));
        // Msk becomes 21, bits 1, 4 and 16, overriding install's bits; MsC restarts at 0 and Tur
        // follows Mat.
        fillRound(old); initializeCups(root); main(root).put("Msk", 4 | 16 | 1); main(root).put("MsC", 0).put("Tur", main(root).getInt("Mat"));
        // Cups whose first slot is already behind Mat are closed unplayed. With Mat 4, index 1
        // (first slot 3) is closed with finish 9 and bits 4 and 8 set in MsC, while index 2 (first
        // slot 5) stays open.
        for (int index = 1; index <= 2; ++index) if (main(root).getInt("Mat") > firstSlot(stage(root, index).getInt("bit"))) { stage(root, index).put("done", true).put("finish", 9); main(root).put("MsC", main(root).getInt("MsC") | (index == 1 ? 12 : 16)); competition(root, index).put("CRo", round(new JSONArray(),0)); }
        validate(root);
    }

    /**
     * Checks eight divisions of sixteen clubs, no club in two divisions, four competition slots
     * and USER in the recorded division; any failure throws IllegalArgumentException.
     */
    void validate(JSONObject root) throws Exception { JSONArray tree = meta(root).getJSONArray("tree"); HashSet<Integer> teams = new HashSet<Integer>(); if (tree.length() != 8 || tournaments(root).length() != 4) throw new IllegalArgumentException("Invalid competition count"); for (int division = 0; division < 8; ++division) { JSONArray values = tree.getJSONArray(division); if (values.length() != 16) throw new IllegalArgumentException("Invalid division size"); for (int team : list(values)) if (!teams.add(team)) throw new IllegalArgumentException("Club appears in two divisions"); } if (!contains(tree.getJSONArray(meta(root).getInt("division")), USER)) throw new IllegalArgumentException("User division mismatch"); }
    int activeIndex(JSONObject root) throws Exception { return indexForMask(maskAt(main(root).getInt("Mat"))); }
    /**
     * Any bit not listed, such as 512, maps to UCF.
     */
    private static String summaryKey(int mask) { return mask == 4 || mask == 8 ? "GCF" : mask == 16 ? "DCF" : mask == 2 ? "PoF" : mask == 1024 ? "AMF" : mask == 32 || mask == 64 ? "ICF" : mask == 128 ? "ACF" : mask == 256 ? "FCF" : "UCF"; }

    /**
     * Only finishes 0 to 2 earn a medal, once per season and TID, because the key is stored under
     * awards. Medals are indexed by TID, with the list padded to 21 entries, then by finish. Only
     * TIDs of 9 and above also credit 500, 250 or 100 coins, so division leagues and the TID 8
     * playoff pay no trophy money.
     */
    private void award(JSONObject root, int tournamentId, int finish) throws Exception {
        if (finish < 0 || finish > 2) return; String key = "season-" + main(root).getInt("Sea") + "-trophy-" + tournamentId; JSONObject awards = obj(meta(root), "awards"); if (awards.has(key)) return;
        JSONArray medals = obj(car(root), "ATS").optJSONArray("TMd"); if (medals == null) { medals = new JSONArray(); car(root).getJSONObject("ATS").put("TMd", medals); } while (medals.length() < 21) medals.put(new JSONObject().put("Med", zeros(3)));
        JSONArray tournament = medals.getJSONObject(tournamentId).getJSONArray("Med"); tournament.put(finish, tournament.optInt(finish) + 1);
        if (tournamentId >= 9) LocalEconomy.credit(root, key, new int[]{500,250,100}[finish], "career_trophy"); awards.put(key, finish);
    }

    /**
     * Records the last remaining winner, or -1 after a mirror loss, and stores it as PoW for the
     * playoff bit. Finish becomes 0 for a user win or 9 otherwise unless roundResult has already
     * set it. The bit is then marked completed.
     */
    private void finishStage(JSONObject root, int index, int winner) throws Exception {
        JSONObject stage = stage(root, index); JSONObject competition = competition(root, index); stage.put("done", true).put("winner", winner); int bit = stage.getInt("bit");
        if (bit == 2) car(root).getJSONObject("Sum").put("PoW", winner);
        if (stage.optInt("finish", -1) < 0) { int finish = winner == USER ? 0 : 9; stage.put("finish", finish); car(root).getJSONObject("Sum").put(summaryKey(bit), finish); }
        main(root).put("MsC", main(root).getInt("MsC") | bit); if (winner == USER) award(root, competition.getInt("TID"), 0);
    }

    /**
     * Turns a group stage into a knockout at the same index. The top two of each sorted group of
     * four advance, are reshuffled without forcing USER in, and are installed under the new TID
     * and bit. Season goals and statistics are copied across, and a user who did not advance gets
     * finish 9 with the knockout bit already completed.
     */
    private void toKnockout(JSONObject root, int index, int id, int mask, int rounds) throws Exception {
        JSONObject old = competition(root, index); JSONArray rows = old.getJSONObject("Tab").getJSONArray("Sta"); JSONArray advancing = new JSONArray();
        for (int group = 0; group < old.getJSONObject("Tab").getInt("NG"); ++group) for (int place = 0; place < 2; ++place) advancing.put(rows.getJSONObject(group * 4 + place).getInt("TID"));
        JSONObject season = copy(old.getJSONObject("SIn")); JSONObject standings = copy(old.getJSONObject("Sta")); boolean userInCup = contains(advancing, USER); if (!userInCup) { car(root).getJSONObject("Sum").put(summaryKey(mask), 9); main(root).put("MsC", main(root).getInt("MsC") | mask); }
        // The group bit leaves Msk first; install sets the knockout bit again only if USER
        // advanced.
        main(root).put("Msk", main(root).getInt("Msk") & ~stage(root, index).getInt("bit")); install(root, index, id, mask, choose(root, list(advancing), advancing.length(), id * 501, false), false, rounds); competition(root, index).put("SIn", season).put("Sta", standings); if (!userInCup) stage(root, index).put("finish", 9);
    }

    /**
     * Called after the last league round: stores the user's place in MLP and as the stage finish,
     * makes the table leader the winner, pays a place bonus, and awards a medal for a top-three
     * place.
     */
    private void afterLeague(JSONObject root) throws Exception {
        JSONObject competition = competition(root, 0); int place = position(competition, USER); int division = meta(root).getInt("division"); car(root).getJSONObject("Sum").put("MLP", place);
        stage(root, 0).put("done", true).put("finish", place).put("winner", competition.getJSONObject("Tab").getJSONArray("Sta").getJSONObject(0).getInt("TID")); main(root).put("MsC", main(root).getInt("MsC") | 1);
        // Bonus = 100 + (900 - 80 * division) * (15 - place) / 15 with integer division: division
        // 7, place 0 pays 440, place 15 pays 100, and division 0, place 0 pays 1000.
        int sporting = 100 + ((1000 - division * 80 - 100) * (15 - place) / 15); LocalEconomy.credit(root, "season-" + main(root).getInt("Sea") + "-league-position", sporting, "career_league_position"); if (place < 3) award(root, division, place);
        // Below the top division, a place from direct_promotions up to just under
        // direct_promotions + playoff_teams installs a two-round playoff (TID 8, bit 2) at index 3
        // among the clubs in table rows 2 to 5.
        if (division > 0 && place >= policy.getInt("direct_promotions") && place < policy.getInt("direct_promotions") + policy.getInt("playoff_teams")) { JSONArray playoff = new JSONArray(); JSONArray rows = competition.getJSONObject("Tab").getJSONArray("Sta"); for (int index = 0; index < 4; ++index) playoff.put(rows.getJSONObject(index + 2).getInt("TID")); install(root, 3, 8, 2, playoff, false, 2); }
    }

    /**
     * The pairing that matches the fixture's HID and AID takes the fixture's scores and penalties.
     * Every other pairing gets 0 to 3 goals per side from a generator salted by TID and round, and
     * simulating a pairing that contains USER throws.
     */
    private void roundResult(JSONObject root, int index, JSONObject fixture) throws Exception {
        JSONObject competition = competition(root, index); JSONObject stage = stage(root, index); JSONObject round = drawRound(competition); JSONArray teams = round.getJSONArray("Tea"); JSONArray scores = new JSONArray(); JSONArray penalties = new JSONArray(); JSONArray winners = new JSONArray(); int roundIndex = competition.getInt("Rou"); int id = competition.getInt("TID");
        Random random = random(root, id * 10007 + roundIndex * 101);
        for (int slot = 0; slot < teams.length(); slot += 2) { int home = teams.getInt(slot); int away = teams.getInt(slot + 1); boolean isFixture = fixture != null && home == fixture.getInt("HID") && away == fixture.getInt("AID"); int hs; int as; int hp = 0; int ap = 0; if (isFixture) { hs = fixture.getInt("HSc"); as = fixture.getInt("ASc"); hp = fixture.optInt("HPe"); ap = fixture.optInt("APe"); } else { if (home == USER || away == USER) throw new IllegalArgumentException("A personal fixture cannot be simulated"); hs = random.nextInt(4); as = random.nextInt(4); }
            // A knockout draw needs a winner: a supplied fixture level on goals and penalties
            // throws, and a simulated draw goes to the home side 4-3 on penalties.
            if (!competition.getBoolean("Lea") && hs == as && hp == ap) { if (isFixture) throw new IllegalArgumentException("Knockout match needs a winner"); hp = 4; ap = 3; }
            // Penalties are stored as win flags. In TID 19 both sides are USER, so the winner is
            // always USER, and an away win is recorded as mirror_lost.
            scores.put(hs).put(as); penalties.put(hp > ap).put(ap > hp); updateGoals(competition, home, hs, as); updateGoals(competition, away, as, hs); boolean homeWon = hs > as || hs == as && hp > ap; int winner = homeWon ? home : away; winners.put(winner); boolean mirrorLoss = id == 19 && !homeWon; if (mirrorLoss) stage.put("mirror_lost", true);
            // A user knockout exit sets finish to the rounds left, counting this one, but at least
            // 1. Losing round index 2 of a 5-round cup gives 3, and losing the final gives 1;
            // award pays only for finishes 1 and 2.
            if (!competition.getBoolean("Lea") && (home == USER || away == USER) && (winner != USER || mirrorLoss)) { int finish = Math.max(1, competition.getInt("NRo") - roundIndex); stage.put("finish", finish); car(root).getJSONObject("Sum").put(summaryKey(stage.getInt("bit")), finish); main(root).put("MsC", stage.getInt("bit") | main(root).getInt("MsC")); award(root, id, finish); }
        }
        // Saves the played round and a sorted table snapshot for complete's report.
        round.put("Sco", scores).put("Pen", penalties); competition.put("PRo", round).put("Rou", roundIndex + 1); sort(competition); meta(root).put("last_completed_round", copy(round)).put("last_completed_table", copy(competition.getJSONObject("Tab")));
        // A division league ends through afterLeague, while a group stage becomes its knockout:
        // TID 9 becomes TID 10 (bit 8, 6 rounds for 64 clubs), and any other TID becomes TID 16
        // (bit 64, 4 rounds).
        if (competition.getBoolean("Lea")) { if (roundIndex + 1 < competition.getInt("NRo")) fillRound(competition); else if (index == 0) { competition.put("CRo", round(new JSONArray(),0)); afterLeague(root); } else toKnockout(root, index, id == 9 ? 10 : 16, id == 9 ? 8 : 64, id == 9 ? 6 : 4); }
        else { competition.put("CRo", round(winners, 1)); if (winners.length() == 1) finishStage(root, index, stage.optBoolean("mirror_lost") ? -1 : winners.getInt(0)); }
    }

    /**
     * Installs an event at index 3 when its opening slot is reached. Slot 31 needs the user to top
     * the league, and slot 32 needs that in division 0. Slots 39, 42 and 43 need the user to have
     * won the event with the previous bit, so each event needs a win in the one before.
     */
    private void activatePostseason(JSONObject root, int slot) throws Exception {
        int division = meta(root).getInt("division"); boolean promoted = stage(root,0).optInt("winner") == USER;
        if (slot == 31 && promoted) install(root,3,20,1024,new JSONArray().put(USER).put(504),false,1);
        if (slot == 32 && division == 0 && promoted) install(root,3,15,32,choose(root,list(policy.getJSONArray("national_teams")),32,301,true),true,3);
        if (slot == 39 && stage(root,3).optInt("bit") == 64 && stage(root,3).optInt("winner") == USER) install(root,3,17,128,choose(root,list(policy.getJSONArray("allstar_teams")),8,401,true),false,3);
        if (slot == 42 && stage(root,3).optInt("bit") == 128 && stage(root,3).optInt("winner") == USER) install(root,3,18,256,new JSONArray().put(USER).put(policy.getInt("first_touch_team")),false,1);
        // USER is paired with itself, and roundResult treats an away win here as a loss.
        if (slot == 43 && stage(root,3).optInt("bit") == 256 && stage(root,3).optInt("winner") == USER) install(root,3,19,512,new JSONArray().put(USER).put(USER),false,1);
    }

    /**
     * Walks the slots after completedSlot. At the first round that contains USER it stores that
     * pairing in NFx, moves Mat and Tur to the slot and returns; rounds without USER are simulated
     * in full. Passing the last slot ends the season: Ovr is set, Mat becomes 44, and a snapshot
     * is saved under season_history keyed by season.
     */
    private void selectNext(JSONObject root, int completedSlot) throws Exception {
        for (int slot = completedSlot + 1; slot < MASK.length; ++slot) {
            activatePostseason(root, slot); int mask = MASK[slot]; int index = indexForMask(mask); JSONObject stage = stage(root, index); JSONObject competition = competition(root, index);
            // The bit check skips competitions not present at that index, such as an uninstalled
            // playoff or a group phase that has become its knockout.
            if (stage.getInt("bit") != mask || stage.optBoolean("done")) continue; JSONArray teams = drawRound(competition).getJSONArray("Tea");
            for (int match = 0; match + 1 < teams.length(); match += 2) {
                if (teams.getInt(match) != USER && teams.getInt(match + 1) != USER) continue;
                main(root).put("Mat", slot).put("Tur", slot).put("NFx", new JSONObject().put("HID", teams.getInt(match)).put("AID", teams.getInt(match + 1)).put("TID", competition.getInt("TID")).put("Rou", competition.getInt("Rou"))); return;
            }
            roundResult(root, index, null);
        }
        car(root).getJSONObject("Sum").put("Ovr", true); main(root).put("Mat", 44).put("Tur", 44); obj(obj(root, "season_history"), String.valueOf(main(root).getInt("Sea"))).put("summary", copy(car(root).getJSONObject("Sum"))).put("division", meta(root).getInt("division")).put("competitions", copy(tournaments(root)));
    }

    /**
     * The TID, league flag and round are read before roundResult, which advances the round and may
     * replace the competition. next_round_teams is captured before selectNext moves the save on.
     */
    JSONObject complete(JSONObject root, JSONObject fixture) throws Exception {
        int index = activeIndex(root); int slot = main(root).getInt("Mat"); JSONObject before = competition(root, index); int beforeRound = before.getInt("Rou"); int tournament = before.getInt("TID"); boolean league = before.getBoolean("Lea"); roundResult(root, index, fixture); main(root).put("MsC", main(root).getInt("MsC") | maskAt(slot));
        JSONObject data = new JSONObject().put("tournament_id", tournament).put("competition_index", index).put("league", league).put("round", beforeRound).put("slot", slot).put("finish", stage(root, index).optInt("finish", -1)).put("round_result", copy(meta(root).getJSONObject("last_completed_round"))).put("round_standings", copy(meta(root).getJSONObject("last_completed_table").getJSONArray("Sta"))).put("round_groups", meta(root).getJSONObject("last_completed_table").getInt("NG")).put("next_round_teams", copy(competition(root, index).getJSONObject("CRo").getJSONArray("Tea"))); selectNext(root, slot); return data;
    }

    /**
     * The user's division is rewritten in final table order, while the other divisions are
     * shuffled (salt 700 plus index), so their promoted and relegated clubs are picked at random.
     */
    JSONObject nextSeason(JSONObject root) throws Exception {
        if (!car(root).getJSONObject("Sum").optBoolean("Ovr")) throw new IllegalArgumentException("Season still has fixtures");
        int division = meta(root).getInt("division"); int oldSeason = main(root).getInt("Sea"); int finish = position(competition(root,0),USER); JSONArray tree = meta(root).getJSONArray("tree"); JSONArray order = new JSONArray(); JSONArray rows = competition(root,0).getJSONObject("Tab").getJSONArray("Sta");
        for (int index = 0; index < rows.length(); ++index) order.put(rows.getJSONObject(index).getInt("TID")); tree.put(division, order);
        for (int index = 0; index < 8; ++index) if (index != division) { ArrayList<Integer> teams = list(tree.getJSONArray(index)); Collections.shuffle(teams, random(root,700+index)); tree.put(index, array(teams)); }
        // PoF 0 means the user won the playoff, while the initial 9 means not.
        boolean userPromoted = car(root).getJSONObject("Sum").optInt("PoF",9) == 0;
        // Swap the bottom three clubs of each division with three clubs from the division below, reading from a snapshot of the tree.
        JSONArray savedTree = copy(tree);
        for (int upper = 0; upper < 7; ++upper) {
            JSONArray top = tree.getJSONArray(upper); JSONArray bottom = tree.getJSONArray(upper + 1); JSONArray oldTop = savedTree.getJSONArray(upper); JSONArray oldBottom = savedTree.getJSONArray(upper + 1);
            // Picks the third lower-division row to go up beside rows 0 and 1. After a playoff win
            // this is the user's own place, e.g. 4 for fifth. Otherwise a user placed third (index
            // 2) stays down and index 3 goes up instead, and in every other case it is row 2.
            int involved = upper + 1 == division && userPromoted ? finish : upper + 1 == division && finish >= 2 && finish < 6 ? finish == 2 ? 3 : 2 : 2;
            // Upper rows 15, 14 and 13 swap places with the three chosen lower rows.
            for (int offset = 0; offset < 3; ++offset) { int from = offset < 2 ? offset : involved; int to = 15 - offset; top.put(to, oldBottom.getInt(from)); bottom.put(from, oldTop.getInt(to)); }
        }
        int newDivision = -1; for (int index = 0; index < 8; ++index) if (contains(tree.getJSONArray(index),USER)) newDivision = index; if (newDivision < 0) throw new IllegalArgumentException("Lost user during promotion");
        // Builds the next career with LocalLeague.fresh, carrying over ATS, and puts USER first in
        // its division and league. The stages reset to the league alone and the cups are
        // reinstalled. A smaller division index is higher, which sets the Promoted and Relegated
        // flags.
        JSONObject cups = copy(car(root).getJSONObject("ATS")); JSONObject newCareer = LocalLeague.fresh(oldSeason+1,0,false); JSONObject league = newCareer.getJSONObject("TIn").getJSONArray("Tou").getJSONObject(0); league.put("TID",newDivision); ArrayList<Integer> teams = list(tree.getJSONArray(newDivision)); teams.remove(Integer.valueOf(USER)); teams.add(0,USER); tree.put(newDivision,array(teams)); league.getJSONObject("SIn").put("Tea",array(teams)); JSONArray standings=league.getJSONObject("Tab").getJSONArray("Sta"); for (int index=0;index<16;++index) standings.getJSONObject(index).put("TID",teams.get(index)); newCareer.put("ATS",cups); root.getJSONObject("Prf").put("Car",newCareer); meta(root).put("division",newDivision).put("stages", new JSONArray().put(new JSONObject().put("bit",1).put("done",false).put("winner",-1).put("finish",-1))); LocalLeague.advance(newCareer,0); fillRound(league); initializeCups(root); main(root).put("Msk",4|16|1).put("MsC",0).put("Tur",0); validate(root); return new JSONObject().put("Promoted", newDivision < division ? 1 : 0).put("Relegated", newDivision > division ? 1 : 0);
    }
}
