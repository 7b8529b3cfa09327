/*
 * Process-wide singleton that groups Event objects into lists keyed by league string. addEvent
 * appends to that league's list, creating it on first use. getEventMap hands out the live map
 * itself, not a copy, and clearEventMap empties it for reuse.
 */
package dev.valnotra.ideal.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EventMap {

    private static EventMap instance;
    private Map<String, ArrayList<Event>> eventMap = new HashMap<String, ArrayList<Event>>();

    public static EventMap getInstance(){

        if(instance==null)
            instance = new EventMap();

        return instance;
    }

    private EventMap() {

    }

    public Map<String, ArrayList<Event>> getEventMap(){
        return this.eventMap;
    }



    /**
     * Order within a league list follows call order, and duplicate events are kept.
     */
    public void addEvent(String league,Event e){

        if(eventMap.containsKey(league)){
            eventMap.get(league).add(e);
        }else{
            ArrayList<Event> list = new ArrayList<Event>();
            list.add(e);
            eventMap.put(league, list);
        }

    }

    public void clearEventMap(){
        eventMap.clear();
    }

}
