/*
 * Stand-in for the NoteVault server's title recognition model, which can't be had here. It reads
 * no notes: it answers an unrecognised song whose description tells how many bytes of the first
 * page arrived, so that the app's auto-detect can run end to end.
 */
package stubserver;

import java.util.Map;

class TitleRecognition {

    static Map<String, Object> recognize(byte[] image) {
        return Map.of("title", "Unrecognised title",
                "composer", "Unknown composer",
                "year", 0,
                "description", "Note sheet of " + image.length + " bytes");
    }
}
