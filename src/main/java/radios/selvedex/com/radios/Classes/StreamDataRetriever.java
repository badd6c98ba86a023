/*
 * Fetches the current song title from one radio's stream in the background. Set stores the radio,
 * its URL and a context, and onPreExecute marks the task busy. doInBackground opens the stream
 * asking for in-band metadata, takes the audio block size from the icy-metaint header, counts past
 * that many bytes, reads the one metadata block that follows and parses its StreamTitle into
 * result. onPostExecute passes result to receiver only while that radio is still the player's
 * current one. end then drops the references and sets Free back to true, so Set and receiver must
 * be assigned again before another run.
 */
package radios.selvedex.com.radios.Classes;

import android.content.Context;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import radios.selvedex.com.radios.Interfaces.StreamDataReceiver;

/**
 * Consumes stream's metadata and gets current song title real time.
 */
public class StreamDataRetriever extends AsyncTask<String, String, String> {

    /**
     * Keeps its earlier value when the fetch throws, and becomes null when the parsed block has no
     * StreamTitle entry.
     */
    private String result = "";
    private URL streamURL;
    private Radio radio;
    private Map<String, String> metadata;
    private Context ctx;
    /**
     * False from onPreExecute until end runs, which happens either after onPostExecute or on the
     * early return when no metadata offset is found.
     */
    public boolean Free = true;
    public StreamDataReceiver receiver;

    public void Set(Context ctx, Radio radio) {
        this.radio = radio;
        // A malformed URL is swallowed and leaves streamURL unset, so the background read throws
        // inside its own catch and result is left unchanged.
        try {
            this.streamURL = new URL(radio.URL());
        }catch (Exception ex) {}
        this.ctx = ctx;
    }


    /**
     * Splits on ';' and keeps only parts of the exact form key='value' with a letters-only key.
     * For example, "StreamTitle='A - B';StreamUrl='';" gives StreamTitle mapped to "A - B" and
     * StreamUrl mapped to an empty value.
     */
    private Map<String, String> parseMetadata(String metaString) {
        Map<String, String> metaData = new HashMap<String, String>();
        String[] metaParts = metaString.split(";");
        Pattern p = Pattern.compile("^([a-zA-Z]+)=\\'([^\\']*)\\'$");
        Matcher m;
        for (int i = 0; i < metaParts.length; i++) {
            m = p.matcher(metaParts[i]);
            if (m.find()) {
                metaData.put(m.group(1), m.group(2));
            }
        }

        return metaData;
    }

    @Override
    protected void onPreExecute() {
        Free = false;
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... voids) {
        try{
            URLConnection urlConnection = this.streamURL.openConnection();
            // Icy-MetaData 1 asks the server to interleave metadata blocks into the audio.
            urlConnection.setRequestProperty("Icy-MetaData", "1");
            urlConnection.setRequestProperty("Connection", "close");
            urlConnection.setRequestProperty("Accept", null);
            urlConnection.connect();

            Map<String, List<String>> headers = urlConnection.getHeaderFields();
            InputStream inputStream = urlConnection.getInputStream();
            int metaDataOffset = 0;

            if (!headers.containsKey("icy-metaint")) {
                // Header not exposed by the connection: read the raw response head ourselves
                StringBuilder sb = new StringBuilder();
                int c;
                do {
                    c = inputStream.read();
                    if (c == -1) {
                        break;
                    }
                    sb.append((char) c);
                } while (sb.length() <= 1000 && (sb.length() <= 5 || !sb.substring(sb.length() - 4, sb.length()).equals("\r\n\r\n")));

                final String header = sb.toString();

                Matcher m = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n").matcher(header);

                if (m.find()) {
                    // Bytes read for the head are already off the stream, so the audio count below
                    // starts after them.
                    metaDataOffset = Integer.parseInt(m.group(2));
                }
            } else {
                metaDataOffset = Integer.parseInt(headers.get("icy-metaint").get(0));
            }

            // An offset of 0 means no icy-metaint value was found, so there is no block to locate
            // and the task ends at once.
            if (metaDataOffset == 0) {
                inputStream.close();
                end();
                return null;
            }

            int read = 0;
            // 4080 is 255 * 16, the most one length byte can give; it applies only until the
            // length byte is read.
            int metaDataLength = 4080;
            StringBuilder metaData = new StringBuilder();

            // The byte right after the audio block gives the metadata length in 16-byte units
            do {
                int b = inputStream.read();
                if (b == -1) {
                    break;
                }
                read++;
                // With icy-metaint 16000, read 16001 is the length byte. A value of 2 makes 32
                // bytes, and chars are kept for reads 16002 to 16033.
                if (read == metaDataOffset + 1) {
                    metaDataLength = b * 16;
                }

                // Zero bytes pad the block and are dropped.
                if (
                        read > metaDataOffset + 1 &&
                                read <= (metaDataOffset + 1 + metaDataLength) &&
                                b != 0
                ) {
                    metaData.append((char) b);
                }
                // With a length byte of 0, this stops on the length byte itself and metaData stays
                // empty.
                if (read > metaDataOffset + metaDataLength) {
                    break;
                }
            } while (true);

            inputStream.close();
            metadata = parseMetadata(metaData.toString());
            result = metadata.get("StreamTitle");
        }catch (Exception e){}
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        // The radios are compared by reference, so a title that arrives after the user switched
        // radios is dropped.
        if(receiver != null)
            if(RadioPlayer.instance(ctx).getCurrentRadio() == radio)
                receiver.getTitle(result,radio);
        end();
    }

    private void end() {
        if(metadata != null) metadata.clear();
        metadata = null;
        radio = null;
        streamURL = null;
        ctx = null;
        receiver = null;
        Free = true;
    }


}
