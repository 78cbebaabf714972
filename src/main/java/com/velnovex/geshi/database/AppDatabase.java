/*
 * Room database with one table of Work rows, stored in work.db and reached through one shared
 * instance. getInstance is synchronized, so concurrent first calls build only one database.
 */
package com.velnovex.geshi.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {Work.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    private static AppDatabase instance;
    private static Context appContext;

    public abstract WorkDao workDao();

    /**
     * 页面在主线程直接读写，故允许主线程查询
     */
    public static synchronized AppDatabase getInstance(Context context) {
        // 应用（进程）变化时重新打开
        if (instance == null || appContext != context.getApplicationContext()) {
            appContext = context.getApplicationContext();
            instance = Room.databaseBuilder(appContext, AppDatabase.class, "work.db")
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }
}
