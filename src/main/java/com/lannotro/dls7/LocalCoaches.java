/*
 * Manages permanent coaching and temporary form boosts on the squad stored in a JSON save, using a
 * policy object for prices and limits and a catalog for per-player base data and rating weights.
 * The `initialize` method prepares players once at load by correcting legacy stat layouts, filling
 * defaults and adding any single rounding point. The `apply` and `applyForm` methods validate a
 * client quote against policy, mutate player stats, charge through `LocalEconomy` and store the
 * result under a transaction key, so a repeated key returns a copy of the first result. The
 * `advanceForms` method counts form boosts down.
 */
package com.lannotro.dls7;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

final class LocalCoaches {
    /**
     * Both arrays are indexed by the request's type 0..2; in `isEligible`, type 0 matches only
     * position group 0 players and types 1 and 2 only the others.
     */
    private static final String[] TYPES = {"CoachGoalkeeping", "CoachTechnical", "CoachFitness"};
    private static final String[] INVENTORIES = {"NGC", "NTC", "NFC"};
    private final JSONObject policy;
    private final JSONObject catalog;

    LocalCoaches(JSONObject policy, JSONObject catalog) { this.policy = policy; this.catalog = catalog; }
    /**
     * Returns the existing child or inserts an empty one, so later writes land inside the save.
     */
    private static JSONObject getOrCreateObject(JSONObject root,String name)throws Exception{JSONObject value=root.optJSONObject(name);if(value==null){value=new JSONObject();root.put(name,value);}return value;}
    private JSONObject playerBase(int id)throws Exception{return catalog.getJSONObject("players").getJSONObject(String.valueOf(id));}

    void initialize(JSONObject save) throws Exception {
        LocalMarket.migrateReference(save, catalog);
        JSONArray players=save.getJSONObject("Prf").getJSONObject("DrT").getJSONArray("Pl");
        boolean layoutUpgrade=!save.optBoolean("native_player_profile_layout_v1");int corrected=0;
        // Players without a catalog entry are skipped entirely. Legacy stats are replaced only on
        // the first run after the layout flag is absent and only when they equal the catalog's
        // `legacy_profile_stats` as JSON text. PGP is refreshed from the catalog every time, while
        // FBG and IRAd only get 0 when absent.
        for(int i=0;i<players.length();++i){JSONObject player=players.getJSONObject(i);JSONObject base=catalog.getJSONObject("players").optJSONObject(String.valueOf(player.getInt("PID")));if(base==null)continue;JSONArray legacy=base.optJSONArray("legacy_profile_stats");if(layoutUpgrade&&legacy!=null&&player.getJSONArray("PSt").toString().equals(legacy.toString())){player.put("PSt",new JSONArray(base.getJSONArray("native_attributes").toString()));++corrected;}player.put("PGP",base.getInt("position_group")).put("FBG",player.optInt("FBG",0)).put("IRAd",player.optInt("IRAd",0));
            // A missing or non-positive initial rating is seeded here because `ratingCeiling` is
            // derived from it.
            if(player.optInt("IRa")<=0)player.put("IRa",base.getInt("initial_rating"));
            // The snapshot is a text copy so the in-place update below cannot alter it; a repair
            // is recorded only when a point was actually added.
            JSONArray before=new JSONArray(player.getJSONArray("PSt").toString());if(applyRemainingPotential(player,trainableStats(player))>0)getOrCreateObject(save,"development_rounding_repairs").put(String.valueOf(player.getInt("PID")),new JSONObject().put("before",before).put("after",new JSONArray(player.getJSONArray("PSt").toString())).put("initial_rating",player.getInt("IRa")));}
        // Setting the flag last makes the legacy correction run at most once per save.
        if(layoutUpgrade)save.put("native_player_profile_layout_v1",true).put("native_player_profile_stats_corrected",corrected);}

    /**
     * Ratings are on a 0..10000 scale: the bias plus the ten weighted stats, integer-divided by
     * 10000 and clamped. With bias 0, every weight 1000 and every stat 500 this gives 5,000,000 /
     * 10000 = 500. Weight row 0 serves position group 0 and row 1 every other group.
     */
    int detailed(JSONArray stats, int positionGroup) throws Exception {
        JSONArray weights = catalog.getJSONArray("rating_weights").getJSONArray(positionGroup == 0 ? 0 : 1);
        long total = catalog.getLong("rating_bias");
        for (int i = 0; i < 10; ++i) total += (long)weights.getInt(i) * stats.getInt(i);
        return (int)Math.max(0L, Math.min(10000L, total / 10000L));
    }
    /**
     * For example IRa 7000 and `growth_limit` 1500 give a ceiling of 8500; the cap keeps it within
     * the rating scale.
     */
    private int ratingCeiling(JSONObject player) throws Exception { return Math.min(10000, player.getInt("IRa") + policy.getInt("growth_limit")); }
    /**
     * A fresh array is built on each call, so callers may keep or modify it.
     */
    private JSONArray trainableStats(JSONObject player) throws Exception { return playerBase(player.getInt("PID")).getInt("position_group") == 0 ? new JSONArray("[8,9]") : new JSONArray("[0,1,2,3,4,5,6,7]"); }
    // When the rating is below the ceiling but no trainable stat can gain a point without passing it,
    // adds one point to the preferred stat that overshoots the least.
    private int applyRemainingPotential(JSONObject player,JSONArray preferredStats)throws Exception{int positionGroup=playerBase(player.getInt("PID")).getInt("position_group"),ceiling=ratingCeiling(player);JSONArray stats=player.getJSONArray("PSt");if(detailed(stats,positionGroup)>=ceiling)return 0;
        // Each probe adds one point and restores it; if any single trainable point still fits
        // under the ceiling, no overshoot is granted. Stats at 1000 are skipped.
        JSONArray trainable=trainableStats(player);for(int i=0;i<trainable.length();++i){int stat=trainable.getInt(i),value=stats.getInt(stat);if(value>=1000)continue;stats.put(stat,value+1);int rating=detailed(stats,positionGroup);stats.put(stat,value);if(rating<=ceiling)return 0;}
        // Strict comparison keeps the earliest stat among equal results.
        int best=-1,bestRating=Integer.MAX_VALUE;for(int i=0;i<preferredStats.length();++i){int stat=preferredStats.getInt(i),value=stats.getInt(stat);if(value>=1000)continue;stats.put(stat,value+1);int rating=detailed(stats,positionGroup);stats.put(stat,value);if(rating<bestRating){bestRating=rating;best=stat;}}
        // Returns the number of points added (0 or 1), which callers add to their gain totals.
        if(best<0)return 0;stats.put(best,stats.getInt(best)+1);return 1;}

    /**
     * Requires a ten-stat array, a rating below the ceiling and at least one listed stat still
     * under 1000.
     */
    private boolean isEligible(JSONObject player,int type,JSONArray stats)throws Exception{int positionGroup=playerBase(player.getInt("PID")).getInt("position_group");if((type==0)!=(positionGroup==0))return false;JSONArray attributes=player.getJSONArray("PSt");if(attributes.length()!=10||detailed(attributes,positionGroup)>=ratingCeiling(player))return false;for(int i=0;i<stats.length();++i)if(attributes.getInt(stats.getInt(i))<1000)return true;return false;}
    /**
     * Negative form values count as zero, an absent FSt means no bonus, and each stat is capped at
     * 1000.
     */
    private JSONArray effectiveStats(JSONObject player)throws Exception{JSONArray base=player.getJSONArray("PSt"),form=player.optJSONArray("FSt"),effective=new JSONArray();for(int i=0;i<10;++i)effective.put(Math.min(1000,base.getInt(i)+(form==null?0:Math.max(0,form.optInt(i)))));return effective;}
    // The form bonus is the smallest flat stat increase (found by binary search) that reaches the target rating.
    JSONObject applyForm(JSONObject save,JSONObject request,String baseKey)throws Exception{JSONObject transactions=save.optJSONObject("form_transactions");if(transactions!=null&&transactions.has(baseKey))return new JSONObject(transactions.getJSONObject(baseKey).toString());JSONObject formPolicy=policy.getJSONObject("form"),profile=save.getJSONObject("Prf");int level=request.getInt("Lev");if(level<0||level>2)throw new IllegalArgumentException("Invalid form boost level");int cost=formPolicy.getJSONArray("Cost").getInt(level),ratingBoost=formPolicy.getJSONArray("RatingBoost").getInt(level);JSONArray facilities=getOrCreateObject(profile,"Sta").optJSONArray("Fac");int facilityLevel=facilities==null?0:Math.max(0,Math.min(5,facilities.optInt(0))),games=policy.getJSONArray("form_duration").getInt(facilityLevel);JSONObject staff=profile.optJSONObject("Stf");JSONArray form=staff==null?null:staff.optJSONArray("NFB");boolean inventory=form!=null&&form.optInt(level)>0,quoted=request.has("Cost"),currencyQuoted=request.has("Cr")||request.has("Gm");if(quoted&&request.getInt("Cost")!=cost&&(!inventory||request.getInt("Cost")!=0)||currencyQuoted&&((request.optInt("Cr")!=Math.max(0,cost)||request.optInt("Gm")!=Math.max(0,-cost))&&(!inventory||request.optInt("Cr")!=0||request.optInt("Gm")!=0))||!quoted&&!currencyQuoted||request.getInt("Rat")!=ratingBoost||request.getInt("NGa")!=games)throw new IllegalArgumentException("Form boost quote changed");int turnLimit=formPolicy.getInt("MaxPerTurn");if(turnLimit>=0&&getOrCreateObject(profile,"PT").optInt("NFB")>=turnLimit)throw new IllegalArgumentException("Form boost limit reached");int playerId=request.getInt("PID");JSONArray squad=profile.getJSONObject("DrT").getJSONArray("Pl");JSONObject player=null;for(int i=0;i<squad.length();++i)if(squad.getJSONObject(i).getInt("PID")==playerId)player=squad.getJSONObject(i);if(player==null)throw new IllegalArgumentException("Form boost player is not in the squad");int positionGroup=playerBase(playerId).getInt("position_group");JSONArray effective=effectiveStats(player),base=player.getJSONArray("PSt");int current=detailed(effective,positionGroup)/100,target=current+ratingBoost;if(target>100)throw new IllegalArgumentException("Form boost exceeds maximum rating");int low=0,high=1000;while(low<high){int mid=(low+high)/2;JSONArray candidate=new JSONArray();for(int i=0;i<10;++i)candidate.put(Math.min(1000,effective.getInt(i)+mid));if(detailed(candidate,positionGroup)>=target*100)high=mid;else low=mid+1;}JSONArray bonus=new JSONArray();for(int i=0;i<10;++i)bonus.put(Math.min(1000,effective.getInt(i)+low)-base.getInt(i));int credit=inventory?0:cost;if(inventory)form.put(level,form.getInt(level)-1);else if(credit<0)LocalEconomy.gems(save,"form-"+baseKey,credit,"form_boost");else LocalEconomy.credit(save,"form-"+baseKey,-credit,"form_boost");player.put("FSt",bonus).put("FBG",games);getOrCreateObject(profile,"PT").put("NFB",getOrCreateObject(profile,"PT").optInt("NFB")+1);JSONObject result=new JSONObject().put("NumPlayers",1).put("PlayerIDs",new JSONArray().put(playerId)).put("Breakthrough",false).put("CrD",-Math.max(0,credit)).put("GmD",Math.min(0,credit)).put("FromInventory",inventory).put("FormRatingBefore",current).put("FormRatingAfter",detailed(effectiveStats(player),positionGroup)/100).put("FormGames",games);getOrCreateObject(save,"form_transactions").put(baseKey,result);return result;}
    /**
     * Only players with games left are decremented; the boost that goes from 1 to 0 has its form
     * stats replaced by ten zeros.
     */
    void advanceForms(JSONObject save)throws Exception{JSONArray squad=save.getJSONObject("Prf").getJSONObject("DrT").getJSONArray("Pl");for(int i=0;i<squad.length();++i){JSONObject player=squad.getJSONObject(i);int games=player.optInt("FBG");if(games<=0)continue;player.put("FBG",games-1);if(games==1){JSONArray zero=new JSONArray();for(int j=0;j<10;++j)zero.put(0);player.put("FSt",zero);}}}
    /**
     * NP must be 1..NumPlayers, and SBo must equal the configured StatBoost.
     */
    JSONObject apply(JSONObject save,JSONObject request,String baseKey)throws Exception{JSONObject transactions=save.optJSONObject("coaching_transactions");if(transactions!=null&&transactions.has(baseKey))return new JSONObject(transactions.getJSONObject(baseKey).toString());int type=request.getInt("type"),level=request.getInt("Lev");if(type<0||type>2||level<0||level>2)throw new IllegalArgumentException("Invalid coach category");JSONObject configuration=policy.getJSONObject("permanent").getJSONArray(TYPES[type]).getJSONObject(level);int requestedPlayers=request.getInt("NP"),boost=configuration.getInt("StatBoost");if(requestedPlayers<0||requestedPlayers>configuration.getInt("NumPlayers")||request.getInt("SBo")!=boost)throw new IllegalArgumentException("Coach parameters changed");if(requestedPlayers==0)throw new IllegalArgumentException("CANTBOOST");
        // Inventory is used only when the quote is zero coins and zero gems and the level has
        // stock. Cost is discounted by a percentage chosen by facility level 0..5 with integer
        // division, e.g. 1000 at 20% gives 800; a negative cost is paid in gems.
        JSONObject profile=save.getJSONObject("Prf"),staff=getOrCreateObject(profile,"Stf");JSONArray inventories=staff.optJSONArray(INVENTORIES[type]);if(inventories==null)inventories=new JSONArray().put(0).put(0).put(0);int requestedCr=request.optInt("Cr"),requestedGm=request.optInt("Gm");boolean inventory=requestedCr==0&&requestedGm==0&&inventories.optInt(level)>0;JSONArray facilities=getOrCreateObject(profile,"Sta").optJSONArray("Fac");int facilityLevel=facilities==null?0:Math.max(0,Math.min(5,facilities.optInt(0))),discount=policy.getJSONArray("training_discount").getInt(facilityLevel),cost=configuration.getInt("Cost")*(100-discount)/100;if(!inventory&&(requestedCr!=Math.max(0,cost)||requestedGm!=Math.max(0,-cost)))throw new IllegalArgumentException("Coach quote changed");
        // A negative turn limit disables the limit. Balances are checked only for paid requests,
        // before any stat changes.
        int turnLimit=policy.getJSONObject("permanent").getInt("MaxPerTurn");if(turnLimit>=0&&getOrCreateObject(profile,"PT").optInt("NCS")>=turnLimit)throw new IllegalArgumentException("Coach limit reached for this turn");if(!inventory&&(requestedCr>getOrCreateObject(profile,"Cur").optLong("Cr")||requestedGm>getOrCreateObject(profile,"Cur").optLong("Gm")))throw new IllegalArgumentException("Insufficient balance for coach");JSONArray squad=profile.getJSONObject("DrT").getJSONArray("Pl"),stats=configuration.getJSONArray("Stats");ArrayList<JSONObject> players=new ArrayList<>();for(int i=0;i<squad.length();++i)if(isEligible(squad.getJSONObject(i),type,stats))players.add(squad.getJSONObject(i));if(players.isEmpty())throw new IllegalArgumentException("CANTBOOST");
        // Deterministic per transaction key, so a retried request picks the same players and stats.
        long seed=(long)baseKey.hashCode()<<32^save.optLong("local_training_seed",293338296880L);Random random=new Random(seed);Collections.shuffle(players,random);boolean breakthrough=random.nextInt(100)<configuration.getInt("BreakthroughChance");JSONArray affected=new JSONArray(),changes=new JSONArray();int rawBoost=boost*10*(breakthrough?2:1);for(int index=0;index<Math.min(requestedPlayers,players.size());++index){JSONObject player=players.get(index);int id=player.getInt("PID"),positionGroup=playerBase(id).getInt("position_group");JSONArray attributes=player.getJSONArray("PSt");ArrayList<Integer> preferred=new ArrayList<>();for(int i=0;i<stats.length();++i)if(attributes.getInt(stats.getInt(i))<1000)preferred.add(stats.getInt(i));Collections.shuffle(preferred,random);JSONArray before=new JSONArray(attributes.toString());int changed=0,gain=0;for(int stat:preferred){if(changed>=configuration.getInt("RandomSelectionCount"))break;int value=attributes.getInt(stat);int statGain=Math.min(rawBoost,1000-value);while(statGain>0){attributes.put(stat,value+statGain);if(detailed(attributes,positionGroup)<=ratingCeiling(player))break;--statGain;}attributes.put(stat,value+statGain);if(statGain>0){++changed;gain+=statGain;}if(detailed(attributes,positionGroup)>=ratingCeiling(player))break;}gain+=applyRemainingPotential(player,stats);if(gain>0){affected.put(id);changes.put(new JSONObject().put("PID",id).put("before",before).put("after",new JSONArray(attributes.toString())).put("raw_stat_gain",gain));}}if(affected.length()==0)throw new IllegalArgumentException("CANTBOOST");
        // The inventory array is written back because it may be a newly built default. Its
        // zero-gem ledger entry keeps one ledger record per coach transaction.
        if(inventory){inventories.put(level,inventories.getInt(level)-1);staff.put(INVENTORIES[type],inventories);LocalEconomy.gems(save,"coach-"+baseKey,0,"coach_inventory");}else if(cost<0)LocalEconomy.gems(save,"coach-"+baseKey,cost,"coach_gems");else LocalEconomy.credit(save,"coach-"+baseKey,-cost,"coach_coins");getOrCreateObject(profile,"PT").put("NCS",getOrCreateObject(profile,"PT").optInt("NCS")+1);JSONObject result=new JSONObject().put("NumPlayers",affected.length()).put("PlayerIDs",affected).put("Breakthrough",breakthrough).put("CrD",inventory?0:-requestedCr).put("GmD",inventory?0:-requestedGm).put("CoachType",type).put("CoachLevel",level).put("Changes",changes);getOrCreateObject(save,"coaching_transactions").put(baseKey,result);return result;}
}
