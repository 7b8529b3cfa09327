/*
 * Process-wide singleton for the current user's profile, with every value stored as a String
 * except an int error code. getInstance creates it on first call and then returns that same
 * object, so all callers share and change one profile. Accessors do no conversion or validation,
 * so values that look numeric, such as balance or counters, must be parsed by whoever reads them.
 */
package dev.valnotra.ideal.models;

public class UserProfile {

    /**
     * The first call finds instance null and stores a new profile whose Strings are null and whose
     * errorCode is 0; later calls return it unchanged.
     */
    public static UserProfile getInstance() {

        if (instance == null)
            instance = new UserProfile();

        return instance;
    }

    private static UserProfile instance;

    /**
     * Null until setBalance runs, so readers that parse it must handle null first.
     */
    private String balance;
    private String username;
    private String nickname;
    private String device_id;
    private String email;
    /**
     * These email and push flags are strings rather than booleans, so callers compare text.
     */
    private String email_enabled;
    private String push_enabled;
    /**
     * Incrementing this counter means parsing it, adding, and writing the result back through the
     * setter.
     */
    private String invitation_counter;
    private String invited_by;
    /**
     * Rank and weekly score are text too; sorting or arithmetic on them needs parsing first.
     */
    private String rank;
    private String weeklyscore;
    /**
     * Won, total and lost counts are set independently; nothing here keeps won plus lost equal to
     * total.
     */
    private String bet_won;
    private String bet_tot;
    private String bet_lost;
    /**
     * The weekly counts follow the same rule and are not derived from the all-time counts.
     */
    private String bet_weekly_won;
    private String bet_weekly_lost;
    private String bet_weekly_tot;
    /**
     * Best-bet values are plain text with no link to the counters.
     */
    private String best_bet_ever;
    private String best_bet_weekly;
    private String country;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getBest_bet_ever() {
        return best_bet_ever;
    }

    public void setBest_bet_ever(String best_bet_ever) {
        this.best_bet_ever = best_bet_ever;
    }

    public String getBest_bet_weekly() {
        return best_bet_weekly;
    }

    public void setBest_bet_weekly(String best_bet_weekly) {
        this.best_bet_weekly = best_bet_weekly;
    }

    /**
     * The only int field; it stays 0 until setErrorCode runs, and its meaning is set by callers.
     */
    private int errorCode;

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail_enabled() {
        return email_enabled;
    }

    public void setEmail_enabled(String email_enabled) {
        this.email_enabled = email_enabled;
    }

    public String getPush_enabled() {
        return push_enabled;
    }

    public void setPush_enabled(String push_enabled) {
        this.push_enabled = push_enabled;
    }

    public String getInvitation_counter() {
        return invitation_counter;
    }

    public void setInvitation_counter(String invitation_counter) {
        this.invitation_counter = invitation_counter;
    }

    public String getInvited_by() {
        return invited_by;
    }

    public void setInvited_by(String invited_by) {
        this.invited_by = invited_by;
    }

    public String getWeeklyscore() {
        return weeklyscore;
    }

    public void setWeeklyscore(String weeklyscore) {
        this.weeklyscore = weeklyscore;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getBet_won() {
        return bet_won;
    }

    public void setBet_won(String bet_won) {
        this.bet_won = bet_won;
    }

    public String getBet_tot() {
        return bet_tot;
    }

    public void setBet_tot(String bet_tot) {
        this.bet_tot = bet_tot;
    }

    public String getBet_lost() {
        return bet_lost;
    }

    public void setBet_lost(String bet_lost) {
        this.bet_lost = bet_lost;
    }

    public String getBet_weekly_won() {
        return bet_weekly_won;
    }

    public void setBet_weekly_won(String bet_weekly_won) {
        this.bet_weekly_won = bet_weekly_won;
    }

    public String getBet_weekly_lost() {
        return bet_weekly_lost;
    }

    public void setBet_weekly_lost(String bet_weekly_lost) {
        this.bet_weekly_lost = bet_weekly_lost;
    }

    public String getBet_weekly_tot() {
        return bet_weekly_tot;
    }

    public void setBet_weekly_tot(String bet_weekly_tot) {
        this.bet_weekly_tot = bet_weekly_tot;
    }

}
