/*
 * Plain holder for one bet as a whole: id, amount, integer outcome, date string and its list of
 * events. Each is read and written through a getter and setter with no checks.
 */
package dev.valnotra.ideal.models;

import java.util.ArrayList;

/**
 * One submitted slip as BetLoader reads it: its picks are Events carrying the pick, its odd and
 * its outcome.
 */
public class Bet {
    private String id;
    private double amount;
    private int outcome;
    private String date;
    /**
     * Held by reference: getEventList returns this same list and setEventList stores the one it is
     * given, so changes made through either are shared.
     */
    private ArrayList<Event> eventList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public int getOutcome() {
        return outcome;
    }

    public void setOutcome(int outcome) {
        this.outcome = outcome;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<Event> getEventList() {
        return eventList;
    }

    public void setEventList(ArrayList<Event> eventList) {
        this.eventList = eventList;
    }
}
