/*
 * Holds one entry of the update list: version name, download URL and destination subdirectory.
 */
package net.vellaro;

class Infos {
    String url = "";
    String destination = "";
    String version = "";

    Infos(String version, String url, String destination) {
        this.url = url;
        this.destination = destination;
        this.version = version;
    }
}
