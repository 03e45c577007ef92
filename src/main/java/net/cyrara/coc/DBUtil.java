/*
 * Keeps purchase orders in the SQLite database order.db, in a table keyed by the pair productId
 * and extra. Inserting refuses a pair that is already stored, deleting removes a row by that pair,
 * and listing returns the newest 100 rows by time as maps of strings.
 */
package net.cyrara.coc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBUtil extends SQLiteOpenHelper {

    public DBUtil(Context context) {
        super(context, "order.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table user_order(" +
        		"productId TEXT , " +
        		"extra TEXT, " +
        		"sdkPayInfo TEXT," +
        		"time bigint, " +
        		"primary key (productId, extra))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("drop table if exists user_order");
    }

    public boolean insertOrderData(String productId, String extra, String sdkPayInfo, long time) {
        boolean flag = false;
        SQLiteDatabase db=getWritableDatabase();
        // An existing row with the same key makes the insert return false without writing
        // anything.
        Cursor cursor = db.rawQuery("Select * from user_order where productId = ? and extra=?", new String[]{ productId, extra });
        if (cursor.getCount() > 0) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("productId", productId);
        values.put("extra", extra);
        values.put("sdkPayInfo", sdkPayInfo);
        values.put("time", time);
        long result = db.insert("user_order", null, values);
        // SQLiteDatabase.insert returns -1 when the row could not be written.
        if (result != -1l) {
            flag = true;
        }
        return flag;
    }

    public boolean deleteOrder(String productId, String extra) {
        boolean flag = false;
        SQLiteDatabase db=getWritableDatabase();
        // delete returns the number of rows removed: true only when a row went.
        long res = db.delete("user_order","productId=? and extra=?", new String[]{productId, extra});
        if (res > 0) {
            flag = true;
        }
        return flag;
    }

    public List<Map<String, Object>> getOrderList(){
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        SQLiteDatabase db=getReadableDatabase();
        // Rows come newest first by time, and at most 100 are returned.
        Cursor cursor=db.rawQuery("Select * from user_order order by time desc limit 100", null);
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and the list is empty.
        cursor.moveToFirst();
        Map<String, Object> map = null;
        while(!cursor.isAfterLast()){
            map = new HashMap<String, Object>();
            // time is read with getString, so each map holds it as a string and not as a long.
            String orderTime = cursor.getString(cursor.getColumnIndex("time"));
            String productId = cursor.getString(cursor.getColumnIndex("productId"));
            String extra = cursor.getString(cursor.getColumnIndex("extra"));
            String sdkPayInfo = cursor.getString(cursor.getColumnIndex("sdkPayInfo"));
            map.put("time", orderTime);
            map.put("productId", productId);
            map.put("extra", extra);
            map.put("sdkPayInfo", sdkPayInfo);
            list.add(map);
            cursor.moveToNext();
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }
}
