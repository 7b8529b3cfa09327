/*
 * Serializable bean for one match and, optionally, a chosen bet on it, with every value stored as
 * a String. Most accessors are plain get/set. The two team-score setters read status, so setStatus
 * must run before them. getScore maps the bet code to the matching per-outcome string and parses
 * it as a float, giving 1.0 for codes it does not list.
 */
package dev.valnotra.ideal.models;

import java.io.Serializable;

/**
 * Every field is a String, so default serialization covers the whole object.
 */
public class Event implements Serializable {
    private String id;
    private String league;
    private String country_logo;
    private String home_team;
    private String away_team;
    /**
     * Home and away scores; their setters store "-" instead of the given value unless status
     * contains the character 1.
     */
    private String home_team_score;
    private String away_team_score;
    /**
     * The hw, dw and aw values are read by getScore for bet codes 1, X and 2.
     */
    private String hw_score;
    private String dw_score;
    private String aw_score;
    /**
     * The gl and ng values serve bet codes GL and NG in getScore.
     */
    private String gl_score;
    private String ng_score;
    /**
     * The hd and ad values serve bet codes 1X and X2 in getScore.
     */
    private String hd_score;
    private String ad_score;
    private String date;
    private String elapsedTime;
    private String league_id;
    private String home_team_id;
    private String away_team_id;

    private String home_team_logo;
    private String away_team_logo;
    /**
     * Both team-score setters test this with contains("1"), so it must be non-null before either
     * is called.
     */
    private String status;
    private String statusShort;
    /**
     * The o25 and u25 values serve bet codes O25 and U25 in getScore.
     */
    private String o25_score;
    private String u25_score;

    public String getBet() {
        return bet;
    }

    public void setBet(String bet) {
        this.bet = bet;
    }

    /**
     * Read by getScore for bet code 12.
     */
    private String ha_score;
    /**
     * Bet code switched on by getScore; it must be non-null there, since a switch on a null String
     * throws.
     */
    private String bet;
    private String bet_odd;

    public String getEvent_outcome() {
        return event_outcome;
    }

    public void setEvent_outcome(String event_outcome) {
        this.event_outcome = event_outcome;
    }

    private String event_outcome;

    /**
     * Leaves every field null, including status and bet, which the score setters and getScore
     * depend on.
     */
    public Event(){};
    public String getBet_odd() {
        return bet_odd;
    }

    public void setBet_odd(String bet_odd) {
        this.bet_odd = bet_odd;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLeague() {
        return league;
    }

    public void setLeague(String league) {
        this.league = league;
    }

    public String getCountry_logo() {
        return country_logo;
    }

    public void setCountry_logo(String country_logo) {
        this.country_logo = country_logo;
    }

    public String getHome_team() {
        return home_team;
    }

    public void setHome_team(String home_team) {
        this.home_team = home_team;
    }

    public String getAway_team() {
        return away_team;
    }

    public void setAway_team(String away_team) {
        this.away_team = away_team;
    }

    public String getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(String elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public String getHome_team_score() {
        return home_team_score;
    }

    /**
     * Keeps the given score only when status contains "1" anywhere, so status "1" or "10" keeps
     * "2", while "0" stores "-". A null status makes this call throw.
     */
    public void setHome_team_score(String home_team_score) {
        if(getStatus().contains("1"))
            this.home_team_score = home_team_score;
        else
            this.home_team_score = "-";
    }

    public String getAway_team_score()  {
        return away_team_score;
    }

    /**
     * Same rule as the home score: the value is kept only if status contains "1", otherwise "-" is
     * stored.
     */
    public void setAway_team_score(String away_team_score) {
        if(getStatus().contains("1"))
            this.away_team_score = away_team_score;
        else
            this.away_team_score = "-";
    }

    public String getHw_score() {
        return hw_score;
    }

    public void setHw_score(String hw_score) {
        this.hw_score = hw_score;
    }

    public String getDw_score() {
        return dw_score;
    }

    public void setDw_score(String dw_score) {
        this.dw_score = dw_score;
    }

    public String getAw_score() {
        return aw_score;
    }

    public void setAw_score(String aw_score) {
        this.aw_score = aw_score;
    }

    public String getGl_score() {
        return gl_score;
    }

    public void setGl_score(String gl_score) {
        this.gl_score = gl_score;
    }

    public String getNg_score() {
        return ng_score;
    }

    public void setNg_score(String ng_score) {
        this.ng_score = ng_score;
    }

    public String getHd_score() {
        return hd_score;
    }

    public void setHd_score(String hd_score) {
        this.hd_score = hd_score;
    }

    public String getAd_score() {
        return ad_score;
    }

    public void setAd_score(String ad_score) {
        this.ad_score = ad_score;
    }

    public String getHa_score() {
        return ha_score;
    }

    public void setHa_score(String ha_score) {
        this.ha_score = ha_score;
    }

    public String getO25_score() {
        return o25_score;
    }

    public void setO25_score(String o25_score) {
        this.o25_score = o25_score;
    }

    public String getU25_score() {
        return u25_score;
    }

    public void setU25_score(String u25_score) {
        this.u25_score = u25_score;
    }




    // getters & setters


    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLeague_id() {
        return league_id;
    }

    public void setLeague_id(String league_id) {
        this.league_id = league_id;
    }

    public String getHome_team_id() {
        return home_team_id;
    }

    public void setHome_team_id(String home_team_id) {
        this.home_team_id = home_team_id;
    }

    public String getAway_team_id() {
        return away_team_id;
    }

    public void setAway_team_id(String away_team_id) {
        this.away_team_id = away_team_id;
    }

    public String getHome_team_logo() {
        return home_team_logo;
    }

    public void setHome_team_logo(String home_team_logo) {
        this.home_team_logo = home_team_logo;
    }

    public String getAway_team_logo() {
        return away_team_logo;
    }

    public void setAway_team_logo(String away_team_logo) {
        this.away_team_logo = away_team_logo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusShort() {
        return statusShort;
    }

    public void setStatusShort(String statusShort) {
        this.statusShort = statusShort;
    }

    /**
     * Picks the per-outcome string named by bet and parses it with Float.parseFloat, so that field
     * must hold a number. For example, bet "1X" with hd_score "1.45" returns 1.45f. A null field
     * or non-numeric text makes parsing throw.
     */
    public float getScore(){

        switch (this.bet){
            case "1": return Float.parseFloat(getHw_score());
            case "X": return Float.parseFloat(getDw_score());
            case "2": return Float.parseFloat(getAw_score());
            case "1X": return Float.parseFloat(getHd_score());
            case "12": return Float.parseFloat(getHa_score());
            case "X2": return Float.parseFloat(getAd_score());
            case "GL": return Float.parseFloat(getGl_score());
            case "NG": return Float.parseFloat(getNg_score());
            case "U25": return Float.parseFloat(getU25_score());
            case "O25": return Float.parseFloat(getO25_score());
        }
        // Matching is case-sensitive, so any code not listed, such as "x" or "O35", returns 1.0
        // instead of throwing.
        return 1.0f;
    }
}
