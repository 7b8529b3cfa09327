/*
 * Contract for handing back an integer response code after a load.
 */
package dev.valnotra.ideal.network;

interface AfterLoaded {
    public int getResponseCode(int response);
}
