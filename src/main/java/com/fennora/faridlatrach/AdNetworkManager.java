/*
 * Holds one static reference per ad network and forwards Activity lifecycle events to each of
 * them, skipping any that is null. Start, stop and destroy calls go to every present network in
 * the same fixed order. As an ActivityViewHandler, it also keeps a shared fallback index.
 * showNextFallbackNetwork advances that index, looks for a network whose index matches, marks it
 * as a fallback with this handler as its listener, and loads its ad into the view returned by
 * ViewUtils.replaceView; resetFallbackIndex rewinds the scan. All of this state is static, so
 * every instance and caller shares one set of networks and one index.
 */
package com.fennora.faridlatrach;

import android.app.Activity;
import android.view.View;

/**
 * Static class to manage ad networks.
 */
public final class AdNetworkManager implements ActivityViewHandler {

	// fields
	private static AbstractPlayerHelper AdNetworkPlugin;
	/**
	 * Each network reference starts as null, and every dispatch method checks it before calling,
	 * so a network that was never created gets no callbacks. In this class only LeadBoltNetwork is
	 * ever assigned, lazily, by showNextFallbackNetwork.
	 */
	private static AbstractPlayerHelper AdNetworkModule;
	private static AbstractPlayerHelper AdNetworkClient;
	private static AbstractPlayerHelper AdNetworkBridge;
	/**
	 * SettingsBaseImpl, LeadBoltNetwork, NoopPlaybackHook, DisabledHandler and NullPanelHelper are
	 * fields that share their type's name. In an expression such as
	 * SettingsBaseImpl.onActivityStart(activity), Java resolves the simple name to the field
	 * rather than the type, so the call goes to the stored instance.
	 */
	private static SettingsBaseImpl SettingsBaseImpl;
	private static AbstractPlayerHelper AdNetworkConnector;
	private static LeadBoltNetwork LeadBoltNetwork;
	private static AbstractPlayerHelper AdNetworkProvider;
	private static NoopPlaybackHook NoopPlaybackHook;
	private static AbstractPlayerHelper AdNetworkAgent;
	private static AbstractPlayerHelper BroadcastReceiverHelper;
	private static AbstractPlayerHelper AdNetworkController;
	private static DisabledHandler DisabledHandler;
	private static NullPanelHelper NullPanelHelper;
	private static AbstractPlayerHelper AdNetworkHandler;

	/** Index of the last chosen fallback network */
	private static int fallbackIndex;

	/** Whether LeadBolt may be chosen as a fallback network */
	private static final boolean LEADBOLT_ENABLED = false;

	private static final boolean FALLBACK_DEBUG = false;

	private static int networkSlot1 = -1;
	private static int networkSlot2 = -1;
	private static int networkSlot3 = -1;
	private static int networkSlot4 = -1;
	private static int networkSlot5 = -1;
	private static int networkSlot6 = -1;
	private static int networkSlot7 = 0;
	private static int networkSlot8 = -1;
	private static int networkSlot9 = -1;
	private static int networkSlot10 = -1;
	private static int networkSlot11 = -1;
	private static int networkSlot12 = -1;
	private static int networkSlot13 = -1;
	private static int networkSlot14 = -1;
	private static int networkSlot15 = -1;
	private static int networkSlot16 = -1;
	private static int networkSlot17 = -1;
	private static int networkSlot18 = -1;
	private static int networkSlot19 = -1;
	private static int networkSlot20 = -1;
	private static int networkSlot21 = -1;
	private static int networkSlot22 = -1;
	private static int networkSlot23 = -1;
	private static int networkSlot24 = -1;
	private static int networkSlot25 = -1;
	private static int networkSlot26 = -1;
	private static int networkSlot27 = -1;
	private static int networkSlot28 = -1;
	private static int networkSlot29 = -1;
	private static int networkSlot30 = -1;

	private static boolean networksInitialized = false;

	/** Max index of fallback networks that we'll attempt to load */
	private static final int MAX_FALLBACK_INDEX = Math.max(LEADBOLT_ENABLED ? 1 : 0, 9);

	// methods
	static void dispatchActivityStart(Activity activity) {
		// Calls follow field declaration order, Plugin first and Handler last;
		// dispatchActivityStop and dispatchActivityDestroy use the same order, so networks start,
		// stop and are destroyed in one consistent sequence.
		if (AdNetworkPlugin != null)
			AdNetworkPlugin.onActivityStart(activity);
		if (AdNetworkModule != null)
			AdNetworkModule.onActivityStart(activity);
		if (AdNetworkClient != null)
			AdNetworkClient.onActivityStart(activity);
		if (AdNetworkBridge != null)
			AdNetworkBridge.onActivityStart(activity);
		if (SettingsBaseImpl != null)
			SettingsBaseImpl.onActivityStart(activity);
		if (AdNetworkConnector != null)
			AdNetworkConnector.onActivityStart(activity);
		if (LeadBoltNetwork != null)
			LeadBoltNetwork.onActivityStart(activity);
		if (AdNetworkProvider != null)
			AdNetworkProvider.onActivityStart(activity);
		if (NoopPlaybackHook != null)
			NoopPlaybackHook.onActivityStart(activity);
		if (AdNetworkAgent != null)
			AdNetworkAgent.onActivityStart(activity);
		if (BroadcastReceiverHelper != null)
			BroadcastReceiverHelper.onActivityStart(activity);
		if (AdNetworkController != null)
			AdNetworkController.onActivityStart(activity);
		if (DisabledHandler != null)
			DisabledHandler.onActivityStart(activity);
		if (NullPanelHelper != null)
			NullPanelHelper.onActivityStart(activity);
		if (AdNetworkHandler != null)
			AdNetworkHandler.onActivityStart(activity);
	}

	static void dispatchPause() {
		if (AdNetworkPlugin != null) {
			AbstractPlayerHelper network = AdNetworkPlugin;
		}
		if (AdNetworkModule != null) {
			AbstractPlayerHelper network = AdNetworkModule;
		}
		if (AdNetworkClient != null) {
			AbstractPlayerHelper network = AdNetworkClient;
		}
		if (AdNetworkBridge != null) {
			AbstractPlayerHelper network = AdNetworkBridge;
		}
		if (SettingsBaseImpl != null) {
			SettingsBaseImpl network = SettingsBaseImpl;
		}
		if (AdNetworkConnector != null) {
			AbstractPlayerHelper network = AdNetworkConnector;
		}
		if (LeadBoltNetwork != null) {
			LeadBoltNetwork network = LeadBoltNetwork;
		}
		if (AdNetworkProvider != null) {
			AbstractPlayerHelper network = AdNetworkProvider;
		}
		if (NoopPlaybackHook != null) {
			NoopPlaybackHook network = NoopPlaybackHook;
		}
		if (AdNetworkAgent != null) {
			AbstractPlayerHelper network = AdNetworkAgent;
		}
		if (BroadcastReceiverHelper != null) {
			AbstractPlayerHelper network = BroadcastReceiverHelper;
		}
		if (AdNetworkController != null) {
			AbstractPlayerHelper network = AdNetworkController;
		}
		if (DisabledHandler != null) {
			DisabledHandler network = DisabledHandler;
		}
		if (NullPanelHelper != null) {
			NullPanelHelper network = NullPanelHelper;
		}
		if (AdNetworkHandler != null) {
			AbstractPlayerHelper network = AdNetworkHandler;
		}
	}

	/**
	 * Forwards onActivityStop to each non-null network, in the same order as
	 * dispatchActivityStart.
	 */
	static void dispatchActivityStop(Activity activity) {
		if (AdNetworkPlugin != null)
			AdNetworkPlugin.onActivityStop(activity);
		if (AdNetworkModule != null)
			AdNetworkModule.onActivityStop(activity);
		if (AdNetworkClient != null)
			AdNetworkClient.onActivityStop(activity);
		if (AdNetworkBridge != null)
			AdNetworkBridge.onActivityStop(activity);
		if (SettingsBaseImpl != null)
			SettingsBaseImpl.onActivityStop(activity);
		if (AdNetworkConnector != null)
			AdNetworkConnector.onActivityStop(activity);
		if (LeadBoltNetwork != null)
			LeadBoltNetwork.onActivityStop(activity);
		if (AdNetworkProvider != null)
			AdNetworkProvider.onActivityStop(activity);
		if (NoopPlaybackHook != null)
			NoopPlaybackHook.onActivityStop(activity);
		if (AdNetworkAgent != null)
			AdNetworkAgent.onActivityStop(activity);
		if (BroadcastReceiverHelper != null)
			BroadcastReceiverHelper.onActivityStop(activity);
		if (AdNetworkController != null)
			AdNetworkController.onActivityStop(activity);
		if (DisabledHandler != null)
			DisabledHandler.onActivityStop(activity);
		if (NullPanelHelper != null)
			NullPanelHelper.onActivityStop(activity);
		if (AdNetworkHandler != null)
			AdNetworkHandler.onActivityStop(activity);
	}

	static void dispatchResume() {
		if (AdNetworkPlugin != null) {
			AbstractPlayerHelper network = AdNetworkPlugin;
		}
		if (AdNetworkModule != null) {
			AbstractPlayerHelper network = AdNetworkModule;
		}
		if (AdNetworkClient != null) {
			AbstractPlayerHelper network = AdNetworkClient;
		}
		if (AdNetworkBridge != null) {
			AbstractPlayerHelper network = AdNetworkBridge;
		}
		if (SettingsBaseImpl != null) {
			SettingsBaseImpl network = SettingsBaseImpl;
		}
		if (AdNetworkConnector != null) {
			AbstractPlayerHelper network = AdNetworkConnector;
		}
		if (LeadBoltNetwork != null) {
			LeadBoltNetwork network = LeadBoltNetwork;
		}
		if (AdNetworkProvider != null) {
			AbstractPlayerHelper network = AdNetworkProvider;
		}
		if (NoopPlaybackHook != null) {
			NoopPlaybackHook network = NoopPlaybackHook;
		}
		if (AdNetworkAgent != null) {
			AbstractPlayerHelper network = AdNetworkAgent;
		}
		if (BroadcastReceiverHelper != null) {
			AbstractPlayerHelper network = BroadcastReceiverHelper;
		}
		if (AdNetworkController != null) {
			AbstractPlayerHelper network = AdNetworkController;
		}
		if (DisabledHandler != null) {
			DisabledHandler network = DisabledHandler;
		}
		if (NullPanelHelper != null) {
			NullPanelHelper network = NullPanelHelper;
		}
		if (AdNetworkHandler != null) {
			AbstractPlayerHelper network = AdNetworkHandler;
		}
	}

	/**
	 * The same Activity is passed to each network's onActivityDestroy. The fields are not cleared
	 * afterwards, so the same instances stay referenced and receive any later dispatches.
	 */
	static void dispatchActivityDestroy(Activity activity) {
		if (AdNetworkPlugin != null)
			AdNetworkPlugin.onActivityDestroy(activity);
		if (AdNetworkModule != null)
			AdNetworkModule.onActivityDestroy(activity);
		if (AdNetworkClient != null)
			AdNetworkClient.onActivityDestroy(activity);
		if (AdNetworkBridge != null)
			AdNetworkBridge.onActivityDestroy(activity);
		if (SettingsBaseImpl != null)
			SettingsBaseImpl.onActivityDestroy(activity);
		if (AdNetworkConnector != null)
			AdNetworkConnector.onActivityDestroy(activity);
		if (LeadBoltNetwork != null)
			LeadBoltNetwork.onActivityDestroy(activity);
		if (AdNetworkProvider != null)
			AdNetworkProvider.onActivityDestroy(activity);
		if (NoopPlaybackHook != null)
			NoopPlaybackHook.onActivityDestroy(activity);
		if (AdNetworkAgent != null)
			AdNetworkAgent.onActivityDestroy(activity);
		if (BroadcastReceiverHelper != null)
			BroadcastReceiverHelper.onActivityDestroy(activity);
		if (AdNetworkController != null)
			AdNetworkController.onActivityDestroy(activity);
		if (DisabledHandler != null)
			DisabledHandler.onActivityDestroy(activity);
		if (NullPanelHelper != null)
			NullPanelHelper.onActivityDestroy(activity);
		if (AdNetworkHandler != null)
			AdNetworkHandler.onActivityDestroy(activity);
	}

	static void dispatchRelease() { }

	/**
	 * Setting the index to 0 makes the next showNextFallbackNetwork call start its scan at index
	 * 1, because that method always begins one past the stored index.
	 */
	@Override
	public final void resetFallbackIndex() {
		String mTempString = "resetting mCurrentFallbackIndex from " + fallbackIndex + " to 0";
		fallbackIndex = 0;
	}

	/**
	 * With a null view the whole call does nothing, and the fallback index does not move.
	 */
	@Override
	public final void showNextFallbackNetwork(Activity activity, View view) {
		if (view != null) {
			FallbackAdNetwork chosen = null;
			String mTempString = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + fallbackIndex;
			mTempString = "getNextFallbackNetwork starting from: " + (fallbackIndex + 1);
			// The stored index moves forward by one before the scan, even if nothing is chosen.
			// Starting from 0, a first call scans 1 through 9 and leaves fallbackIndex at 1; a
			// second call scans 2 through 9 and leaves it at 2.
			int i = fallbackIndex + 1;
			fallbackIndex = i;
			// only LeadBolt can be chosen, and only while it is enabled
			for (; i <= MAX_FALLBACK_INDEX; i++) {
				if (LEADBOLT_ENABLED && i == -1) {
					// Records the matched index so the next call resumes just after it.
					fallbackIndex = i;
					// The LeadBolt instance is created once and reused by later calls, since the
					// field is static.
					if (LeadBoltNetwork == null)
						LeadBoltNetwork = new LeadBoltNetwork();
					chosen = LeadBoltNetwork;
					mTempString = "chose LeadBolt, index: " + i;
					break;
				}
			}
			if (chosen != null) {
				// The listener and the fallback flag are set before loadAd runs, so the network
				// already has them while it loads.
				chosen.listener = this;
				chosen.isFallback = true;
			}

			if (chosen != null) {
				// The passed view and the network's layout id go to ViewUtils.replaceView; the ad
				// loads only into the non-null view that call returns.
				View adView = ViewUtils.replaceView(view, chosen.getLayoutId());
				if (adView != null)
					chosen.loadAd(activity, adView);
			}
		}
	}
}
