package com.fennora.faridlatrach;

/**
 * Reorders app choices by exponentially-decayed launch history, mutating the
 * activity's resolve-info list in place.
 */
final class UsageRanker implements com.fennora.faridlatrach.ListsCallback {

	/** Owning chooser whose list this reorders. */
	final com.fennora.faridlatrach.IntentChooserHistory owner;
	/** Resolve entries keyed by package name, rebuilt on each pass. */
	private final java.util.Map itemsByPackage;

	private UsageRanker(final IntentChooserHistory owner) {
		this.owner = owner;
		itemsByPackage = new java.util.HashMap();
	}

	UsageRanker(final IntentChooserHistory owner, final byte ignored) {
		this(owner);
	}

	/** Reweights the entries from the history and sorts them. */
	@Override
	public final void onListsChanged(java.util.List resolveInfos,
			final java.util.List history) {
		java.util.Map weightedByPackage = itemsByPackage;
		weightedByPackage.clear();
		int resolveCount = resolveInfos.size();
		for (int index = 0; index < resolveCount; ++index) {
			WeightedResolveInfo resolveInfo = null;
			resolveInfo = ((com.fennora.faridlatrach.WeightedResolveInfo) resolveInfos
					.get(index));
			// Weights reset to 0, so a package absent from history sorts with weight 0.
			resolveInfo.weight = 0.0f;
			java.lang.String packageName = resolveInfo.resolveInfo.activityInfo.packageName;
			// Duplicate package names keep only the last entry, which alone receives weight.
			weightedByPackage.put(packageName, resolveInfo);
		}
		float decay = 1.0f;
		int historyCount = history.size();
		// History is walked from its end, so the last record counts fully.
		for (int index = historyCount - 1; index >= 0; --index) {
			ActivityTimeWeight timeWeight = (ActivityTimeWeight) history
					.get(index);
			java.lang.String packageName = timeWeight.component
					.getPackageName();
			com.fennora.faridlatrach.WeightedResolveInfo resolveInfo = (WeightedResolveInfo) weightedByPackage
					.get(packageName);
			if (resolveInfo != null) {
				float weight = (float) resolveInfo.weight;
				float newWeight = timeWeight.weight;
				weight += newWeight * decay;
				resolveInfo.weight = weight;
				// Each further match counts 0.95 times the previous one.
				newWeight = 0.95f * decay;
				decay = newWeight;
			}
		}
		// Entries must be Comparable, or Collections.sort throws ClassCastException.
		java.util.Collections.sort(resolveInfos);
	}

}
