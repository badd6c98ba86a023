package radios.selvedex.com.radios.Interfaces;

import radios.selvedex.com.radios.Classes.Radio;

/**
 * Receives the title read from a radio's stream metadata; title is null or empty when the stream
 * sent none.
 */
public interface StreamDataReceiver {
    void getTitle(String title, Radio radio);
}
