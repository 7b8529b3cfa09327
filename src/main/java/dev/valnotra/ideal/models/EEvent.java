/*
 * Plain data holder for one match, with public fields and no methods or validation. It keeps int
 * ids for the event, league and teams, and names and logo strings. It also has int scores, status
 * fields and a set of per-outcome values kept as strings.
 */
package dev.valnotra.ideal.models;

public class EEvent {
    public int idEvent;
    public int idLeague;
    public int idHomeTeam;
    public int idAwayTeam;
    public String strLeague;
    public String strHomeTeam;
    public String strAwayTeam;
    public String logoLeague;
    public String logoCountry;
    public String logoHomeTeam;
    public String logoAwayTeam;
    public String eventDateTime;
    public int    intHomeScore;
    public int    intAwayScore;
    public String statusShort;
    public String elapsedTime;
    public int status;
    /**
     * These per-outcome fields are strings, so parsing them is left to whoever reads them.
     */
    public String HW_score;
    public String HD_score;
    public String HA_score;
    public String AW_score;
    public String AD_score;
    public String DW_score;
    public String O25_score;
    public String U25_score;
    public String NG_score;
    public String GL_score;
    public String EVEN_score;
    public String ODD_score;




}
