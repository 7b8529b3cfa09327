/*
 * Sortable data holder for a league's name, logo strings, a sort key and an int position. Ordering
 * uses only the comparator string, so two leagues with equal keys compare as 0.
 */
package dev.valnotra.ideal.models;

    public class League implements Comparable {

        private  String strLeague ;
        private  String logoLeague ;
        private  String logoCountry ;
        private  String comparator ;
        private int hold_position;

        // getters & setters


    public String getStrLeague() {
        return strLeague;
    }

    public void setStrLeague(String strLeague) {
        this.strLeague = strLeague;
    }

    public String getLogoLeague() {
        return logoLeague;
    }

    public void setLogoLeague(String logoLeague) {
        this.logoLeague = logoLeague;
    }

    public String getLogoCountry() {
        return logoCountry;
    }

    public void setLogoCountry(String logoCountry) {
        this.logoCountry = logoCountry;
    }

    public String getComparator() {
        return comparator;
    }

    public void setComparator(String comparator) {
        this.comparator = comparator;
    }

    public int getHold_position() {
        return hold_position;
    }

    public void setHold_position(int hold_position) {
        this.hold_position = hold_position;
    }

    /**
     * The argument is cast to League, so other types throw ClassCastException, and a null key on
     * either side throws. Keys compare by character, not number: "10" sorts before "9" because '1'
     * precedes '9'.
     */
    public int compareTo(Object o) {
        return this.getComparator().compareTo(((League) o).getComparator());
    }
}
