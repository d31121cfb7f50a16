/*
 * Bundles one subscription's settings and run-time state: identity strings, the source URL, the
 * poll interval, flags, the sink connector, an optional polling source of its own, the set of
 * objects to read, and a start index for each log. The only setter stores those start indices by
 * log name. A poller records where it stopped with setCurrentStartIndex, and the next one picks
 * that index up with getCurrentStartIndex. The description set is a TreeSet, so its items are
 * ordered by their text and kept once each.
 */
package com.vallavio.aberdeen.interop.WITSMLSubscription.engine;

import com.vallavio.aberdeen.interop.RepositoryConnector;
import com.vallavio.aberdeen.interop.witsml.poll.LogIndex;
import com.vallavio.aberdeen.interop.witsml.poll.PollingSource;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * A subscription: what is read from a source (a WITSML publisher or store) and where it goes. The
 * polling sources keep their position in each log here, so a later source for the same log
 * resumes where the last one stopped.
 */
public class SubscriptionObject {

	private String uid;
	private String idSub;
	private String description;
	private String wmlpUrl;
	private int refreshInterval;
	private boolean realtime;
	private boolean overwriteData;
	private boolean sinkWriteFailed;
	private RepositoryConnector sinkConnector;
	private PollingSource dataProducer;
	/**
	 * Handed out as is by getSourceDataDescription, so callers add items straight into this set.
	 * Items with the same text are kept only once.
	 */
	private Set<SubscriptionDataDescriptionItem> sourceDataDescription = new TreeSet<SubscriptionDataDescriptionItem>();
	/**
	 * Keyed by log name. Setting the same log again replaces the earlier index. A log that was
	 * never set reads as null, and so does one that was set to null.
	 */
	private Map<String, LogIndex> currentStartIndices = new HashMap<String, LogIndex>();

	public String getUid() {
		return uid;
	}

	public String getIdSub() {
		return idSub;
	}

	public String getDescription() {
		return description;
	}

	public String getWmlpUrl() {
		return wmlpUrl;
	}

	/** Seconds between polls. */
	public int getRefreshInterval() {
		return refreshInterval;
	}

	public boolean getRealtime() {
		return realtime;
	}

	public boolean getOverwriteData() {
		return overwriteData;
	}

	public boolean hasSinkWriteFailed() {
		return sinkWriteFailed;
	}

	public RepositoryConnector getSinkConnector() {
		return sinkConnector;
	}

	/** A source of its own that replaces the log and trajectory polling; null for none. */
	public PollingSource getDataProducer() {
		return dataProducer;
	}

	public Set<SubscriptionDataDescriptionItem> getSourceDataDescription() {
		return sourceDataDescription;
	}

	/** The index the next read of the log starts at; null before the first read. */
	public LogIndex getCurrentStartIndex(String log) {
		return currentStartIndices.get(log);
	}

	/**
	 * Replaces any index already stored for this log; nothing is checked.
	 */
	public void setCurrentStartIndex(String log, LogIndex index) {
		currentStartIndices.put(log, index);
	}
}
