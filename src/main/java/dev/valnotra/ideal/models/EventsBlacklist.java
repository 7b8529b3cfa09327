/*
 * Singleton holding a list of event id strings and a daily bet counter. add appends ids with no
 * duplicate check.
 */
package dev.valnotra.ideal.models;

import java.util.ArrayList;

public class EventsBlacklist {

    private static EventsBlacklist instance;
    private ArrayList<String> blacklisted = new ArrayList<String>();
    private int dailyBetCounter;

    public static EventsBlacklist getInstance() {
        if (instance == null) {
            instance = new EventsBlacklist();
        }
        return instance;
    }

    public void add(String eventId) {
        blacklisted.add(eventId);
    }

    public ArrayList<String> getBlacklisted() {
        return blacklisted;
    }

    public int getDailyBetCounter(){
        return dailyBetCounter;
    }

    public void setDailyBetCounter(int counter){
        this.dailyBetCounter = counter;
    }

    /**
     * Assigns a new list rather than emptying the old one, so a list obtained earlier from
     * getBlacklisted keeps its old contents; the counter returns to 0.
     */
    public void clear(){
        blacklisted =  new ArrayList<String>();
        dailyBetCounter = 0;
    }
}
