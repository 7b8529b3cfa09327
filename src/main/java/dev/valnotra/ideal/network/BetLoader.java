/*
 * Fetches the user's bets in a background loader and turns the JSON into Bet objects, each holding
 * its own list of Event objects. loadInBackground calls getResponse, which sends an authorized GET
 * to the bets URL with the constructor's addRequest suffix, then walks the outer array of bets
 * and, for each, its inner "bets" array of picked events. Timestamps arrive as
 * yyyy-MM-dd'T'HH:mm:ss strings and are reformatted for display in the device locale. Any
 * exception stops parsing, and the bets built up to that point are returned.
 */
package dev.valnotra.ideal.network;

import android.content.Context;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import dev.valnotra.ideal.models.Bet;
import dev.valnotra.ideal.models.Event;
import dev.valnotra.ideal.utils.AppData;
import dev.valnotra.ideal.utils.Names;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class BetLoader extends AsyncTaskLoader<ArrayList<Bet>>{

    private static final String TAG = "BetLoader";

    private ArrayList<Event> eventList;
    private ArrayList<Bet> betList;
    private SimpleDateFormat bet_date_format;
    private SimpleDateFormat bet_new_date_format;
    private SimpleDateFormat event_date_format;
    private SimpleDateFormat event_new_date_format;
    private String addRequest;
    Locale currentLocale;

    public BetLoader(Context context, String addRequest){
        super(context);
        // Device locale, used only for the display formats; the parse formats stay on
        // Locale.ENGLISH so month and number parsing does not depend on the device.
        currentLocale = context.getResources().getConfiguration().locale;
        bet_date_format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        bet_new_date_format = new SimpleDateFormat("dd MMM yyyy HH:mm", currentLocale);
        event_date_format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        event_new_date_format = new SimpleDateFormat("dd MMM   HH:mm", currentLocale);
        // Only the event parser is pinned to GMT; bet creation times are parsed in the device's
        // default time zone, so they are shown unshifted.
        event_date_format.setTimeZone(TimeZone.getTimeZone("GMT"));
        this.addRequest = addRequest;
    }

    @Override
    public ArrayList<Bet> loadInBackground() {
        betList = new ArrayList<>();
        try {
            // On any status but 200 getResponse returns an empty builder, the JSONArray
            // constructor throws on the empty text, and an empty list is returned.
            String jsonResponse = getResponse(Names.URL_BETS).toString();
            JSONArray jArray = new JSONArray(jsonResponse);
            for (int i = 0; i < jArray.length(); i++) {
                Bet bet = new Bet();
                JSONObject jObj = jArray.getJSONObject(i);
                JSONArray jArrayBet = jObj.getJSONArray("bets");

                eventList = new ArrayList<>(); //reset of the event list every betarray loop

                for (int b = 0; b < jArrayBet.length(); b++) {

                    JSONObject jObjBet = jArrayBet.getJSONObject(b);
                    // get returns Object; if "event" is not a JSON object the cast throws and the
                    // outer catch ends the whole load.
                    JSONObject eventDetailsObject = (JSONObject) jObjBet.get("event");

                    Event event = new Event();
                    // Example: a time of 18:30:00 read as GMT is shown as 19:30 on a device one
                    // hour ahead, in the "dd MMM   HH:mm" form without a year.
                    Date converted_date = event_date_format.parse(eventDetailsObject.getString("eventDateTime"));
                    event.setDate(event_new_date_format.format(converted_date));
                    event.setId(eventDetailsObject.getString("idEvent"));
                    event.setStatus(eventDetailsObject.getString("status"));
                    event.setStatusShort(eventDetailsObject.getString("statusShort"));
                    event.setHome_team(eventDetailsObject.getString("strHomeTeam"));
                    event.setAway_team(eventDetailsObject.getString("strAwayTeam"));
                    event.setHome_team_score(eventDetailsObject.getString("intHomeScore"));
                    event.setAway_team_score(eventDetailsObject.getString("intAwayScore"));
                    event.setHome_team_logo(eventDetailsObject.getString("logoHomeTeam"));
                    event.setAway_team_logo(eventDetailsObject.getString("logoAwayTeam"));
                    // The pick, its odd and its outcome come from the bet entry itself, not from
                    // the nested event object.
                    event.setBet(jObjBet.getString("giocata"));
                    event.setBet_odd(jObjBet.getString("score"));
                    event.setEvent_outcome(jObjBet.getString("outcome"));

                    eventList.add(event);
                }
                // Bet fields are set only after all its events parse, so a failing event drops
                // this whole bet from the result.
                bet.setEventList(eventList);
                bet.setAmount(jObj.getDouble("amount"));
                bet.setOutcome(jObj.getInt("outcome"));
                bet.setId(jObj.getString("idBet"));
                Date converted_date = bet_date_format.parse(jObj.getString("createdOn"));
                bet.setDate(bet_new_date_format.format(converted_date));
                betList.add(bet);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception");
        }

        return betList;
    }

    private StringBuilder getResponse(String baseUrl) throws Exception {
        StringBuilder response = new StringBuilder();
        // addRequest is appended verbatim, so it has to carry its own query separators.
        URL url = new URL(baseUrl + addRequest);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setReadTimeout(10000);
        con.setConnectTimeout(10000);
        con.setRequestProperty("Authorization", "Token " + AppData.getAppData("token"));
        con.setRequestMethod("GET");
        int responseCode = con.getResponseCode();
        // Codes other than 200 and 401 are neither read nor logged; the empty builder is returned.
        if (responseCode == HttpURLConnection.HTTP_OK) { //success
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    con.getInputStream()));
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
        } else if(responseCode == HttpURLConnection.HTTP_UNAUTHORIZED){ //401 Unauthorized
            Log.e(TAG, Integer.toString(responseCode) + " Unauthorized");
            // On 401 the body is skipped and stored app data is cleared before the empty builder
            // is returned.
            AppData.clearAppData();
        }
        con.disconnect();
        return response;
    }

}
