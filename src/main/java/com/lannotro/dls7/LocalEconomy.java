/*
 * Keeps coin (Cr) and gem (Gm) balances in the save's Prf.Cur, with a ledger keyed by transaction
 * id so each change applies at most once. The `initialize` method seeds starting balances through
 * that ledger. The `matchReward` method prices a match result, and `profilePatch` builds a copy of
 * a profile without currency and counter fields.
 */
package com.lannotro.dls7;

import java.util.Iterator;

import org.json.JSONObject;

final class LocalEconomy {
    /**
     * The cap is enforced for gems as well as coins.
     */
    private static final long MAX_COINS = 2_000_000_000L;
    private static JSONObject getOrCreateObject(JSONObject root,String name)throws Exception{JSONObject value=root.optJSONObject(name);if(value==null){value=new JSONObject();root.put(name,value);}return value;}

    static void initialize(JSONObject save, JSONObject configuration) throws Exception {
        JSONObject economy = getOrCreateObject(save, "economy");
        // The ledger key carries the version, so raising the configured version grants starting
        // coins again, once per version.
        if (economy.optInt("version") < configuration.getInt("version")) {
            credit(save, "starter-v" + configuration.getInt("version"), configuration.getInt("starting_coins"), "test_starting_balance");
            economy.put("version", configuration.getInt("version"));
        }
        // The fixed key means starting gems are granted at most once, whatever value later
        // configurations hold.
        if (configuration.has("starting_gems")) gems(save, "test-gems-v1", configuration.getInt("starting_gems"), "test_starting_gems");
    }

    static long balance(JSONObject save) throws Exception { return getOrCreateObject(getOrCreateObject(save, "Prf"), "Cur").optLong("Cr"); }
    static boolean credit(JSONObject save, String transactionId, long amount, String reason) throws Exception { return change(save, transactionId, amount, reason, "Cr"); }
    static boolean gems(JSONObject save, String transactionId, long amount, String reason) throws Exception { return change(save, transactionId, amount, reason, "Gm"); }

    /**
     * A repeated id returns false without touching balances. A negative starting balance, a
     * negative result or one above the cap throws before anything is written. CrE sums coin gains
     * only, and CrS or GmS sum spending.
     */
    private static boolean change(JSONObject save, String transactionId, long delta, String reason, String currency) throws Exception {
        JSONObject ledger = getOrCreateObject(getOrCreateObject(save, "economy"), "ledger");
        if (ledger.has(transactionId)) return false;
        JSONObject profile = getOrCreateObject(save, "Prf"), currencies = getOrCreateObject(profile, "Cur");
        long before = currencies.optLong(currency), after = before + delta;
        if (before < 0 || after < 0 || after > MAX_COINS) throw new IllegalArgumentException("Invalid local coin balance");
        currencies.put(currency, after);
        if (delta > 0 && currency.equals("Cr")) currencies.put("CrE", currencies.optLong("CrE") + delta);
        if (delta < 0) {
            String spentKey=currency.equals("Cr")?"CrS":"GmS";
            currencies.put(spentKey,currencies.optLong(spentKey)-delta);
        }
        ledger.put(transactionId, new JSONObject().put("currency",currency).put("delta", delta).put("balance_before", before).put("balance_after", after).put("reason", reason).put("time_ms", System.currentTimeMillis()));
        return true;
    }

    /**
     * A non-zero Fft returns the forfeit amount alone. When HID is 258 the home score counts as
     * goals scored, otherwise the away score. Example with win 100, goal 10, goal_cap 3,
     * clean_sheet 20 and a 4–0 result: 100 + 3 × 10 + 20 = 150.
     */
    static int matchReward(JSONObject match,JSONObject policy)throws Exception{if(match.optInt("Fft")!=0)return policy.getInt("forfeit");int goals=match.getInt(match.getInt("HID")==258?"HSc":"ASc"),conceded=match.getInt(match.getInt("HID")==258?"ASc":"HSc");return policy.getInt(goals>conceded?"win":goals==conceded?"draw":"loss")+Math.min(goals,policy.getInt("goal_cap"))*policy.getInt("goal")+(conceded==0?policy.getInt("clean_sheet"):0);}
    /**
     * The top-level keys are copied except Cur, TrM and ExM. Stf and PT are copied before their
     * counters are removed, so the profile itself is not modified.
     */
    static JSONObject profilePatch(JSONObject profile) throws Exception {JSONObject result=new JSONObject();Iterator<String>keys=profile.keys();while(keys.hasNext()){String key=keys.next();if(key.equals("Cur")||key.equals("TrM")||key.equals("ExM"))continue;Object value=profile.get(key);if(key.equals("Stf")||key.equals("PT")){if(value instanceof JSONObject){JSONObject copy=new JSONObject(value.toString());copy.remove("NSc");if(key.equals("Stf")){copy.remove("NAg");copy.remove("NGC");copy.remove("NTC");copy.remove("NFC");}copy.remove(key.equals("Stf")?"NPh":"NCS");copy.remove("NFB");value=copy;}}result.put(key,value);}return result;}
}
