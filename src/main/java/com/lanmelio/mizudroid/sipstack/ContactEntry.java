package com.lanmelio.mizudroid.sipstack;

/**
 * One contact of engine.contacts. A contact line is "name,sip,phone,speeddial,presence"; only
 * the name is required. serialize() gives the line back with a trailing CRLF, so a list of
 * entries serializes to the text saveContacts parses.
 */
final class ContactEntry {
    String name = "";
    String sip = "";
    String phone = "";
    String speedDial = "";
    String presence = "";

    /** Fills the entry from a contact line; false (entry unchanged) when the line has no name. */
    boolean parse(String line) {
        if (line == null) return false;
        String[] f = line.trim().split(",", -1);
        if (f.length <= 0 || f[0].trim().length() <= 0) return false;
        name = f[0].trim();
        sip = f.length > 1 ? f[1].trim() : "";
        phone = f.length > 2 ? f[2].trim() : "";
        speedDial = f.length > 3 ? f[3].trim() : "";
        presence = f.length > 4 ? f[4].trim() : "";
        return true;
    }

    /** Replaces the entry's data with a contact line. */
    boolean setData(String line) {
        return parse(line);
    }

    String serialize() {
        return name + "," + sip + "," + phone + "," + speedDial + "," + presence + "\r\n";
    }
}
