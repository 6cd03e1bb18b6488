package com.fennora.faridlatrach;

import android.os.AsyncTask;

/**
 * A running track info task, as a screen holds it to cancel it: MetadataTask for a live stream,
 * AssetInfoTask or StreamInfoTask for a file.
 */
abstract class TrackInfoTask2<Params, Result> extends AsyncTask<Params, Void, Result>
{
}
