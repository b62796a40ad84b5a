package com.jaldevio.cough;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's server status page, /7.html on the stream's host, whose body is
 * "currentlisteners,streamstatus,peaklisteners,maxlisteners,uniquelisteners,bitrate,songtitle",
 * usually wrapped in html tags. The stats go to the html listener; the base listener hears of a
 * cancellation.
 */
class HtmlTrackInfoTask extends BaseTrackInfoTask<String>
{
	interface Listener
	{
		void onTrackInfoLoaded(TrackStats stats);

		/**
		 * Told, on the task's thread, the stream's address when its page could not be fetched
		 * (-1) or not parsed (-3); such a stream then gets no stats.
		 */
		void onHtmlLoaded(String html, int code);
	}

	private final Listener htmlListener;

	HtmlTrackInfoTask(BaseTrackInfoTask.Listener listener, Listener htmlListener)
	{
		super(listener);
		this.htmlListener = htmlListener;
	}

	@Override
	protected TrackStats doInBackground(String... urls)
	{
		StringBuilder page = new StringBuilder();
		try
		{
			HttpURLConnection connection = (HttpURLConnection)new URL(new URL(urls[0]), "/7.html").openConnection();
			// The server answers other clients with the stream itself.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			try
			{
				for (String line; (line = reader.readLine()) != null;)
					page.append(line);
			}
			finally
			{
				reader.close();
			}
		}
		catch (IOException e)
		{
			htmlListener.onHtmlLoaded(urls[0], -1);
			return TrackStats.empty();
		}
		// The song title may itself hold commas, so it takes the rest of the line.
		String[] fields = page.toString().replaceAll("<[^>]*>", "").trim().split(",", 7);
		try
		{
			TrackStats stats = new TrackStats();
			stats.currentListeners = Integer.parseInt(fields[0].trim());
			stats.serverStatus = Integer.parseInt(fields[1].trim());
			stats.peakListeners = Integer.parseInt(fields[2].trim());
			stats.maxListeners = Integer.parseInt(fields[3].trim());
			stats.uniqueListeners = Integer.parseInt(fields[4].trim());
			stats.bitrate = Integer.parseInt(fields[5].trim());
			stats.songTitle = fields[6].trim();
			return stats;
		}
		catch (NumberFormatException | ArrayIndexOutOfBoundsException e)
		{
			htmlListener.onHtmlLoaded(urls[0], -3);
			return TrackStats.empty();
		}
	}

	@Override
	protected void onPostExecute(TrackStats stats)
	{
		htmlListener.onTrackInfoLoaded(stats);
	}
}
