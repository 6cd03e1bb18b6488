package com.fennora.faridlatrach;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the Shoutcast status page ("7.html") of a live stream's server into a LoadedTrack. The
 * page's body is one line: current listeners, status, peak listeners, max listeners, unique
 * listeners, bitrate, song title.
 */
final class MetadataTask extends TrackInfoTask2<String, LoadedTrack>
{
    private final PlaybackCallback4 listener;

    /** The stream's address, as given to execute(). */
    private String uri;

    /** 0, or -1 when the page can't be read, or -3 when it isn't a status page. */
    private int error;

    MetadataTask(final PlaybackCallback4 listener)
    {
        this.listener = listener;
    }

    @Override
    protected final LoadedTrack doInBackground(final String... params)
    {
        uri = params[0];

        final String page;
        try {
            page = readStatusPage(uri);
        }
        catch (IOException e) {
            error = -1;
            return LoadedTrack.empty();
        }

        final String lowerCase = page.toLowerCase();
        final int start = lowerCase.indexOf("<body>");
        final int end = lowerCase.indexOf("</body>");
        if (start >= 0 && end > start) {
            // The song title comes last and may itself hold commas.
            final String[] fields = page.substring(start + "<body>".length(), end).split(",", 7);
            if (fields.length == 7) {
                try {
                    return new LoadedTrack(Integer.parseInt(fields[0].trim()),
                                           Integer.parseInt(fields[1].trim()),
                                           Integer.parseInt(fields[2].trim()),
                                           Integer.parseInt(fields[3].trim()),
                                           Integer.parseInt(fields[4].trim()),
                                           Integer.parseInt(fields[5].trim()),
                                           fields[6]);
                }
                catch (NumberFormatException e) {
                }
            }
        }

        error = -3;
        return LoadedTrack.empty();
    }

    /** The status page lies at /7.html on the stream's server. */
    private static String readStatusPage(final String uri) throws IOException
    {
        final URL stream = new URL(uri);
        final HttpURLConnection connection = (HttpURLConnection) new URL(stream.getProtocol(),
            stream.getHost(), stream.getPort(), "/7.html").openConnection();
        // A Shoutcast server sends its status pages to browsers only, and the stream to others.
        connection.setRequestProperty("User-Agent", "Mozilla/5.0");
        try {
            final BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            final StringBuilder page = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                page.append(line);
            }
            in.close();
            return page.toString();
        }
        finally {
            connection.disconnect();
        }
    }

    @Override
    protected final void onPostExecute(final LoadedTrack track)
    {
        if (error != 0) {
            listener.onError(uri, error);
        }
        listener.onTrackLoaded(track);
    }
}
