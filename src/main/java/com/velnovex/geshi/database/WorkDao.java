/*
 * Room access to the work table: insert, update and delete Work rows, and list one file type
 * newest first. The two default methods fix the type to 0 for video and 1 for audio.
 */
package com.velnovex.geshi.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface WorkDao {

    @Insert
    long insertWork(Work work);

    @Query("SELECT * FROM work WHERE fileType = :fileType ORDER BY time DESC")
    List<Work> getWorkList(int fileType);

    default List<Work> getWorkVideoList() {
        return getWorkList(0);
    }

    default List<Work> getWorkAudioList() {
        return getWorkList(1);
    }

    @Delete
    void deleteWork(Work work);

    /**
     * Returns the number of rows removed, which is 0 when no row has that uid.
     */
    @Query("DELETE FROM work WHERE uid = :uid")
    int deleteWorkById(long uid);

    @Update
    void updateWork(Work work);
}
