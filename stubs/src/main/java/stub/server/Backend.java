// Stand-in for the app's backend (https://api.service.example/): the in-memory state and the rules
// the app relies on (accounts and tokens, profile, events on a clock, slips and their settlement,
// ranking, prizes, rewards, ads). Seeded from seed.json on the class path; nothing is persisted.
package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** All state; {@link #handle} is synchronized, so every request sees and leaves it whole. */
final class Backend {
    /** Reply status and JSON body (a JSONObject or JSONArray). */
    record Reply(int code, Object body) {}

    /** Odds keys as EventLoader reads them, in the order of the seed's "odds" arrays... */
    private static final String[] ODD_KEYS = {"HW_score", "DW_score", "AW_score", "HD_score", "AD_score",
            "HA_score", "GL_score", "NG_score", "O25_score", "U25_score"};
    /** ...and the pick code each one prices, as models/Event.getScore maps them. */
    private static final String[] PICKS = {"1", "X", "2", "1X", "X2", "12", "GL", "NG", "O25", "U25"};
    private static final double MAX_POINTS = 25000; // Names.MAX_POINTS_PER_BET
    private static final int MAX_PICKS = 25, MAX_DAILY = 35, PLAYING_MINUTES = 105;
    private static final String WAITING = "2";
    private static final String IMAGE = "/files/image.png", FLAG = "/files/flag.svg";
    private static final DateTimeFormatter SECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final ZoneId LOCAL = ZoneId.systemDefault();

    private final long t0 = System.currentTimeMillis();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Event> events = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>(); // by lower-case email
    private final Map<String, User> tokens = new HashMap<>();
    private final List<Slip> slips = new ArrayList<>();
    private JSONArray catalogue;
    private JSONObject prizes, banner, video;
    private int bannerClicks, videoClicks, nextSlipId = 1;

    private static final class User {
        String email, password, nickname, country, deviceId = "", invitedBy = "";
        double balance, weekly;
        int invitations;
        boolean emailOn = true, pushOn = true;
        JSONArray stats; // seeded counters added to those of the slips, see profile()
        final List<JSONObject> rewards = new ArrayList<>();
    }

    private static final class Slip {
        int id, outcome = 2; // 1 won, 0 lost, 2 waiting
        User user;
        long created;
        double amount;
        final Map<String, String> picks = new LinkedHashMap<>(); // event id -> pick code
        final Map<String, String> odds = new HashMap<>();
    }

    /** A seeded match; its status follows the clock from the kick-off offset "at" (minutes). */
    private final class Event {
        final JSONObject s;
        final long kickoff;

        Event(JSONObject s) throws JSONException {
            this.s = s;
            kickoff = t0 + s.getLong("at") * 60_000;
        }

        long minutes() {
            return Math.floorDiv(System.currentTimeMillis() - kickoff, 60_000L);
        }

        /** "0" before kick-off, "1" while playing, "-1" ended; "2" (waiting) for PST/CANC/TBD ones. */
        String status() {
            if (s.has("short")) return WAITING;
            long m = minutes();
            return m < 0 ? "0" : m < PLAYING_MINUTES ? "1" : "-1";
        }

        /** Match minute: the first half, 15 minutes of half time, then the second half. */
        int elapsed() {
            long m = Math.min(minutes(), PLAYING_MINUTES - 1);
            return (int) (m <= 45 ? Math.max(m, 1) : m <= 60 ? 45 : m - 15);
        }

        String shortStatus() throws JSONException {
            String st = status();
            long m = minutes();
            return s.has("short") ? s.getString("short") : st.equals("0") ? "NS" : st.equals("-1") ? "FT"
                    : m <= 45 ? "1H" : m <= 60 ? "HT" : "2H";
        }

        /** The score so far: the seeded final one, scaled down while playing. */
        int goals(int side) throws JSONException {
            int fin = s.getJSONArray("final").getInt(side);
            return status().equals("-1") ? fin : fin * elapsed() / 90;
        }

        String odd(String pick) throws JSONException {
            for (int i = 0; i < PICKS.length; i++) if (PICKS[i].equals(pick)) return s.getJSONArray("odds").getString(i);
            return null;
        }

        JSONObject json(String origin) throws JSONException {
            String st = status();
            boolean scored = st.equals("1") || st.equals("-1");
            JSONObject o = new JSONObject()
                    .put("idEvent", s.getString("id"))
                    .put("status", st)
                    .put("statusShort", shortStatus())
                    .put("elapsedTime", st.equals("1") ? String.valueOf(elapsed()) : st.equals("-1") ? "90" : JSONObject.NULL)
                    .put("strLeague", s.getString("league"))
                    .put("idLeague", s.getString("idLeague"))
                    .put("logoLeague", origin + IMAGE)
                    .put("logoCountry", origin + FLAG)
                    .put("strHomeTeam", s.getString("home"))
                    .put("strAwayTeam", s.getString("away"))
                    .put("idHomeTeam", s.getString("idHome"))
                    .put("idAwayTeam", s.getString("idAway"))
                    .put("logoHomeTeam", origin + IMAGE)
                    .put("logoAwayTeam", origin + IMAGE)
                    .put("intHomeScore", scored ? goals(0) : JSONObject.NULL)
                    .put("intAwayScore", scored ? goals(1) : JSONObject.NULL)
                    .put("eventDateTime", SECONDS.format(LocalDateTime.ofEpochSecond(kickoff / 1000, 0, ZoneOffset.UTC)));
            for (int i = 0; i < PICKS.length; i++) o.put(ODD_KEYS[i], odd(PICKS[i]));
            return o;
        }
    }

    static Backend fromSeed() {
        try (InputStream in = Backend.class.getResourceAsStream("/stub/server/seed.json")) {
            Backend b = new Backend();
            b.load(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            return b;
        } catch (Exception e) {
            throw new IllegalStateException("stub/server/seed.json could not be read", e);
        }
    }

    private void load(JSONObject seed) throws Exception {
        catalogue = seed.getJSONArray("rewards");
        prizes = seed.getJSONObject("prizes");
        banner = seed.getJSONObject("banner");
        video = seed.getJSONObject("video");
        JSONArray a = seed.getJSONArray("events");
        for (int i = 0; i < a.length(); i++) events.put(a.getJSONObject(i).getString("id"), new Event(a.getJSONObject(i)));
        a = seed.getJSONArray("users");
        for (int i = 0; i < a.length(); i++) {
            JSONObject s = a.getJSONObject(i);
            User u = newUser(s.getString("email"), s.optString("password", null), s.getString("country"));
            u.nickname = s.optString("nickname", u.email);
            u.balance = s.optDouble("balance", 0);
            u.weekly = s.optDouble("weekly", 0);
            u.stats = s.optJSONArray("stats");
            JSONArray redeemed = s.optJSONArray("redeemed");
            for (int r = 0; redeemed != null && r < redeemed.length(); r++) u.rewards.add(redeem(catalogue.getJSONObject(redeemed.getInt(r))));
        }
        a = seed.getJSONArray("slips"); // seeded as placed in the past, so not checked like new ones
        for (int i = 0; i < a.length(); i++) {
            JSONObject s = a.getJSONObject(i);
            addSlip(users.get(s.getString("user")), t0 + s.getLong("at") * 60_000, s.getJSONObject("picks"));
        }
        settle();
    }

    synchronized Reply handle(String method, String path, Map<String, String> q, String body, String auth,
                              String origin) throws Exception {
        settle();
        boolean get = method.equals("GET"), post = method.equals("POST");
        JSONObject in = post ? json(body) : null;
        if (post && in == null) return bad("non_field_errors", "The body must be a JSON object.");
        switch (path) {
            case "rest-auth/registration": return post ? register(in) : notAllowed();
            case "rest-auth/login": return post ? login(in) : notAllowed();
            case "rest-auth/socials": return post ? social(in) : notAllowed();
            default:
        }
        if (!path.startsWith("api/")) return new Reply(404, detail("Not found."));
        User u = auth != null && auth.startsWith("Token ") ? tokens.get(auth.substring(6).trim()) : null;
        if (u == null) return new Reply(401, detail("Invalid token."));
        if (path.equals("api/bets") && post) return postBet(u, in);
        if (!get) return notAllowed();
        switch (path) {
            case "api/profiles": return profiles(u, q);
            case "api/events": {
                JSONArray a = new JSONArray();
                for (Event e : events.values()) a.put(e.json(origin));
                return ok(a);
            }
            case "api/bets": return bets(u, q.getOrDefault("day", "2"), origin);
            case "api/ranking": return ranking(u);
            case "api/prizes": return ok(new JSONArray().put(prizes));
            case "api/rewards": {
                JSONArray a = new JSONArray();
                for (int i = 0; i < catalogue.length(); i++) {
                    JSONObject r = catalogue.getJSONObject(i);
                    if (r.getString("country").equals(u.country)) a.put(new JSONObject(r.toString()).put("badge", IMAGE));
                }
                return ok(a);
            }
            case "api/getreward": return ok(new JSONArray().put(new JSONObject().put("response_code", getReward(u, q))));
            case "api/myrewards": {
                JSONArray a = new JSONArray();
                for (int i = u.rewards.size() - 1; i >= 0; i--) a.put(u.rewards.get(i));
                return ok(a);
            }
            case "api/adbanners": return ad(banner, "idAds", q, true);
            case "api/advideos": return ad(video, "id", q, false);
            default: return new Reply(404, detail("Not found."));
        }
    }

    // ---- accounts ----

    private User newUser(String email, String password, String country) {
        User u = new User();
        u.email = email.trim().toLowerCase();
        u.password = password;
        u.nickname = u.email;
        u.country = country == null || country.isEmpty() || country.equals("null") ? "IT" : country;
        users.put(u.email, u);
        return u;
    }

    /** The reply LoginTask and SignupTask parse: a new token under "key", the profile under "user_profile". */
    private Reply session(int code, User u) throws JSONException {
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuilder key = new StringBuilder();
        for (byte b : bytes) key.append(String.format("%02x", b));
        tokens.put(key.toString(), u);
        return new Reply(code, new JSONObject().put("key", key.toString()).put("user_profile", profile(u)));
    }

    private Reply register(JSONObject b) throws JSONException {
        String email = b.optString("email").trim().toLowerCase();
        String password = b.optString("password1", b.optString("password"));
        if (!email.contains("@")) return bad("email", "Enter a valid email address.");
        if (password.isEmpty()) return bad("password1", "This field is required.");
        if (b.has("password2") && !b.optString("password2").equals(password)) return bad("non_field_errors", "The two password fields didn't match.");
        if (users.containsKey(email)) return bad("email", "A user is already registered with this e-mail address.");
        return session(201, newUser(email, password, b.optString("country")));
    }

    private Reply login(JSONObject b) throws JSONException {
        String email = b.optString("email", b.optString("username")).trim().toLowerCase();
        String password = b.optString("password");
        if (email.isEmpty()) return bad("username", "This field is required.");
        if (password.isEmpty()) return bad("password", "This field is required.");
        User u = users.get(email);
        if (u == null || !password.equals(u.password)) return bad("non_field_errors", "Unable to log in with provided credentials.");
        return session(200, u);
    }

    /** Google or Facebook: the email is already verified, so the user is found or created by it. */
    private Reply social(JSONObject b) throws JSONException {
        String email = b.optString("email").trim().toLowerCase();
        if (!email.contains("@")) return bad("email", "Enter a valid email address.");
        User u = users.get(email);
        return u != null ? session(200, u) : session(201, newUser(email, null, b.optString("country")));
    }

    // ---- profile and ranking ----

    private Reply profiles(User u, Map<String, String> q) throws JSONException {
        if (q.containsKey("device_id")) u.deviceId = q.get("device_id");
        if (q.containsKey("nickname")) {
            String nick = q.get("nickname").trim();
            if (nick.isEmpty() || nick.contains("@")) return bad("nickname", "Invalid nickname.");
            for (User other : users.values())
                if (other != u && other.nickname.equalsIgnoreCase(nick)) return new Reply(406, detail("Nickname already in use."));
            u.nickname = nick;
        }
        for (String key : new String[] {"enable_email", "enable_push"}) {
            if (!q.containsKey(key)) continue;
            String v = q.get(key);
            if (!v.equals("enabled") && !v.equals("disabled")) return bad(key, "Expected enabled or disabled.");
            if (key.equals("enable_email")) u.emailOn = v.equals("enabled");
            else u.pushOn = v.equals("enabled");
        }
        User inviter = q.containsKey("invitedby") ? users.get(q.get("invitedby").trim().toLowerCase()) : null;
        if (inviter != null && inviter != u && u.invitedBy.isEmpty() && inviter.invitations < 10) {
            u.invitedBy = inviter.email;
            inviter.invitations++;
        }
        return ok(new JSONArray().put(profile(u)));
    }

    /** Every field ProfileLoader and RankingLoader read; the counters come from the user's slips. */
    private JSONObject profile(User u) throws JSONException {
        long week = LocalDate.now(LOCAL).with(DayOfWeek.MONDAY).atStartOfDay(LOCAL).toInstant().toEpochMilli();
        // tot, won, lost, weekly tot, weekly won, weekly lost, best ever, best weekly (won amounts)
        double[] n = new double[8];
        for (Slip s : slips) {
            if (s.user == u) count(n, 0, s);
            if (s.user == u && s.created >= week) count(n, 3, s);
        }
        for (int i = 0; u.stats != null && i < 8; i++) {
            n[i] = i < 6 ? n[i] + u.stats.getDouble(i) : Math.max(n[i], u.stats.getDouble(i));
        }
        return new JSONObject()
                .put("username", u.email.split("@")[0])
                .put("email", u.email)
                .put("nickname", u.nickname)
                .put("country", u.country)
                .put("device_id", u.deviceId)
                .put("balance", round(u.balance))
                .put("weekly_score", round(u.weekly))
                .put("email_enabled", u.emailOn)
                .put("push_enabled", u.pushOn)
                .put("invited_by", u.invitedBy)
                .put("invitation_counter", u.invitations)
                .put("bet_tot", (int) n[0]).put("bet_won", (int) n[1]).put("bet_lost", (int) n[2])
                .put("bet_weekly_tot", (int) n[3]).put("bet_weekly_won", (int) n[4]).put("bet_weekly_lost", (int) n[5])
                .put("best_bet_ever", round(n[6])).put("best_bet_weekly", round(n[7]));
    }

    private static void count(double[] n, int at, Slip s) {
        n[at]++;
        if (s.outcome == 0) n[at + 2]++;
        if (s.outcome == 1) {
            n[at + 1]++;
            n[6 + at / 3] = Math.max(n[6 + at / 3], s.amount);
        }
    }

    /** Players with a weekly score, best first, then the caller's own row (rank -1 without a score). */
    private Reply ranking(User me) throws JSONException {
        List<User> ranked = new ArrayList<>();
        for (User u : users.values()) if (u.weekly > 0) ranked.add(u);
        ranked.sort(Comparator.comparingDouble((User u) -> -u.weekly).thenComparing(u -> u.nickname));
        JSONArray a = new JSONArray();
        for (int i = 0; i < ranked.size(); i++) a.put(profile(ranked.get(i)).put("weekly_rank", i + 1));
        int mine = ranked.indexOf(me);
        return ok(a.put(profile(me).put("weekly_rank", mine < 0 ? -1 : mine + 1)));
    }

    // ---- slips ----

    private Slip addSlip(User u, long created, JSONObject picks) throws JSONException {
        Slip s = new Slip();
        s.id = nextSlipId++;
        s.user = u;
        s.created = created;
        double product = 1;
        for (Iterator<String> it = picks.keys(); it.hasNext(); ) {
            String id = it.next(), pick = picks.getString(id), odd = events.get(id).odd(pick);
            s.picks.put(id, pick);
            s.odds.put(id, odd);
            product *= Double.parseDouble(odd);
        }
        s.amount = round(Math.min(product, MAX_POINTS));
        slips.add(s);
        return s;
    }

    /** {"bet": "<BetCreator.getJsonBet()>"}: a JSON text (or object) of event id -> pick code. */
    private Reply postBet(User u, JSONObject body) throws JSONException {
        JSONObject picks;
        try {
            Object bet = body.opt("bet");
            picks = bet instanceof JSONObject ? (JSONObject) bet : new JSONObject(String.valueOf(bet));
        } catch (JSONException e) {
            return bad("bet", "Expected {\"bet\": \"{\\\"<event id>\\\": \\\"<pick>\\\", ...}\"}.");
        }
        if (picks.length() == 0 || picks.length() > MAX_PICKS) return bad("bet", "A slip holds 1 to " + MAX_PICKS + " picks.");
        for (Iterator<String> it = picks.keys(); it.hasNext(); ) {
            String id = it.next();
            Event e = events.get(id);
            if (e == null || !e.status().equals("0")) return bad("bet", "Event " + id + " is unknown or no longer open.");
            if (e.odd(picks.optString(id)) == null) return bad("bet", "Unknown pick " + picks.optString(id) + ".");
        }
        int today = 0;
        for (Slip s : slips) if (s.user == u && day(s.created).equals(LocalDate.now(LOCAL))) today++;
        if (today >= MAX_DAILY) return bad("bet", "Daily limit of " + MAX_DAILY + " slips reached.");
        Slip s = addSlip(u, System.currentTimeMillis(), picks);
        return new Reply(201, new JSONObject().put("idBet", String.valueOf(s.id)).put("amount", s.amount));
    }

    /** ?day=0 today, 1 yesterday, 2 all, -1 still waiting; newest first, as BetLoader reads them. */
    private Reply bets(User u, String day, String origin) throws JSONException {
        LocalDate today = LocalDate.now(LOCAL);
        JSONArray a = new JSONArray();
        for (int i = slips.size() - 1; i >= 0; i--) {
            Slip s = slips.get(i);
            if (s.user != u || day.equals("0") && !day(s.created).equals(today)
                    || day.equals("1") && !day(s.created).equals(today.minusDays(1)) || day.equals("-1") && s.outcome != 2) continue;
            JSONArray picks = new JSONArray();
            for (Map.Entry<String, String> p : s.picks.entrySet()) {
                Event e = events.get(p.getKey());
                picks.put(new JSONObject().put("event", e.json(origin)).put("giocata", p.getValue())
                        .put("score", s.odds.get(p.getKey())).put("outcome", pickOutcome(e, p.getValue())));
            }
            // Local time with six fractional digits, microseconds, as the real backend writes it.
            a.put(new JSONObject().put("idBet", String.valueOf(s.id))
                    .put("createdOn", SECONDS.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(s.created), LOCAL))
                            + String.format(".%06d", s.created % 1000 * 1000))
                    .put("amount", s.amount).put("outcome", s.outcome).put("bets", picks));
        }
        return ok(a);
    }

    /** "1" won, "0" lost once the event has ended (from its final score), else "2" waiting. */
    private static String pickOutcome(Event e, String pick) throws JSONException {
        if (!e.status().equals("-1")) return WAITING;
        int h = e.goals(0), a = e.goals(1);
        boolean won = switch (pick) {
            case "1" -> h > a;
            case "X" -> h == a;
            case "2" -> h < a;
            case "1X" -> h >= a;
            case "X2" -> h <= a;
            case "12" -> h != a;
            case "GL" -> h > 0 && a > 0;
            case "NG" -> h == 0 || a == 0;
            case "O25" -> h + a > 2;
            default -> h + a < 3; // U25
        };
        return won ? "1" : "0";
    }

    /** Settles waiting slips: lost once any pick is lost, won (paid once) when all are won. */
    private void settle() throws JSONException {
        for (Slip s : slips) {
            if (s.outcome != 2) continue;
            boolean allWon = true;
            for (Map.Entry<String, String> p : s.picks.entrySet()) {
                String o = pickOutcome(events.get(p.getKey()), p.getValue());
                if (o.equals("0")) s.outcome = 0;
                allWon &= o.equals("1");
            }
            if (s.outcome == 2 && allWon) {
                s.outcome = 1;
                s.user.balance = round(s.user.balance + s.amount);
                s.user.weekly = round(s.user.weekly + s.amount);
            }
        }
    }

    // ---- rewards and ads ----

    /** 3 redeemed, 1 balance too low, 2 no such reward for the user's country, 0 anything else. */
    private int getReward(User u, Map<String, String> q) throws JSONException {
        String value = q.get("value"), supplier = q.get("supplier");
        if (value == null || supplier == null || value.isEmpty() || supplier.isEmpty()) return 0;
        for (int i = 0; i < catalogue.length(); i++) {
            JSONObject r = catalogue.getJSONObject(i);
            if (!r.getString("country").equals(u.country) || !r.getString("valueReward").equals(value)
                    || !r.getString("supplier").equalsIgnoreCase(supplier)) continue;
            double price = r.getDouble("priceReward");
            if (u.balance < price) return 1;
            u.balance = round(u.balance - price);
            u.rewards.add(redeem(r));
            return 3;
        }
        return 2;
    }

    /** A redeemed copy of a catalogue entry with a new code and an expiry a year from now. */
    private JSONObject redeem(JSONObject r) throws JSONException {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 12; i++) code.append(i > 0 && i % 4 == 0 ? "-" : "").append(letters.charAt(random.nextInt(letters.length())));
        return new JSONObject(r.toString()).put("badge", IMAGE).put("codeReward", code.toString())
                .put("expireDate", SECONDS.format(LocalDateTime.now(LOCAL).plusYears(1)));
    }

    /** The one seeded ad; with ?id= the click is counted instead. */
    private Reply ad(JSONObject ad, String idKey, Map<String, String> q, boolean isBanner) throws JSONException {
        if (!q.containsKey("id")) return ok(new JSONArray().put(ad));
        if (!q.get("id").equals(ad.getString(idKey))) return new Reply(404, detail("No such ad."));
        int clicks = isBanner ? ++bannerClicks : ++videoClicks;
        return ok(new JSONArray().put(new JSONObject().put(idKey, ad.getString(idKey)).put("clicks", clicks)));
    }

    // ---- helpers ----

    private static LocalDate day(long millis) {
        return LocalDate.ofInstant(Instant.ofEpochMilli(millis), LOCAL);
    }

    private static double round(double d) {
        return Math.round(d * 100) / 100.0;
    }

    /** The request body as a JSON object (empty when blank), or null when it is not one. */
    private static JSONObject json(String body) {
        try {
            return body == null || body.isBlank() ? new JSONObject() : new JSONObject(body);
        } catch (JSONException e) {
            return null;
        }
    }

    private static JSONObject detail(String text) throws JSONException {
        return new JSONObject().put("detail", text);
    }

    /** 400 with the field's errors as a list, as the login and sign-up replies carry them. */
    private static Reply bad(String field, String text) throws JSONException {
        return new Reply(400, new JSONObject().put(field, new JSONArray().put(text)));
    }

    private static Reply ok(Object body) {
        return new Reply(200, body);
    }

    private static Reply notAllowed() throws JSONException {
        return new Reply(405, detail("Method not allowed."));
    }
}
