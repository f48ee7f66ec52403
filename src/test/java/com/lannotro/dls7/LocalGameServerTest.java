package com.lannotro.dls7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Drives the save server over HTTP on 127.0.0.1:1743, started as the app starts it: the app's
 * application, then LocalSavesProvider from the manifest, on a fresh install (each test has its
 * own files folder).
 */
@RunWith(RobolectricTestRunner.class)
public class LocalGameServerTest {
    private int profileState;
    private int status;

    @Before
    public void install() throws Exception {
        stop();
        Robolectric.buildContentProvider(LocalSavesProvider.class).create();
        // Fails here, not later, when the port is held by another process.
        assertNotNull(server().get(null));
    }

    private static Field server() throws Exception {
        Field server = LocalSavesProvider.class.getDeclaredField("server");
        server.setAccessible(true);
        return server;
    }

    /** The provider keeps one server per process; the next test starts its own. */
    @After
    public void stop() throws Exception {
        Field server = server();
        Object running = server.get(null);
        if (running == null) return;
        Field listener = LocalGameServer.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((ServerSocket) listener.get(running)).close();
        server.set(null, null);
    }

    private JSONObject post(String type, JSONObject values) throws Exception {
        if (!values.has("ProfileState")) values.put("ProfileState", ++profileState);
        return send("POST", "/", new JSONObject().put("type", type).put("values", values).toString());
    }

    private JSONObject send(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:1743" + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        status = connection.getResponseCode();
        try (InputStream in = status == 200 ? connection.getInputStream() : connection.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private JSONObject ok(String type, JSONObject values) throws Exception {
        JSONObject reply = post(type, values);
        assertEquals(reply.toString(), 200, status);
        return reply;
    }

    private void refused(int expected, String type, JSONObject values) throws Exception {
        JSONObject reply = post(type, values);
        assertEquals(reply.toString(), expected, status);
    }

    private static JSONObject values() {
        return new JSONObject();
    }

    private JSONObject career() throws Exception {
        ok("NEWUSER", values());
        return ok("CAREERINIT", values().put("PID", 2001).put("TID", 258));
    }

    private static JSONObject nextFixture(JSONObject reply) throws Exception {
        return reply.getJSONObject("Prf").getJSONObject("Car").getJSONObject("Mai").getJSONObject("NFx");
    }

    /** The user wins the next fixture 2-0; PID 1003 ends on the given energy. */
    private static JSONObject win(JSONObject reply, int energy) throws Exception {
        JSONObject fixture = nextFixture(reply);
        boolean home = fixture.getInt("HID") == 258;
        return values().put("HID", fixture.getInt("HID")).put("AID", fixture.getInt("AID"))
                .put("HSc", home ? 2 : 0).put("ASc", home ? 0 : 2)
                .put("PlayerIDs", new JSONArray().put(1003)).put("Energy", new JSONArray().put(energy))
                .put("Apps", new JSONArray().put(1003)).put("Goals", new JSONArray().put(2001).put(2001));
    }

    private static long coins(JSONObject reply) throws Exception {
        return reply.getJSONObject("Prf").getJSONObject("Cur").getLong("Cr");
    }

    private static JSONObject player(JSONObject reply, int id) throws Exception {
        JSONArray squad = reply.getJSONObject("Prf").getJSONObject("DrT").getJSONArray("Pl");
        for (int index = 0; index < squad.length(); ++index)
            if (squad.getJSONObject(index).getInt("PID") == id) return squad.getJSONObject(index);
        return null;
    }

    @Test
    public void healthAnswersAndUnknownRoutesAndTypesAreRefused() throws Exception {
        assertEquals("DLS21-on-device-local-save", send("GET", "/health", null).getString("service"));
        send("GET", "/nope", null);
        assertEquals(404, status);
        refused(501, "SOMETHINGELSE", values());
    }

    @Test
    public void newUserAndSignInOfferTheCaptains() throws Exception {
        JSONObject reply = ok("NEWUSER", values());
        assertTrue(reply.getJSONObject("Extra").has("Time"));
        assertEquals(3, reply.getJSONObject("Prf").getJSONObject("TrM").getJSONArray("TmP").length());
        assertTrue(ok("SIGNIN", values()).getJSONObject("Sys").getBoolean("SLI"));
    }

    @Test
    public void careerInitTakesAListedCaptainOnce() throws Exception {
        ok("NEWUSER", values());
        refused(409, "CAREERINIT", values().put("PID", 1001).put("TID", 258));
        JSONObject reply = ok("CAREERINIT", values().put("PID", 2001).put("TID", 258));
        assertEquals(37500, player(reply, 2001).getInt("En"));
        JSONObject fixture = nextFixture(reply);
        assertTrue(fixture.getInt("HID") == 258 || fixture.getInt("AID") == 258);
        assertEquals(7, fixture.getInt("TID"));
        ok("CAREERINIT", values().put("PID", 2001).put("TID", 258));
        refused(409, "CAREERINIT", values().put("PID", 2002).put("TID", 258));
    }

    @Test
    public void endMatchUpdatesTableCoinsAndNextFixtureOnceForAReplay() throws Exception {
        JSONObject start = career();
        JSONObject fixture = nextFixture(start);
        refused(409, "CAREERENDMATCH", win(start, 30000).put("HID", 1).put("AID", 2));
        JSONObject result = win(start, 30000).put("ProfileState", "match-1");
        JSONObject reply = ok("CAREERENDMATCH", result);
        JSONObject extra = reply.getJSONObject("Extra");
        assertEquals(400, extra.getInt("CrD"));
        assertEquals(coins(start) + 400, coins(reply));
        JSONArray table = extra.getJSONArray("LeagueTableTeamIDs");
        for (int row = 0; row < table.length(); ++row)
            if (table.getInt(row) == 258) assertEquals(1, extra.getJSONArray("LeagueTableWin").getInt(row));
        assertEquals(30000, player(reply, 1003).getInt("En"));
        JSONObject stats = reply.getJSONObject("Prf").getJSONObject("PSt");
        assertEquals(1, stats.getJSONArray("GMS").getJSONObject(0).getInt("Win"));
        assertEquals(1, stats.getJSONObject("Lea").getInt("Win"));
        assertEquals(1, nextFixture(reply).getInt("Rou"));
        assertFalse(fixture.toString().equals(nextFixture(reply).toString()));
        JSONObject replay = ok("CAREERENDMATCH", win(start, 30000).put("ProfileState", "match-1"));
        assertEquals(extra.toString(), replay.getJSONObject("Extra").toString());
        assertEquals(coins(reply), coins(replay));
    }

    @Test
    public void aWholeSeasonEndsInPromotionToTheNextSeason() throws Exception {
        JSONObject reply = career();
        refused(409, "CAREERNEXTSEASON", values());
        int matches = 0;
        while (!reply.getJSONObject("Prf").getJSONObject("Car").getJSONObject("Sum").optBoolean("Ovr")) {
            reply = ok("CAREERENDMATCH", win(reply, 37500));
            ++matches;
        }
        assertTrue(matches >= 15);
        JSONObject next = ok("CAREERNEXTSEASON", values());
        assertEquals(1, next.getJSONObject("Extra").getInt("Promoted"));
        JSONObject fixture = nextFixture(next);
        assertEquals(6, fixture.getInt("TID"));
        assertEquals(0, fixture.getInt("Rou"));
        assertEquals(1, next.getJSONObject("Prf").getJSONObject("Car").getJSONObject("Mai").getInt("Sea"));
    }

    @Test
    public void buyAndSellCheckThePriceAndTheSquad() throws Exception {
        JSONObject start = career();
        JSONObject offer = start.getJSONObject("Prf").getJSONObject("TrM").getJSONArray("TmP").getJSONObject(0);
        int id = offer.getInt("PID");
        refused(409, "BUYPLAYER", values().put("PID", id).put("Cr", 1));
        JSONObject bought = ok("BUYPLAYER", values().put("PID", id).put("TID", offer.getInt("TID")));
        int price = bought.getJSONObject("Extra").getInt("PlayerCost");
        assertEquals(coins(start) - price, coins(bought));
        assertTrue(player(bought, id) != null);
        JSONObject sold = ok("SELLPLAYER", values().put("PID", id).put("type", 1).put("Lev", 0));
        assertEquals(null, player(sold, id));
        assertEquals(1, sold.getJSONObject("Prf").getJSONObject("Stf").getJSONArray("NTC").getInt(0));
    }

    @Test
    public void stadiumEditChargesSectionsAndFacilities() throws Exception {
        JSONObject start = career();
        refused(409, "STADIUMEDIT", values().put("SC0", 2).put("STCost", 100));
        JSONObject reply = ok("STADIUMEDIT", values().put("SC0", 1).put("STCost", 100)
                .put("FCIndex", 2).put("FCLevel", 0).put("FCCredits", 500).put("FCGems", 0));
        JSONObject stadium = reply.getJSONObject("Prf").getJSONObject("Sta");
        assertEquals(1, stadium.getJSONArray("ScM").getInt(0));
        assertEquals(1, stadium.getJSONArray("Fac").getInt(2));
        assertEquals(coins(start) - 600, coins(reply));
    }

    @Test
    public void scoutsFindCardsThatCanBeDiscardedAndAgentsSignForGems() throws Exception {
        career();
        JSONObject scouted = ok("USEAGENTSCOUT", values().put("Age", false).put("Lev", 1).put("Cr", 250).put("Gm", 0));
        assertEquals(2, scouted.getJSONObject("Prf").getJSONObject("ExM").getJSONArray("ExP").length());
        refused(409, "USEAGENTSCOUT", values().put("Age", false).put("Lev", 0).put("Cr", 100).put("Gm", 0));
        JSONObject discarded = ok("DISCARDSCOUT", values());
        assertEquals(0, discarded.getJSONObject("Prf").getJSONObject("ExM").getJSONArray("ExP").length());
        JSONObject agent = ok("USEAGENTSCOUT", values().put("Age", true).put("Lev", 2).put("Cr", 0).put("Gm", 150));
        int signed = agent.getJSONObject("Extra").getJSONArray("PlayerIDs").getInt(0);
        assertTrue(player(agent, signed) != null);
        assertEquals(350, agent.getJSONObject("Prf").getJSONObject("Cur").getInt("Gm"));
    }

    @Test
    public void coachingBoostsStopAtTheTurnLimitUntilTheNextMatch() throws Exception {
        JSONObject start = career();
        JSONObject boost = values().put("type", 1).put("Lev", 0).put("NP", 1).put("SBo", 2).put("Cr", 150).put("Gm", 0);
        JSONObject reply = ok("PERMANENTBOOST", new JSONObject(boost.toString()));
        assertEquals(1, reply.getJSONObject("Extra").getJSONArray("PlayerIDs").length());
        ok("PERMANENTBOOST", new JSONObject(boost.toString()));
        refused(409, "PERMANENTBOOST", new JSONObject(boost.toString()));
        ok("CAREERENDMATCH", win(start, 37500));
        ok("PERMANENTBOOST", new JSONObject(boost.toString()));
        assertEquals("CANTBOOST", ok("PERMANENTBOOST", values().put("type", 1).put("Lev", 0)
                .put("NP", 0).put("SBo", 2).put("Cr", 150).put("Gm", 0)).getString("TASK"));
    }

    @Test
    public void formBoostRaisesTheFormRatingAndLastsItsGames() throws Exception {
        career();
        JSONObject reply = ok("FORMBOOST", values().put("PID", 1003).put("Lev", 0).put("Cost", 100).put("Rat", 2).put("NGa", 3));
        JSONObject extra = reply.getJSONObject("Extra");
        assertEquals(extra.getInt("FormRatingBefore") + 2, extra.getInt("FormRatingAfter"));
        assertEquals(3, player(reply, 1003).getInt("FBG"));
        refused(409, "FORMBOOST", values().put("PID", 1003).put("Lev", 0).put("Cost", 99).put("Rat", 2).put("NGa", 3));
    }

    @Test
    public void physioRestoresEnergyForItsPrice() throws Exception {
        JSONObject played = ok("CAREERENDMATCH", win(career(), 10000));
        refused(409, "USEPHYSIO", values().put("Lev", 0).put("Bst", 20).put("Hea", false).put("Cr", 99).put("Gm", 0));
        JSONObject reply = ok("USEPHYSIO", values().put("Lev", 0).put("Bst", 20).put("Hea", false).put("Cr", 100).put("Gm", 0));
        assertEquals(17500, player(reply, 1003).getInt("En"));
        assertEquals(coins(played) - 100, coins(reply));
    }

    @Test
    public void seasonPassGoesPremiumSkipsATierAndPaysItsPrizes() throws Exception {
        career();
        ok("SEASONSTART", values().put("Cr", 0).put("Gm", 150));
        ok("SEASONPAYTHROUGHTIER", values().put("Cr", 0).put("Gm", 30));
        JSONObject prize = ok("SEASONCOLLECTPRIZE", values().put("PrU", true));
        assertEquals(500, prize.getJSONObject("Extra").getJSONObject("Reward").getInt("SeasonPassBux"));
        JSONObject pass = prize.getJSONObject("Prf").getJSONObject("SPa");
        assertTrue(pass.getBoolean("PrU"));
        assertEquals(1, pass.getInt("PrP"));
        assertEquals("SEASONPASS_TIERNOTCOMPLETE", ok("SEASONCOLLECTPRIZE", values().put("PrU", true)).getString("TASK"));
        assertEquals("SEASONPASS_STILLACTIVE", ok("SEASONCOLLECTBANK", values()).getString("TASK"));
        ok("SEASONEND", values());
    }

    @Test
    public void flushModsAppliesOfflineEventsOnceAndKeepsServerRecords() throws Exception {
        JSONObject start = career();
        JSONObject flush = values().put("ProfileState", "offline-1").put("SyncedMod", new JSONArray()
                .put(new JSONObject().put("SyncedMod", "HEALTEAM").put("Cr", 100))
                .put(new JSONObject().put("SyncedMod", "BUYKIT").put("Cr", 50))
                .put(new JSONObject().put("SyncedMod", "EXHIBMATCH").put("Cr", 0).put("Hom", false)
                        .put("HSc", 1).put("ASc", 3).put("PlayerIDs", new JSONArray().put(1004))
                        .put("Energy", new JSONArray().put(5000))))
                .put("Modifications", new JSONObject().put("Sys", new JSONObject().put("TSV", 3))
                        .put("Prf", new JSONObject().put("PSt", new JSONObject().put("GMS", new JSONArray()))));
        JSONObject reply = ok("FLUSHMODS", new JSONObject(flush.toString()));
        assertEquals(coins(start) - 150, coins(reply));
        assertEquals(3, reply.getJSONObject("Sys").getInt("TSV"));
        assertEquals(5000, player(reply, 1004).getInt("En"));
        JSONObject exhibition = reply.getJSONObject("Prf").getJSONObject("PSt").getJSONArray("GMS").getJSONObject(3);
        assertEquals(1, exhibition.getInt("Win"));
        assertEquals(3, exhibition.getInt("GoF"));
        JSONObject again = ok("FLUSHMODS", new JSONObject(flush.toString()));
        assertEquals(coins(reply), coins(again));
        assertEquals(1, again.getJSONObject("Prf").getJSONObject("PSt").getJSONArray("GMS").getJSONObject(3).getInt("Pla"));
    }

    @Test
    public void aFailedRequestLeavesNothingBehindAndTheProfileOutlivesARestart() throws Exception {
        JSONObject start = career();
        refused(501, "FLUSHMODS", values().put("SyncedMod", new JSONArray()
                .put(new JSONObject().put("SyncedMod", "HEALTEAM").put("Cr", 100))
                .put(new JSONObject().put("SyncedMod", "BUYGEMS"))));
        refused(409, "FLUSHMODS", values().put("SyncedMod", new JSONArray()
                .put(new JSONObject().put("SyncedMod", "HEALPLAYER").put("Cr", 10).put("PID", 9999))));
        refused(409, "FLUSHMODS", values().put("SyncedMod", new JSONArray()
                .put(new JSONObject().put("SyncedMod", "EXHIBMATCH").put("Hom", true).put("HSc", 100).put("ASc", 0))));
        refused(409, "CAREERENDMATCH", win(start, 37500).put("HSc", "2"));
        refused(409, "CAREERENDMATCH", win(start, 37501));
        stop();
        install();
        JSONObject after = ok("SIGNIN", values());
        assertEquals(coins(start), coins(after));
        assertEquals(nextFixture(start).toString(), nextFixture(after).toString());
    }

    @Test
    public void aCompressedPacketCarriesTheRequestInside() throws Exception {
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(deflated)) {
            out.write(new JSONObject().put("type", "SIGNIN").put("values", values()).toString()
                    .getBytes(StandardCharsets.UTF_8));
        }
        JSONObject reply = ok("b&z", values().put("b&z", Base64.encodeToString(deflated.toByteArray(), Base64.NO_WRAP)));
        assertTrue(reply.getJSONObject("Extra").has("Time"));
    }

    @Test
    public void theLeagueMeetsEveryClubOnceWithTheUserAlternatingHomeAndAway() throws Exception {
        JSONObject career = LocalLeague.fresh(0, 7, false);
        JSONObject league = career.getJSONObject("TIn").getJSONArray("Tou").getJSONObject(0);
        JSONArray fixtures = league.getJSONArray("Fix");
        assertEquals(15 * 16, fixtures.length());
        Set<String> pairs = new HashSet<>();
        for (int round = 0; round < 15; ++round) {
            Set<Integer> positions = new HashSet<>();
            for (int index = 0; index < 16; index += 2) {
                int home = fixtures.getInt(round * 16 + index), away = fixtures.getInt(round * 16 + index + 1);
                positions.add(home);
                positions.add(away);
                assertTrue(pairs.add(Math.min(home, away) + "-" + Math.max(home, away)));
            }
            assertEquals(16, positions.size());
            LocalLeague.advance(career, round);
            JSONObject fixture = career.getJSONObject("Mai").getJSONObject("NFx");
            assertEquals(258, fixture.getInt(round % 2 == 0 ? "HID" : "AID"));
            assertEquals(LocalGameServer.SLOTS[round], career.getJSONObject("Mai").getInt("Mat"));
        }
    }
}
