package com.norrilor.serendipity.internal.service;

import android.content.Intent;

import androidx.annotation.NonNull;

import app.sync.BackgroundSyncTask;

/**
 * Runs the SDK's daily background sync.
 */
public class LifeCycleJobIntentService extends NorrilorJobIntentService {

    @Override
    protected void onHandleWork(@NonNull final Intent intent) {
        BackgroundSyncTask.runSync(getApplicationContext());
    }
}
