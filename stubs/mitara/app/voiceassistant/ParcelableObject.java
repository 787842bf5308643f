// Stand-in for the phone vendor's voice-assistant local result: the matched music groups and contacts.
package mitara.app.voiceassistant;

import java.util.ArrayList;

public class ParcelableObject {
    private final ArrayList<MediaStruct> musics = new ArrayList<MediaStruct>();
    private final ArrayList<Object> contacts = new ArrayList<Object>();

    public ArrayList<MediaStruct> getMusics() { return musics; }

    public ArrayList<Object> getContacts() { return contacts; }
}
