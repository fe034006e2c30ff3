/*
 * Wraps a Context so that the SQLiteOpenHelper built on it opens its database file at a path
 * chosen here. With external storage mounted, the file goes under DirManager.rootDir plus "/db";
 * if the file cannot be created there, or storage is not mounted, the wrapped context's default
 * database path is used. Both openOrCreateDatabase overrides open whatever file getDatabasePath
 * returns.
 */
package com.tencent.gamehelper.ui.information;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.tencent.common.collection.DirManager;

import java.io.File;
import java.io.IOException;

public class DatabaseContext extends ContextWrapper {

    public DatabaseContext(Context base) {
        super(base);
    }

    @Override
    public File getDatabasePath(String name) {
        File result = null;
        // With no storage mounted, the database goes to the app's default database directory.
        if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            result = super.getDatabasePath(name);
            if(!result.exists()){
                try {
                    // The file is created empty up front; SQLite opens a zero-length file as a
                    // new, empty database.
                    result.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }else{
            // For name "comment.db" this gives rootDir + "/db/comment.db".
            String dir = DirManager.rootDir + "/db";
            String dbpath = dir + "/" + name;
            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                // The mkdirs result is not checked; if the directory is missing, createNewFile
                // below throws IOException and the fallback path is taken.
                dirFile.mkdirs();
            }
            // False only when creating the file on external storage failed. The code then falls
            // back to the app's default database directory.
            boolean isDbExist = false;
            result = new File(dbpath);
            if (!result.exists()) {
                try {
                    isDbExist = result.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                isDbExist = true;
            }
            if(!isDbExist){
                // Fallback when the external file could not be created: the same name under the
                // default database directory.
                result = super.getDatabasePath(name);
                if(!result.exists()){
                    try {
                        result.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // The mode and factory arguments are ignored and a null cursor factory is used.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        // The error handler argument is ignored as well.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }
}
