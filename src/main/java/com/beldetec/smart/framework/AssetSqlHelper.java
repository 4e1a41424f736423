/*
 * Builds or rebuilds a SQLite database by running a SQL script stored as an app asset.
 * SQLiteOpenHelper calls onCreate on first open and onUpgrade when the version given to the
 * constructor is higher than the stored one. Both read the whole asset, split it on newlines and
 * execute each line in file order.
 */
package com.beldetec.smart.framework;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedInputStream;
import java.io.IOException;

//// 执行create factory在asset中的信息来完成database的创建。
public class AssetSqlHelper extends SQLiteOpenHelper {
    private SQLiteDatabase db;
    private Context context;
    private String assetName;

    public AssetSqlHelper(Context context, String dbName, int version, String assetName){
        super(context, dbName, null, version);
        this.context = context;
        this.assetName = assetName;
    }

    @Override
    public synchronized void close(){
        if (db != null)
            db.close();
        super.close();
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        try (BufferedInputStream in =
                    new BufferedInputStream(context.getAssets().open(assetName))) {
            String result = "";
            int i;
            // Each byte is mapped to one char, so the script is read as single-byte text; -1 marks
            // the end of the stream.
            while ((i = in.read()) != -1 && i != -2){
                result = result + (char)i;
            }
            System.out.println("onCreate DB SQL = " + result.split("\n"));
            // Every line must hold exactly one complete statement, because each element goes to
            // its own execSQL call.
            String[] sQL = result.split("\n");
            for (int j=0;j<sQL.length; j++){
                db.execSQL(sQL[j]);
            }
        } catch (IOException e){
            // A missing or unreadable asset fails the open, so the database is not counted as
            // created without the script and the next open tries again.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try (BufferedInputStream in =
                    new BufferedInputStream(context.getAssets().open(assetName))) {
            String result = "";
            int i;
            while ((i = in.read()) != -1 && i != -2){
                result = result + (char)i;
            }
            System.out.println("onUpgrade DB SQL = " + result.split("\n"));
            // oldVersion and newVersion are not consulted, so the same full script runs again
            // against the existing database.
            String[] sQL = result.split("\n");
            for (int j=0;j<sQL.length; j++){
                db.execSQL(sQL[j]);
            }
        } catch (IOException e){
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
