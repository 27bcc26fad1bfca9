package com.wm.voicetoword.database;

import android.app.Application;
import android.content.Context;

import com.wm.voicetoword.greendao.gen.DaoMaster;
import com.wm.voicetoword.greendao.gen.DaoSession;

/**
 * Holds the app's one greenDAO database and session. The session is opened on first use and
 * opened again after closeConnection, because screens still read it once MainActivity has closed
 * it.
 */
public class DaoManager {
    private static final String DB_NAME = "voicetoword.db";
    private static final DaoManager INSTANCE = new DaoManager();

    private Context context;
    private DaoMaster.DevOpenHelper helper;
    private DaoSession daoSession;

    private DaoManager() {
    }

    public static DaoManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application application) {
        closeConnection();
        context = application;
    }

    public synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            helper = new DaoMaster.DevOpenHelper(context, DB_NAME);
            daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        }
        return daoSession;
    }

    public synchronized void closeConnection() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
        if (daoSession != null) {
            daoSession.clear();
            daoSession = null;
        }
    }
}
