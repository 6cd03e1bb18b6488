/*
 * Receives two raw lists together, the parsed items and the tracks.
 */
package com.fennora.faridlatrach;

import java.util.List;

public interface ListsCallback {
	void onListsChanged(List parsedItems, List tracks);
}
