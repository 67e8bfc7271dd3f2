/*
 * Stores the travel app's local data in one SQLite file: source cities, recent bus searches,
 * contact offices and their cities, banners and seat colour schemes. Each public method opens the
 * database through getWritableDatabase and runs its own queries; most close it before returning,
 * while some, such as getContactCityCursor and getContactModifyDate, leave it open. Bulk saves run
 * a compiled INSERT OR REPLACE inside a transaction, so a row with an existing id overwrites the
 * old one. Recent searches work as a set: saveRecentSearch moves a route to the highest ID,
 * trimRecentSearches drops the oldest row once more than ten exist, and getRecentSearches reads
 * the newest ten. syncContactCities builds ContactUscity from ContactUsInfo, so contact info has
 * to be saved before it can yield any cities.
 */
package com.galnofen.vikastravels.preferences;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.galnofen.vikastravels.model.Banner;
import com.galnofen.vikastravels.model.City;
import com.galnofen.vikastravels.model.ContactDetail;
import com.galnofen.vikastravels.model.RecentSearch;
import com.galnofen.vikastravels.model.SeatColorScheme;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * File name handed to SQLiteOpenHelper; every table below lives in this one database.
     */
    private static final String DATABASE_NAME = "vikastravels";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, which drops and
     * rebuilds every table.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * scm_CityID is the primary key, so saveSourceCities' INSERT OR REPLACE overwrites a city that
     * arrives again with the same id rather than adding a second row.
     */
    String sourceCityTableSql = "CREATE TABLE  SourceCityMaster(" +
            "scm_CityID INTEGER PRIMARY KEY " +
            ",scm_CityName TEXT " +
            ",SCM_OrderBy INTEGER)";

    /**
     * ID is an INTEGER PRIMARY KEY, so SQLite assigns it when saveRecentSearch inserts without
     * one; newer rows get larger IDs, which is what ID DESC and MIN(ID) rely on elsewhere.
     */
    String recentSearchTableSql = "CREATE TABLE IF NOT EXISTS RecentSearchBus ( ID INTEGER PRIMARY KEY,FROM_ID TEXT NOT NULL, TO_ID text not null " +
            ", FROM_CITY text not null , TO_CITY text not null,DATE text not null);";

    /**
     * Column order matters: getContactUsInfos reads by position, e.g. index 7 is IsActive and 10
     * is Status.
     */
    String contactUsTableSql = "CREATE TABLE ContactUsInfo (" +
            " ID INTEGER PRIMARY KEY,CityName TEXT " +
            ", CityAreaName TEXT " +
            ",Address TEXT " +
            ",StateName TEXT " +
            ",ContactNumber TEXT " +
            ",EmailID TEXT " +
            ", IsActive TEXT " +
            ",CreateDate TEXT " +
            ",ModifyDate TEXT " +
            ",Status TEXT" + ",OrderBy TEXT ) ";

    /**
     * Holds one row per distinct contact city name; syncContactCities fills it and
     * getContactCityCursor exposes it.
     */
    String contactUsCityTableSql = "CREATE TABLE ContactUscity ( City_ID INTEGER PRIMARY KEY AUTOINCREMENT, City_Name TEXT NOT NULL ) ";
    /**
     * Overwritten on each getSourceCityNames call and holds the last array it returned.
     */
    public String cityNames[];

    /**
     * Passes no cursor factory; the database file is created and onCreate runs on the first
     * getWritableDatabase call.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Returns 1 when no exception is thrown and 0 otherwise.
     */
    public int saveRecentSearch(RecentSearch item) {
        int result = 1;
        SQLiteDatabase db = getWritableDatabase();
        try {
            // Looks up an existing row for the same FROM_ID/TO_ID pair so a repeated route is not
            // stored twice.
            Cursor cursor = db.query("RecentSearchBus", new String[]{"ID", "FROM_ID", "TO_ID", "FROM_CITY", "TO_CITY",
                            "DATE"}, "FROM_ID=? and TO_ID=?", new String[]{item.fromId, item.toId}, null, null, null);
            ContentValues v;
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Deleting the old row and inserting a fresh one gives the route a new, larger ID,
                // which moves it to the top of getRecentSearches. Example: a route stored as ID 3
                // while the highest is 7 comes back as ID 8.
                db.delete("RecentSearchBus", "ID=?", new String[]{cursor.getString(0)});
                v = new ContentValues();
                v.put("FROM_ID", item.fromId);
                v.put("TO_ID", item.toId);
                v.put("FROM_CITY", item.fromCity);
                v.put("TO_CITY", item.toCity);
                v.put("DATE", item.date);
            } else {
                v = new ContentValues();
                v.put("FROM_ID", item.fromId);
                v.put("TO_ID", item.toId);
                v.put("FROM_CITY", item.fromCity);
                v.put("TO_CITY", item.toCity);
                v.put("DATE", item.date);
            }
            cursor.close();
            // Both branches build the same values; only the delete above differs.
            db.insert("RecentSearchBus", null, v);
        } catch (Exception e) {
            result = 0;
            e.printStackTrace();
        }
        db.close();
        return result;
    }

    /**
     * Returns 0 when no city has this name; if several share it, the loop leaves the scm_CityID of
     * the last row the cursor returns.
     */
    public int getSourceCityId(String cityName) {
        String s = "SELECT scm_CityID FROM SourceCityMaster WHERE scm_CityName = ?";
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(s, new String[]{String.valueOf(cityName)});
        int id = 0;
        if (cursor.moveToFirst()) {
            do {
                id = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return id;
    }

    /**
     * Only the first row of SeatLayoutColor is read, so the list holds one scheme at most and is
     * empty when the table is empty. Columns are read by position in the order onCreate defines
     * them.
     */
    public List<SeatColorScheme> getSeatLayouts() {
        SQLiteDatabase db = getWritableDatabase();
        List<SeatColorScheme> results = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM SeatLayoutColor", null);
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                SeatColorScheme item = new SeatColorScheme();
                item.seatId = cursor.getInt(0);
                item.seatAvailable = cursor.getString(1);
                item.seatBooked = cursor.getString(2);
                item.seatLadies = cursor.getString(3);
                item.seatSelected = cursor.getString(4);
                results.add(item);
            }
        } catch (Exception e) {
        }
        cursor.close();
        db.close();
        return results;
    }

    /**
     * Rows with cityId of 0 or less are skipped; an empty or null name is stored as a single
     * space.
     */
    public void saveSourceCities(List<City> list) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.beginTransaction();
            String sql =
                    "INSERT OR REPLACE INTO SourceCityMaster (scm_CityID,scm_CityName,SCM_OrderBy) VALUES (?,?,?)";
            SQLiteStatement statement = db.compileStatement(sql);
            for (int i = 0; i < list.size(); i++) {
                City item = list.get(i);
                if (item.cityId > 0) {
                    statement.bindLong(1, item.cityId);
                    statement.bindString(2, item.cityName != null && item.cityName.length() > 0 ? item.cityName : " ");
                    // When orderBy is 0 or less, parameter 3 stays unbound after the previous
                    // clearBindings, so SCM_OrderBy is written as NULL.
                    if (item.orderBy > 0) {
                        statement.bindLong(3, item.orderBy);
                    }
                    statement.execute();
                    // Clearing bindings keeps one row's values, such as its order, from carrying
                    // over into the next row.
                    statement.clearBindings();
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        } catch (Exception e) {
        }
    }

    /**
     * Returns the stored name of the first ContactUscity row that matches exactly, or null when
     * none does; syncContactCities uses it as an exists check.
     */
    public String getContactCityName(String cityName) {
        SQLiteDatabase db = getWritableDatabase();
        String req = "SELECT * FROM ContactUscity  WHERE City_Name=? ";
        Cursor cursor = db.rawQuery(req, new String[]{cityName});
        String storedCityName;
        if (cursor.getCount() < 1)
        {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        storedCityName = cursor.getString(cursor.getColumnIndex("City_Name"));
        cursor.close();
        return storedCityName;
    }

    /**
     * Empties SeatLayoutColor; because saveSeatLayouts uses plain insert, existing SEAT_IDs can
     * only be replaced after this runs.
     */
    public void clearSeatLayouts() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("Delete From SeatLayoutColor");
            db.close();
        } catch (Exception e) {
        }
    }

    /**
     * Each row is inserted on its own, without a transaction; an insert that conflicts on SEAT_ID
     * does not replace the stored row.
     */
    public void saveSeatLayouts(List<SeatColorScheme> list) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            for (int i = 0; i < list.size(); i++) {
                SeatColorScheme item = list.get(i);
                ContentValues v = new ContentValues();
                v.put("SEAT_ID", item.seatId);
                v.put("SEAT_AVAILABLE", item.seatAvailable);
                v.put("SEAT_BOOKED", item.seatBooked);
                v.put("SEAT_LADIES", item.seatLadies);
                v.put("SEAT_SELECTED", item.seatSelected);
                db.insert("SeatLayoutColor", null, v);
            }
            db.close();
        } catch (Exception e) {
        }
    }

    /**
     * Returns ModifyDate from the first ContactUsInfo row for this city, or null when the city has
     * no row.
     */
    public String getContactModifyDate(String cityName) {
        SQLiteDatabase db = getWritableDatabase();
        String req = "SELECT ModifyDate FROM ContactUsInfo  WHERE CityName=?";
        Cursor cursor = db.rawQuery(req, new String[]{cityName});
        String modifyDate = null;
        if (cursor.getCount() < 1)
        {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        modifyDate = cursor.getString(cursor.getColumnIndex("ModifyDate"));
        cursor.close();
        return modifyDate;
    }

    /**
     * Returns true when the whole list was written and false when any exception occurred; the
     * catch ends the transaction without marking it successful, so none of the rows from this call
     * are kept.
     */
    public boolean saveContactUsInfo(List<ContactDetail> list) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            String sql =
                    "INSERT OR REPLACE INTO ContactUsInfo (ID,CityName," +
                            "CityAreaName,Address,StateName,ContactNumber,EmailID,IsActive,CreateDate,ModifyDate,Status,OrderBy) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            SQLiteStatement statement = db.compileStatement(sql);
            for (int i = 0; i < list.size(); i++) {
                ContactDetail item = new ContactDetail();
                item = list.get(i);
                // only active
                if (item.id != null && item.id.length() > 0) {
                    // Only entries whose isActive is exactly "1" are stored; a null isActive
                    // throws here and sends control to the catch, returning false.
                    if (item.isActive.equals("1")) {
                        if (item.id != null && item.id.length() > 0) {
                            // Integer.parseInt throws on a non-numeric id, which likewise rolls
                            // back the whole batch.
                            statement.bindLong(1, Integer.parseInt(item.id));
                        }
                        // Empty or null fields are bound as a single space, so every column gets a
                        // string.
                        statement.bindString(2, item.cityName != null && item.cityName.length() > 0 ? item.cityName : " ");
                        statement.bindString(3, item.cityAreaName != null && item.cityAreaName.length() > 0 ? item.cityAreaName : " ");
                        statement.bindString(4, item.address != null && item.address.length() > 0 ? item.address : " ");
                        statement.bindString(5, item.stateName != null && item.stateName.length() > 0 ? item.stateName : " ");
                        statement.bindString(6, item.contactNumber != null && item.contactNumber.length() > 0 ? item.contactNumber : " ");
                        statement.bindString(7, item.emailId != null && item.emailId.length() > 0 ? item.emailId : " ");
                        statement.bindString(8, item.isActive != null && item.isActive.length() > 0 ? item.isActive : " ");
                        statement.bindString(9, item.createDate != null && item.createDate.length() > 0 ? item.createDate : " ");
                        statement.bindString(10, item.modifyDate != null && item.modifyDate.length() > 0 ? item.modifyDate : " ");
                        statement.bindString(11, item.status != null && item.status.length() > 0 ? item.status : " ");
                        statement.bindString(12, item.orderBy != null && item.orderBy.length() > 0 ? item.orderBy : " ");
                        statement.execute();
                        statement.clearBindings();
                    }
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            db.endTransaction();
            db.close();
            return false;
        }
    }

    /**
     * Result length is the row count plus one: index 0 holds the prompt and the names follow in
     * SCM_OrderBy order. Example: three cities give a four-element array with the names at indexes
     * 1 to 3.
     */
    public String[] getSourceCityNames() {
        SQLiteDatabase db = getWritableDatabase();
        String sqlSt = "SELECT * FROM SourceCityMaster ORDER BY SCM_OrderBy";
        Cursor cursor = db.rawQuery(sqlSt, null);
        cityNames = new String[cursor.getCount() + 1];
        cityNames[0] = "Select Source City";
        int counter = 0;
        if (cursor.moveToFirst()) {
            do {
                // Pre-incrementing counter writes the first name at index 1, keeping index 0 for
                // the prompt.
                cityNames[++counter] = cursor.getString(1).toString();
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return cityNames;
    }

    /**
     * Removes every source city; saveSourceCities can then load a fresh list.
     */
    public void clearSourceCities() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("Delete From SourceCityMaster");
        db.close();
    }

    /**
     * Works like saveContactUsInfo: entries without an id are skipped, empty fields become a
     * space, and an exception (including a non-numeric id in Long.valueOf) rolls back every row
     * and returns false.
     */
    public boolean saveBanners(List<Banner> list) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            String sql = "INSERT OR REPLACE INTO BannerInfo " +
                    "(IM_ID,IM_Type,IM_Message,IM_FromDate,IM_ToDate,IM_Duration) VALUES (?,?,?,?,?,?)";
            SQLiteStatement statement = db.compileStatement(sql);
            for (int i = 0; i < list.size(); i++) {
                Banner item = new Banner();
                item = list.get(i);
                if (item.id != null && item.id.length() > 0) {
                    statement.bindLong(1, Long.valueOf(item.id));
                    statement.bindString(2, item.type != null && item.type.length() > 0 ? item.type : " ");
                    statement.bindString(3, item.detail != null && item.detail.length() > 0 ? item.detail : " ");
                    statement.bindString(4, item.startDate != null && item.startDate.length() > 0 ? item.startDate : " ");
                    statement.bindString(5, item.endDate != null && item.endDate.length() > 0 ? item.endDate : " ");
                    statement.bindString(6, item.duration != null && item.duration.length() > 0 ? item.duration : " ");
                    statement.execute();
                    statement.clearBindings();
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            db.endTransaction();
            db.close();
            return false;
        }
    }

    /**
     * Rows are ordered by ID descending, so the most recently saved search comes first and at most
     * ten are returned; an empty table gives an empty list.
     */
    public List<RecentSearch> getRecentSearches() {
        SQLiteDatabase db = getWritableDatabase();
        List<RecentSearch> results = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM RecentSearchBus ORDER BY ID DESC " + "LIMIT 10 ", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                RecentSearch item = new RecentSearch();
                item.id = cursor.getString(0);
                item.fromId = cursor.getString(1);
                item.toId = cursor.getString(2);
                item.fromCity = cursor.getString(3);
                item.toCity = cursor.getString(4);
                item.date = cursor.getString(5);
                results.add(item);
                cursor.moveToNext();
            }
        }
        cursor.close();
        db.close();
        return results;
    }

    /**
     * Deletes only one row per call: when the table has more than ten rows, the row with the
     * smallest ID goes. Example: twelve stored searches leave eleven after one call. Returns 1
     * when a row was deleted.
     */
    public int trimRecentSearches() {
        int result = 0;
        SQLiteDatabase db = getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM RecentSearchBus", null);
            if (cursor.getCount() > 10) {
                cursor.close();
                // MIN(ID) always yields one row, and the table is known to hold more than ten rows
                // here, so its value is the oldest ID.
                cursor = db.rawQuery(" SELECT  MIN(ID) FROM RecentSearchBus", null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    db.delete("RecentSearchBus", "ID=?", new String[]{cursor.getString(0)});
                    result = 1;
                }
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        db.close();
        return result;
    }

    /**
     * Returns only rows whose IsActive is "1", compared without regard to case. CreateDate and
     * ModifyDate (indexes 8 and 9) are not copied and stay unset on each item.
     */
    public List<ContactDetail> getContactUsInfos() {
        SQLiteDatabase db = getWritableDatabase();
        List<ContactDetail> list = new ArrayList<>();
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM ContactUsInfo ", null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    ContactDetail item = new ContactDetail();
                    item.id = cursor.getString(0);
                    item.cityName = cursor.getString(1);
                    item.cityAreaName = cursor.getString(2);
                    item.address = cursor.getString(3);
                    item.stateName = cursor.getString(4);
                    item.contactNumber = cursor.getString(5);
                    item.emailId = cursor.getString(6);
                    item.isActive = cursor.getString(7);
                    item.status = cursor.getString(10);
                    item.orderBy = cursor.getString(11);
                    if (item.isActive != null && item.isActive.length() > 0) {
                        if (item.isActive.equalsIgnoreCase("1")) {
                            list.add(item);
                        }
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
        return list;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(sourceCityTableSql);
        db.execSQL(recentSearchTableSql);
        db.execSQL(contactUsTableSql);
        db.execSQL(contactUsCityTableSql);
        //banner info
        db.execSQL("CREATE TABLE BannerInfo ( IM_ID INTEGER PRIMARY KEY,IM_Type TEXT NOT NULL, IM_Message text not null " +
                ", IM_FromDate text not null , IM_ToDate text not null,IM_Duration " +
                "text not null);");
        // SEAT_ID is the primary key, so a second row with the same id cannot be inserted.
        db.execSQL("CREATE TABLE SeatLayoutColor ( SEAT_ID INTEGER PRIMARY KEY,SEAT_AVAILABLE TEXT NOT NULL, SEAT_BOOKED text not null " +
                ", SEAT_LADIES text not null , SEAT_SELECTED text not null);");
    }

    /**
     * Copies each CityName from ContactUsInfo into ContactUscity unless getContactCityName already
     * finds it; a city that appears twice is inserted on its first occurrence and skipped on the
     * second, because that earlier insert is already visible.
     */
    public void syncContactCities() {
        SQLiteDatabase db = getWritableDatabase();
        Cursor results = db.rawQuery("SELECT CityName FROM ContactUsInfo", null);
        if (results != null) {
            if (results.moveToFirst()) {
                do {
                    String CityName = results.getString(results.getColumnIndex("CityName"));

                    ContentValues values = new ContentValues();
                    values.put("City_Name", CityName);
                    // The lookup runs on every row, so each city is matched against what earlier
                    // iterations have already inserted.
                    String cityNameExists = getContactCityName(CityName);
                    if (cityNameExists != null && cityNameExists.length() > 0) {
                        if (cityNameExists.equals(CityName)) {
                            //do nothing
                        }
                    } else {
                        db.insert("ContactUscity", null, values);

                    }
                } while (results.moveToNext());
            }
            results.close();
            db.close();
        }
    }

    /**
     * Hands back an open cursor over City_Name; the caller owns it and must close it, so the
     * database is left open here.
     */
    public Cursor getContactCityCursor() {
        SQLiteDatabase db = getWritableDatabase();
        return db.query("ContactUscity", new String[]{"City_Name"}, null, null, null, null, null);
    }

    /**
     * Empties both contact tables; returns 1 on success and 0 when an exception was swallowed.
     */
    public int clearContactData() {
        int res = 0;
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("Delete From ContactUscity");
            db.execSQL("Delete From ContactUsInfo");
            db.close();
            res = 1;
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * Returns 1 after BannerInfo is emptied and 0 if an exception was swallowed.
     */
    public int clearBanners() {
        int res = 0;
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("Delete From BannerInfo");
            db.close();
            res = 1;
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * IM_Type has TEXT affinity, so SQLite compares the literal 1 as the text '1' and matches the
     * stored type strings. Only id, type, detail and duration are filled; the date columns are
     * skipped.
     */
    public List<Banner> getType1Banners() {
        SQLiteDatabase db = getWritableDatabase();
        List<Banner> list = new ArrayList<>();
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM bannerInfo WHERE IM_Type = 1", null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    Banner item = new Banner();
                    item.id = cursor.getString(0);
                    item.type = cursor.getString(1);
                    item.detail = cursor.getString(2);
                    item.duration = cursor.getString(5);
                    list.add(item);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
        }
        db.close();
        return list;
    }

    /**
     * Same query and mapping as getType1Banners, but for banners of type 2.
     */
    public List<Banner> getType2Banners() {
        SQLiteDatabase db = getWritableDatabase();
        List<Banner> list = new ArrayList<>();
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM bannerInfo WHERE IM_Type = 2", null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    Banner item = new Banner();
                    item.id = cursor.getString(0);
                    item.type = cursor.getString(1);
                    item.detail = cursor.getString(2);
                    item.duration = cursor.getString(5);
                    list.add(item);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
        }
        db.close();
        return list;
    }

    /**
     * Same query and mapping as getType1Banners, but for banners of type 4.
     */
    public List<Banner> getType4Banners() {
        SQLiteDatabase db = getWritableDatabase();
        List<Banner> list = new ArrayList<>();
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM bannerInfo WHERE IM_Type = 4", null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    Banner item = new Banner();
                    item.id = cursor.getString(0);
                    item.type = cursor.getString(1);
                    item.detail = cursor.getString(2);
                    item.duration = cursor.getString(5);
                    list.add(item);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
        }
        db.close();
        return list;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS SourceCityMaster");
        db.execSQL("DROP TABLE IF EXISTS ContactUsInfo");
        db.execSQL("DROP TABLE IF EXISTS RecentSearchBus");
        db.execSQL("DROP TABLE IF EXISTS ContactUscity");
        db.execSQL("DROP TABLE IF EXISTS BannerInfo");
        db.execSQL("DROP TABLE IF EXISTS SeatLayoutColor");
        onCreate(db);
    }

    /**
     * Opens the database for the caller's reads; each method above opens it too, and close()
     * closes it.
     */
    public void open() {
        // The first call creates the file and runs onCreate; later calls return the already opened
        // database.
        getWritableDatabase();
    }
}
