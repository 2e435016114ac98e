/*
 * Runs PermissionManager initialization automatically at process start. When declared as a
 * provider, the platform creates it and calls onCreate during startup, before
 * Application.onCreate. The data methods are stubs that serve nothing.
 */
package com.zennolio.gamesdk.utils.permissions;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import com.zennolio.gamesdk.utils.permissions.log.DebugLog;

/**
 * 用于进行程序初始化
 */
public class InitProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        DebugLog.log(InitProvider.class.getSimpleName(), "auto init");
        // The cast needs getContext to return the Application object; any other Context would
        // throw ClassCastException here.
        Application application = (Application) getContext();
        PermissionManager.getInstance().init(application);
        // Returning true reports the provider as loaded successfully.
        return true;
    }

    /**
     * Stub data operations: delete and update report zero rows, and the rest return null.
     */
    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        return 0;
    }
}
