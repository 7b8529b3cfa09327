/*
 * Keeps one shared collection of selected events, each keyed by an ID and reached through
 * getInstance, and turns it to and from a flat JSON-like string. addBet and removeBet edit the
 * map. getJsonBet writes each entry's getBet value into the string, json2Map parses such a string
 * back into plain strings, and newBet starts over with an empty map.
 */
package dev.valnotra.ideal;

import dev.valnotra.ideal.models.Event;

import java.util.HashMap;
import java.util.Map;

public class BetCreator {

    private static BetCreator instance;
    private String betJSON;
    /**
     * newBet replaces this map rather than clearing it, so a map obtained earlier from getBetMap
     * keeps its old entries.
     */
    private Map<String, Event> betMap = new HashMap<String, Event>();

    public static BetCreator getInstance() {
        if (instance == null)
            instance = new BetCreator();
        return instance;
    }

    private BetCreator() {
    }

    public void addBet(String uniqueID, Event bet) {
        betMap.put(uniqueID, bet);
    }

    public void removeBet(String uniqueID) {
        betMap.remove(uniqueID);
    }

    /**
     * Returns an empty string rather than null for an unknown ID.
     */
    public String getBet(String uniqueID) {
        if (betMap.containsKey(uniqueID))
            return betMap.get(uniqueID).getBet();
        return "";
    }

    public void newBet() {
        betMap = new HashMap<String, Event>();
    }

    public Map<String, Event> getBetMap() {
        return betMap;
    }

    public int getBetCounter() {
        return betMap.size();
    }

    /**
     * Builds {"id":"value",...} by joining strings and then strips the trailing comma. For
     * example, one entry a whose bet is 1 gives {"a":"1"}, and an empty map gives {}. Entries come
     * out in HashMap iteration order.
     */
    public String getJsonBet() {
        String jsonBet = "{";
        for (String key : betMap.keySet()) {
            jsonBet += "\"" + key + "\":\"" + betMap.get(key).getBet() + "\"" + ",";
        }
        jsonBet = jsonBet.replaceAll(",$", "") + "}";
        return jsonBet;
    }

    /**
     * Drops the braces and all quotes, splits on commas, then splits each piece on colons, so
     * {"a":"1"} becomes a mapped to 1. Pieces with no colon are skipped, including the single
     * piece that an empty string produces.
     */
    public Map<String, String> json2Map(String jsonBet) {
        Map<String, String> result = new HashMap<>();
        String[] splitted = jsonBet.replace("{", "").replace("}", "").replaceAll("\"", "").split(",");
        for (String s : splitted) {
            String[] splittedKey = s.split(":");
            if (splittedKey.length > 1)
                result.put(splittedKey[0], splittedKey[1]);
        }
        return result;
    }
}
