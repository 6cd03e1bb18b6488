package com.fennora.faridlatrach;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Sets a track as the ringtone, notification sound or alarm sound (a RingtoneManager TYPE_),
 * as a screen's context menu asks: the track is entered in the MediaStore in the matching public
 * folder of the external storage, copied there and made the default sound of its type. Answers
 * with RINGTONE_SET, or with ERROR and a message: a live stream, no external storage, or a
 * ringtone on a device without a phone (Wi-Fi only) is refused.
 */
public class SetRingtoneService extends IntentService
{
    static final String EXTRA_AUDIO_ITEM = "com.fennora.faridlatrach.SetRingtoneService.AUDIO_ITEM";
    static final String EXTRA_AUDIO_FOLDER = "com.fennora.faridlatrach.SetRingtoneService.AUDIO_FOLDER";
    static final String EXTRA_RINGTONE_TYPE = "com.fennora.faridlatrach.SetRingtoneService.RINGTONE_TYPE";
    static final String BROADCAST_RINGTONE_SET = "com.fennora.faridlatrach.SetRingtoneService.RINGTONE_SET";
    static final String BROADCAST_ERROR = "com.fennora.faridlatrach.SetRingtoneService.ERROR";
    static final String EXTRA_ERROR_MESSAGE = "com.fennora.faridlatrach.extra.ERROR_MESSAGE";

    public SetRingtoneService()
    {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        String typeName = getString((type == RingtoneManager.TYPE_NOTIFICATION) ? R.string.notification_sound
            : (type == RingtoneManager.TYPE_ALARM) ? R.string.alarm_sound : R.string.ringtone);
        if (item.getType().isLiveStream())
        {
            sendError(getString(R.string.unable_to_set_live_stream, typeName));
            return;
        }
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            sendError(getString(R.string.unable_to_set_no_external_storage, typeName));
            return;
        }
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if ((type == RingtoneManager.TYPE_RINGTONE) && (telephonyManager != null)
                && (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE))
        {
            sendError(getString(R.string.unable_to_set_ringtone_on_wifi, typeName));
            return;
        }
        try
        {
            Uri uri = addToMediaStore(item, folder, type);
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
            sendBroadcast(newBroadcast(BROADCAST_RINGTONE_SET));
        }
        catch (IOException e)
        {
            sendError(e.toString());
        }
    }

    /**
     * Enters the track in the MediaStore, in the public Ringtones, Notifications or Alarms folder
     * under its file name, and copies it there: the asset in folder, the cached file, or the
     * remote file.
     */
    private Uri addToMediaStore(AudioItem item, String folder, int type) throws IOException
    {
        String uri = item.getUri();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, uri.substring(uri.lastIndexOf('/') + 1));
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, (type == RingtoneManager.TYPE_NOTIFICATION)
            ? Environment.DIRECTORY_NOTIFICATIONS
            : (type == RingtoneManager.TYPE_ALARM) ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        Uri soundUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        InputStream in;
        if (item.isAsset())
        {
            in = getAssets().open(((folder == null) || (folder.length() == 0)) ? uri : folder + "/" + uri);
        }
        else
        {
            File cached = new File(AudioCacheMap.EMPTY.getTempPath(uri));
            in = cached.exists() ? new FileInputStream(cached) : new URL(uri).openStream();
        }
        OutputStream out = getContentResolver().openOutputStream(soundUri);
        try
        {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, count);
            }
        }
        finally
        {
            in.close();
            out.close();
        }
        return soundUri;
    }

    private void sendError(String message)
    {
        Intent intent = newBroadcast(BROADCAST_ERROR);
        intent.putExtra(EXTRA_ERROR_MESSAGE, message);
        sendBroadcast(intent);
    }

    private Intent newBroadcast(String action)
    {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }
}
