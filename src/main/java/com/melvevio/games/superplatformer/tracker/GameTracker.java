package com.melvevio.games.superplatformer.tracker;

/**
 * Told what the player sees and does: 101 the level map shows, 3 a level starts, 2 a level ends.
 */
public interface GameTracker {

	/**
	 * Called with 101 when the level map shows.
	 */
	void trackScreen(int resourceId);

	/**
	 * Called with 3 when a level shows and with 2 when it ends.
	 */
	void trackEvent(int resourceId);
}
