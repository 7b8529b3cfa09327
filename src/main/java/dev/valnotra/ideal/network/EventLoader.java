/*
 * Downloads the event list and sorts each event into the shared EventMap singleton, which is
 * cleared at the start of every load. Each JSON event becomes an Event with teams, scores, logos
 * and several market odds, gets its GMT timestamp reformatted for display, and is linked to any
 * pick BetCreator holds for the same id. Every event is filed under its league, and also under its
 * status for statuses "1" and "-1", or otherwise under "next" or "tomorrow" by date unless its
 * status is "2". The grouped results live in EventMap.
 */
package dev.valnotra.ideal.network;

import android.content.Context;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import dev.valnotra.ideal.BetCreator;
import dev.valnotra.ideal.models.Event;
import dev.valnotra.ideal.models.EventMap;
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

public class EventLoader extends AsyncTaskLoader<ArrayList<Event>> {

    private static final String TAG = "EventLoader";

    private ArrayList<Event> eventList;
    private EventMap eventMap;
    private SimpleDateFormat date_format;
    private SimpleDateFormat new_date_format;
    private SimpleDateFormat day_only_format;
    Locale currentLocale;

    public EventLoader(Context context){
        super(context);
        currentLocale = context.getResources().getConfiguration().locale;
    }

    @Override
    public ArrayList<Event> loadInBackground() {
        // The parser is pinned to GMT, while the day-only format uses the device's default zone,
        // so the today check below compares local calendar days.
        date_format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        date_format.setTimeZone(TimeZone.getTimeZone("GMT"));
        new_date_format = new SimpleDateFormat("dd MMM   HH:mm", currentLocale);
        day_only_format = new SimpleDateFormat("yyyy-MM-dd");
        eventMap = EventMap.getInstance();
        // Clearing first keeps events of an earlier load out of the map; if this request then
        // fails, the map stays empty.
        eventMap.clearEventMap();

        try {
            // getResponse catches its own exchange errors and returns an empty builder, which
            // makes the JSONArray constructor throw and ends the loop.
            String jsonResponse = getResponse(Names.URL_EVENTS).toString();
            JSONArray jArray = new JSONArray(jsonResponse);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObj = jArray.getJSONObject(i);
                Event event = new Event();
                event.setId(jObj.getString("idEvent"));
                event.setStatus(jObj.getString("status"));
                event.setStatusShort(jObj.getString("statusShort"));
                event.setLeague(jObj.getString("strLeague"));
                event.setLeague_id(jObj.getString("idLeague"));
                event.setElapsedTime(jObj.getString("elapsedTime"));
                event.setHome_team(jObj.getString("strHomeTeam"));
                event.setAway_team(jObj.getString("strAwayTeam"));
                event.setHome_team_score(jObj.getString("intHomeScore"));
                event.setAway_team_score(jObj.getString("intAwayScore"));
                event.setHome_team_logo(jObj.getString("logoHomeTeam"));
                event.setAway_team_logo(jObj.getString("logoAwayTeam"));
                event.setHome_team_id(jObj.getString("idHomeTeam"));
                event.setAway_team_id(jObj.getString("idAwayTeam"));
                event.setCountry_logo(jObj.getString("logoCountry"));
                event.setHw_score(jObj.getString("HW_score"));
                event.setDw_score(jObj.getString("DW_score"));
                event.setAw_score(jObj.getString("AW_score"));
                event.setHd_score(jObj.getString("HD_score"));
                event.setAd_score(jObj.getString("AD_score"));
                event.setHa_score(jObj.getString("HA_score"));
                event.setGl_score(jObj.getString("GL_score"));
                event.setNg_score(jObj.getString("NG_score"));
                event.setO25_score(jObj.getString("O25_score"));
                event.setU25_score(jObj.getString("U25_score"));
                // Example: 18:30:00 GMT is shown as 20:30 on a device two hours ahead, formatted
                // as "dd MMM   HH:mm".
                Date converted_date = date_format.parse(jObj.getString("eventDateTime"));
                event.setDate(new_date_format.format(converted_date));
                // Attaches the pick already made for this event id, so reloads keep the user's
                // selections.
                event.setBet(BetCreator.getInstance().getBet(event.getId()));

                // Every event goes under its league name, whatever its status, so one event can
                // sit under two keys.
                eventMap.addEvent(event.getLeague(), event);

                //riempio la mappa
                if (event.getStatus().equals("1") || event.getStatus().equals("-1")) {
                    // Statuses "1" and "-1" are used directly as map keys.
                    eventMap.addEvent(event.getStatus(), event);
                } else {
                    // Example: 23:30 GMT on a device two hours ahead is 01:30 the next local day,
                    // so it is not treated as today.
                    if(day_only_format.format(converted_date).equals(day_only_format.format(new Date()))){ //checks if the event date is today
                        if (!(event.getStatus().equals("2"))) {
                            eventMap.addEvent("next", event);
                        }
                    } else {
                        // Any date that is not today, earlier or later, goes under "tomorrow";
                        // status "2" events stay only under their league.
                        if (!(event.getStatus().equals("2"))) {
                            eventMap.addEvent("tomorrow", event);
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception");
        }

        return eventList;
    }

    /**
     * Unlike the other loaders, no suffix is appended; the URL is used as given.
     */
    private StringBuilder getResponse(String requestUrl) throws Exception {
        StringBuilder response = new StringBuilder();
        URL url = new URL(requestUrl);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setReadTimeout(10000);
        con.setConnectTimeout(10000);
        con.setRequestProperty("Authorization", "Token " + AppData.getAppData("token"));
        con.setRequestMethod("GET");
        // Errors during the exchange are caught here so the caller gets an empty builder; URL and
        // connection setup above can still throw.
        try {
            int responseCode = con.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) { //success
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        con.getInputStream()));
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
            } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) { //401 Unauthorized
                Log.e(TAG, Integer.toString(responseCode) + " Unauthorized");
                // On 401 the body is skipped and stored app data is cleared; the empty builder is
                // returned.
                AppData.clearAppData();
            }
            con.disconnect();
        }catch (Exception e){
            e.printStackTrace();
            con.disconnect();
        }
        return response;
    }
}
