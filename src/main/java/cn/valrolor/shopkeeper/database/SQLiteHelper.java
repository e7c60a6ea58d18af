/*
 * Keeps the shop app's local data in one SQLite database: users, categories, materials, order
 * rules, daily orders with their details and a cached detail draft, examine orders, bulletins,
 * questions with answers, campaigns and bills. Schema work is handed to the ITable objects in
 * iTables, which onCreate, onUpgrade and clearData walk in array order inside one transaction. The
 * sync methods take server JSON, parse each element through a bean's parseJSON and write it with
 * asContentValues. They either wipe the table first or update by key and insert when nothing
 * matched. The getters read rows back through each bean's parseCursor, and the class is one shared
 * instance, so every caller works on the same database.
 */
package cn.valrolor.shopkeeper.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import cn.valrolor.shopkeeper.database.bean.AnswerInfo;
import cn.valrolor.shopkeeper.database.bean.BillDetailInfo;
import cn.valrolor.shopkeeper.database.bean.BillInfo;
import cn.valrolor.shopkeeper.database.bean.BillRecordInfo;
import cn.valrolor.shopkeeper.database.bean.BulletinInfo;
import cn.valrolor.shopkeeper.database.bean.CampaignInfo;
import cn.valrolor.shopkeeper.database.bean.CategoryInfo;
import cn.valrolor.shopkeeper.database.bean.DailyOrderDetailInfo;
import cn.valrolor.shopkeeper.database.bean.DailyOrderInfo;
import cn.valrolor.shopkeeper.database.bean.ExamineOrderDetailInfo;
import cn.valrolor.shopkeeper.database.bean.ExamineOrderInfo;
import cn.valrolor.shopkeeper.database.bean.MaterialInfo;
import cn.valrolor.shopkeeper.database.bean.OrderRuleInfo;
import cn.valrolor.shopkeeper.database.bean.QuestionInfo;
import cn.valrolor.shopkeeper.database.bean.ShopUserInfo;
import cn.valrolor.shopkeeper.pref.AppPref_;
import cn.valrolor.shopkeeper.util.Formatter;
import cn.valrolor.shopkeeper.util.MetaDataUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AndroidAnnotations makes this a singleton bean, so every injection point gets the same helper
 * and therefore the same cached SQLiteDatabase.
 */
@EBean(scope = EBean.Scope.Singleton)
public class SQLiteHelper extends SQLiteOpenHelper {
	/**
	 * AndroidAnnotations fills this in with the root context after construction; onUpgrade uses it
	 * to reach the app preferences, not the constructor's parameter.
	 */
	@RootContext
	Context context;
	/**
	 * Passed to the superclass, so opening a database stored under a lower number runs onUpgrade
	 * with the stored number as oldVersion, while a fresh database runs onCreate.
	 */
	public final static int VERSION = 46;
	/**
	 * The order here is the order in which create, upgrade and clear calls reach the tables.
	 */
	public final ITable[] iTables;
	public SQLiteHelper(Context context) {
		// The file name comes from the "database_name" meta-data entry of the application, read
		// through MetaDataUtils.
		super(context, MetaDataUtils.getAppMetaDataString(context,
				"database_name", ""), null, VERSION);
		iTables = new ITable[] { new ShopUser(), new Category(),
				new Material(), new OrderRule(), new DailyOrder(),
				new DailyOrderDetail(), new CachedDailyOrderDetail(),
				new ErpBill(), new ExamineOrder(), new ExamineOrderDetail(),
				new Bulletin(), new Question(), new Answer(),
				new Notification(), new Bill(),new BillRecord(),
				new BillDetail(), new Campaign()};
	}

	/**
	 * Each ITable issues its own create statements, and the transaction is marked successful only
	 * after the last one has returned.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.beginTransaction();
		for (ITable iTable : iTables) {
			iTable.onCreate(db);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Each ITable gets both versions and decides itself which steps apply; opening version 45 data
	 * with VERSION 46, for example, calls every table's onUpgrade(db, 45, 46).
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.beginTransaction();
		for (ITable iTable : iTables) {
			iTable.onUpgrade(db, oldVersion, newVersion);
		}
		// Only an upgrade that crosses from 26 or below to 27 or above writes an empty string to
		// the syncDate preference; an upgrade from 30 to 46 leaves it alone.
		if (oldVersion <= 26 && newVersion >= 27) {
			new AppPref_(context).edit().syncDate().put("");
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Asks each ITable to clear its own data, in iTables order, with all of them committed
	 * together.
	 */
	public void clearData() {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();

		for (ITable iTable : iTables) {
			iTable.onClear(db);
		}

		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Matches rows by the name column, whereas checkLogin matches by loginUserID. Every row with
	 * that name gets the new password, and the number of changed rows is not reported.
	 */
	public void changePassword(String userName, String userPassword) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		ContentValues values = new ContentValues();
		values.put("password", userPassword);
		db.update("ShopUser", values, "name=?",
				new String[] { String.valueOf(userName) });
		db.setTransactionSuccessful();
		db.endTransaction();

	}

	/**
	 * Returns the id column of the first ShopUser row whose loginUserID and password both equal
	 * the arguments, or -1 when none match. String.valueOf turns a null argument into the text
	 * "null" rather than binding NULL.
	 */
	public int checkLogin(String user, String pass) {
		SQLiteDatabase db = getReadableDatabase();
		int result;
		String sql = "select id from ShopUser where loginUserID=? and password=?";
		Cursor s = db.rawQuery(sql, new String[] { String.valueOf(user),
				String.valueOf(pass) });
		if (s.getCount() < 1) {
			result = -1;
		} else {
			s.moveToFirst();
			result = s.getInt(0);
		}
		s.close();
		return result;
	}

	/**
	 * Yields the number of ShopUser rows, 0 when the count row cannot be read, and -1 when opening
	 * or reading throws SQLiteDiskIOException, so callers can tell an empty table from an
	 * unreadable one.
	 */
	public int getUserCount() {
		int i;
		try {
			SQLiteDatabase db = getReadableDatabase();
			i = 0;
			String preSQL = "select count(_id) from ShopUser";
			Cursor c = db.rawQuery(preSQL, null);
			if (c != null) {
				if (c.moveToFirst()) {
					i = c.getInt(0);
				}
				c.close();
			}
		} catch (SQLiteDiskIOException e) {
			i = -1;
		}
		return i;
	}

	/**
	 * sync shopUser table
	 * 
	 * @param shopUsers
	 */
	public void syncShopUser(ArrayList<ShopUserInfo> shopUsers) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		// delete all
		db.execSQL("DELETE FROM ShopUser;UPDATE sqlite_sequence SET seq=0 WHERE name='ShopUser';");

		// After the wipe, a null list leaves ShopUser empty; the wipe and the inserts commit
		// together.
		if (shopUsers != null) {
			for (ShopUserInfo info : shopUsers) {
				db.insert("ShopUser", null, info.asContentValues());
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Upserts each bulletin by id: the update is tried first and an insert follows only when it
	 * touched no rows. A JSONException stops the loop, but the bulletins written before it are
	 * still committed.
	 */
	public void syncBulletin(JSONArray jsonBulletinArray) {

		if (jsonBulletinArray != null) {
			SQLiteDatabase db = getWritableDatabase();
			db.beginTransaction();
			try {
				for (int i = 0; i < jsonBulletinArray.length(); i++) {
					BulletinInfo bulletinInfo = new BulletinInfo();
					bulletinInfo.parseJSON(jsonBulletinArray.getJSONObject(i));

					if (db.update("Bulletin", bulletinInfo.asContentValues(),
							"id=" + bulletinInfo.getId(), null) == 0) {
						db.insert("Bulletin", null,
								bulletinInfo.asContentValues());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		// delete more than 60 days data
		Calendar cal = Calendar.getInstance();
		// Pruning runs on every call, even with a null array, and outside the sync transaction.
		// Calendar.add carries across month boundaries, so the day 10 of a month minus 60 days
		// lands about two months earlier. The cutoff is formatted with Formatter.dateTime and
		// compared with published as text.
		cal.setTime(new Date());
		cal.add(Calendar.DAY_OF_MONTH, -60);
		String sql = "delete from Bulletin where published < '"
				+ Formatter.dateTime.format(cal.getTime()) + "'";
		getWritableDatabase().execSQL(sql);

	}

	/**
	 * Marks the given object as read in memory as well as in the table, and writes back all of its
	 * current values, not just the read flag, to the row with its id.
	 */
	public void readBulletin(BulletinInfo bulletinInfo) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		bulletinInfo.setRead(1);
		db.update("Bulletin", bulletinInfo.asContentValues(), "id=?",
				new String[] { String.valueOf(bulletinInfo.getId()) });
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Counts bulletins whose read value differs from 1. Under SQL rules a row whose read is NULL
	 * is not counted, because NULL<>1 is not true.
	 */
	public int getUnreadBulletinCount() {
		SQLiteDatabase db = getReadableDatabase();
		int count = 0;
		String sql = "select count(_id) from Bulletin where read<>1";
		Cursor c = db.rawQuery(sql, null);
		if (c != null) {
			c.moveToFirst();
			count = c.getInt(0);
			c.close();
		}
		return count;
	}

	/**
	 * With onlyUnRead true the same read<>1 filter as getUnreadBulletinCount applies; either way
	 * rows come highest id first. An empty table gives an empty list, since the failed moveToFirst
	 * leaves isAfterLast true.
	 */
	public ArrayList<BulletinInfo> getBulletinInfo(boolean onlyUnRead) {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<BulletinInfo> list = new ArrayList<BulletinInfo>();

		String sql = "select * from Bulletin"
				+ (onlyUnRead ? " where read<>1" : "") + " order by id desc";

		Cursor c = db.rawQuery(sql, null);
		if (c != null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				BulletinInfo bulletinInfo = new BulletinInfo();
				bulletinInfo.parseCursor(c);
				list.add(bulletinInfo);
				c.moveToNext();
			}
			c.close();
		}
		return list;
	}
	
	
	/**
	 * When includeNoChildren is false, only categories whose code appears as categoryCode on at
	 * least one Material row are returned. Hidden materials count too, since no hideFlg filter
	 * applies here, and results are sorted by code.
	 */
	public ArrayList<CategoryInfo> getCategoryList(boolean includeNoChildren) {
		SQLiteDatabase db = getReadableDatabase();
		
		String sql = "select * from Category ";
		if(!includeNoChildren){
			sql += " where code in (select distinct categoryCode from Material)";
		}
		sql+= " order by code asc";
		ArrayList<CategoryInfo> list = new ArrayList<CategoryInfo>();
		Cursor c = db.rawQuery(sql, null);
		if (c != null) {
			while(c.moveToNext()){
				list.add(new CategoryInfo().parseCursor(c));
			}
			c.close();
		}
		return list;
	}

	/**
	 * Returns the first DailyOrder row with that orderCode, or null when none exists.
	 */
	public DailyOrderInfo getDailyOrderByCode(String code) {
		SQLiteDatabase db = getReadableDatabase();
		String sql = "select * from DailyOrder where orderCode=?";
		DailyOrderInfo dailyOrder = null;
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(code) });
		if (c != null) {
			if (c.moveToFirst()) {
				dailyOrder = new DailyOrderInfo().parseCursor(c);
			}
			c.close();
		}
		return dailyOrder;
	}

	// sync Category
	public void syncCategories(JSONArray jsonCategoryArray) {
		// This fully replaces Category. A null or empty array leaves the table empty. A
		// JSONException rolls the sync back, so the table keeps its earlier rows.
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();

		// delete all recoder
		db.execSQL("DELETE FROM Category;UPDATE sqlite_sequence SET seq=0 WHERE name='Category';");

		if (jsonCategoryArray != null && jsonCategoryArray.length() > 0) {
			try {
				for (int i = 0; i < jsonCategoryArray.length(); i++) {
					CategoryInfo categoryInfo = new CategoryInfo();
					categoryInfo.parseJSON(jsonCategoryArray.getJSONObject(i));
					db.insert("Category", null, categoryInfo.asContentValues());
				}
			} catch (JSONException e) {
				e.printStackTrace();
				db.endTransaction();
				return;
			}
		}

		db.setTransactionSuccessful();
		db.endTransaction();
	}

	// sync Material
	public void syncMaterials(JSONArray jsonMaterialArray) {
		// Uses the same full replace as syncCategories: a null or empty array leaves Material
		// empty, and a JSONException rolls back to the previous rows.
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();

		// delete all recoder
		db.execSQL("DELETE FROM Material;UPDATE sqlite_sequence SET seq=0 WHERE name='Material';");

		if (jsonMaterialArray != null && jsonMaterialArray.length() > 0) {
			try {
				for (int i = 0; i < jsonMaterialArray.length(); i++) {
					MaterialInfo materialInfo = new MaterialInfo();
					materialInfo.parseJSON(jsonMaterialArray.getJSONObject(i));
					db.insert("Material", null, materialInfo.asContentValues());
				}
			} catch (JSONException e) {
				e.printStackTrace();
				db.endTransaction();
				return;
			}
		}

		db.setTransactionSuccessful();
		db.endTransaction();
	}

	// sync OrderRule
	public void syncOrderRules(JSONArray jsonOrderRuleOneArray,
			JSONArray jsonOrderRuleTwoArray, JSONArray jsonOrderRuleFiveArray) {
		// All three arrays are written into the single OrderRule table after one wipe. A
		// JSONException in any of them rolls the sync back, so the table keeps its earlier rules.
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();

		// delete all recoder
		db.execSQL("DELETE FROM OrderRule;UPDATE sqlite_sequence SET seq=0 WHERE name='OrderRule';");

		if (jsonOrderRuleOneArray != null && jsonOrderRuleOneArray.length() > 0) {
			try {
				for (int i = 0; i < jsonOrderRuleOneArray.length(); i++) {
					OrderRuleInfo orderRuleInfo = new OrderRuleInfo();
					orderRuleInfo
							.parseJSON(jsonOrderRuleOneArray.getJSONObject(i));
					db.insert("OrderRule", null, orderRuleInfo.asContentValues());
				}
			} catch (JSONException e) {
				e.printStackTrace();
				db.endTransaction();
				return;
			}
		}

		// A null or empty second or fifth array is simply skipped, and rows from the other arrays
		// still commit.
		if (jsonOrderRuleTwoArray != null && jsonOrderRuleTwoArray.length() > 0) {
			try {
				for (int i = 0; i < jsonOrderRuleTwoArray.length(); i++) {
					OrderRuleInfo orderRuleInfo = new OrderRuleInfo();
					orderRuleInfo
							.parseJSON(jsonOrderRuleTwoArray.getJSONObject(i));
					db.insert("OrderRule", null, orderRuleInfo.asContentValues());
				}
			} catch (JSONException e) {
				e.printStackTrace();
				db.endTransaction();
				return;
			}
		}

		if (jsonOrderRuleFiveArray != null && jsonOrderRuleFiveArray.length() > 0) {
			try {
				for (int i = 0; i < jsonOrderRuleFiveArray.length(); i++) {
					OrderRuleInfo orderRuleInfo = new OrderRuleInfo();
					orderRuleInfo
							.parseJSON(jsonOrderRuleFiveArray.getJSONObject(i));
					db.insert("OrderRule", null, orderRuleInfo.asContentValues());
				}
			} catch (JSONException e) {
				e.printStackTrace();
				db.endTransaction();
				return;
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Returns every OrderRule row in whatever order SQLite yields, since no ordering is requested.
	 */
	public ArrayList<OrderRuleInfo> getOrderRules() {
		ArrayList<OrderRuleInfo> orderRules = new ArrayList<OrderRuleInfo>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("OrderRule", null, null, null, null, null,
				null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				OrderRuleInfo orderInfo = new OrderRuleInfo();
				orderRules.add(orderInfo.parseCursor(cursor));
			}
			cursor.close();
		}
		return orderRules;
	}

	/**
	 * Empties DailyOrder and DailyOrderDetail together in one transaction; unlike syncOrders with
	 * clean set, it inserts nothing afterwards.
	 */
	public void clearOrders() {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();

		// delete DailyOrder table
		db.execSQL("DELETE FROM DailyOrder;UPDATE sqlite_sequence SET seq=0 WHERE name='DailyOrder';");
		db.execSQL("DELETE FROM DailyOrderDetail;UPDATE sqlite_sequence SET seq=0 WHERE name='DailyOrderDetail';");
		
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	/**
	 * With clean set, both order tables are wiped first. Headers are then upserted by id and no
	 * details are written here, so details already stored stay as they were. The returned list
	 * holds every header parsed before a possible JSONException, and those writes are committed.
	 */
	public ArrayList<DailyOrderInfo> syncOrders(JSONArray jsonOrderArray,boolean clean) {
		ArrayList<DailyOrderInfo> orders = new ArrayList<DailyOrderInfo>();
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		if(clean){
			// delete DailyOrder table
			db.execSQL("DELETE FROM DailyOrder;UPDATE sqlite_sequence SET seq=0 WHERE name='DailyOrder';");
			db.execSQL("DELETE FROM DailyOrderDetail;UPDATE sqlite_sequence SET seq=0 WHERE name='DailyOrderDetail';");
		}
		
		if (jsonOrderArray != null) {
			try {
				for (int i = 0; i < jsonOrderArray.length(); i++) {
					JSONObject jsonOrder = jsonOrderArray.getJSONObject(i);

					DailyOrderInfo dailyOrderInfo = new DailyOrderInfo();
					dailyOrderInfo.parseJSON(jsonOrder);

					// An update count of 0 means no row had that id, so the header is inserted
					// instead.
					if (db.update("DailyOrder", dailyOrderInfo.asContentValues(),
							"id=" + dailyOrderInfo.getId(), null) == 0) {
						db.insert("DailyOrder", null,
								dailyOrderInfo.asContentValues());
					}
					orders.add(dailyOrderInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
				
		db.setTransactionSuccessful();
		db.endTransaction();
		return orders;
	}

	// update DailyOrder table and DailyOrderDetail table
	public void syncOrderDetails(JSONObject jsonOrder) {

		// The header is upserted by id, then all of its detail rows are replaced. When
		// "order_details" is missing, the order ends up with no details. A detail that fails to
		// parse rolls the sync back, so the order keeps its earlier details.
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();

		try {
			DailyOrderInfo dailyOrderInfo = new DailyOrderInfo();
			dailyOrderInfo.parseJSON(jsonOrder);

			if (db.update("DailyOrder", dailyOrderInfo.asContentValues(),
					"id=" + dailyOrderInfo.getId(), null) == 0) {
				db.insert("DailyOrder", null, dailyOrderInfo.asContentValues());
			}

			// delete all recoder
			db.delete("DailyOrderDetail",
					"orderID=" + dailyOrderInfo.getId(), null);

			// optJSONArray returns null when the key is absent or not an array, so no exception
			// comes from this call.
			JSONArray jsonOrderDetailArray = jsonOrder
					.optJSONArray("order_details");
			if (jsonOrderDetailArray != null) {
				try {
					for (int i = 0; i < jsonOrderDetailArray.length(); i++) {

						DailyOrderDetailInfo dailyOrderDetailInfo = new DailyOrderDetailInfo();
						// Each detail's orderID comes from its own JSON; it is not set to the
						// header's id here.
						dailyOrderDetailInfo.parseJSON(jsonOrderDetailArray
								.getJSONObject(i));
						db.insert("DailyOrderDetail", null,
								dailyOrderDetailInfo.asContentValues());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					db.endTransaction();
					return;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * A null array leaves Campaign untouched. Otherwise the table is cleared and refilled. Any
	 * exception, not only a JSON one, is caught and rolls the refill back, so the table keeps its
	 * earlier rows.
	 */
	public void syncCampaign(JSONArray jsonArray) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		if (jsonArray != null) {
			try {

				db.execSQL("delete from Campaign");
				for (int i = 0; i < jsonArray.length(); i++) {
					CampaignInfo campaignInfo = new CampaignInfo();
					campaignInfo.parseJSON(jsonArray.getJSONObject(i));
					db.insert("Campaign", null, campaignInfo.asContentValues());
				}
			} catch (JSONException e) {
				e.printStackTrace();
				db.endTransaction();
				return;
			}
			catch (Exception e) {
				e.printStackTrace();
				db.endTransaction();
				return;
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Returns all Campaign rows in storage order, or an empty list.
	 */
	public ArrayList<CampaignInfo> getCampaigns() {
		ArrayList<CampaignInfo> list = new ArrayList<CampaignInfo>();
		String sql = "select * from Campaign";
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(sql, null);
		if (c != null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				list.add(new CampaignInfo().parseCursor(c));
				c.moveToNext();
			}
			c.close();
		}
		return list;
	}
	
	/**
	 * Never returns null: with no matching row the fresh CampaignInfo comes back unfilled. If
	 * several rows share the id, each later one is parsed over the earlier, so the last wins.
	 */
	public CampaignInfo getCampaignsById(int id) {
		CampaignInfo campaignInfo = new CampaignInfo();
		String sql="select * from Campaign where id =" + id;
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(sql, null);
		if (c != null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				campaignInfo.parseCursor(c);
				c.moveToNext();
			}
			c.close();
		}
		return campaignInfo;
	}

	/**
	 * Reads the cached rows into DailyOrderDetailInfo objects, the same bean type used for
	 * DailyOrderDetail, in storage order.
	 */
	public ArrayList<DailyOrderDetailInfo> getCachedOrderDetails() {

		ArrayList<DailyOrderDetailInfo> list = new ArrayList<DailyOrderDetailInfo>();
		SQLiteDatabase db = getReadableDatabase();

		Cursor c = db.query("CachedDailyOrderDetail", null, null, null, null,
				null, null);

		if (c != null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				DailyOrderDetailInfo di = new DailyOrderDetailInfo();
				list.add(di.parseCursor(c));
				c.moveToNext();
			}
			c.close();
		}

		return list;

	}

	// update CachedDailyOrderDetail table
	public void setCachedOrderDetails(Collection<DailyOrderDetailInfo> orderDetails) {
		// A null collection leaves the cache untouched, while an empty one clears it.
		if (orderDetails == null) {
			return;
		}
		SQLiteDatabase db = getWritableDatabase();

		db.beginTransaction();

		// delete all recoder
		db.execSQL("DELETE FROM CachedDailyOrderDetail;UPDATE sqlite_sequence SET seq=0 WHERE name='CachedDailyOrderDetail';");

		for (DailyOrderDetailInfo di : orderDetails) {
			// The orderID is set to 0 on the caller's own object before the insert, so the cached
			// rows belong to no order and the caller sees the change as well.
			di.setOrderID(0);
			db.insert("CachedDailyOrderDetail", null, di.asContentValues());
		}

		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * orderBy is pasted verbatim after ORDER BY, for example "id desc"; null or empty falls back
	 * to "id asc". The long orderID is concatenated into the SQL.
	 */
	public ArrayList<DailyOrderDetailInfo> getOrderDetailsByOrderID(long orderID,
			String orderBy) {
		String sql = "select * from DailyOrderDetail where orderID=" + orderID
				+ " order by " + (TextUtils.isEmpty(orderBy) ? "id asc" : orderBy);

		ArrayList<DailyOrderDetailInfo> list = new ArrayList<DailyOrderDetailInfo>();

		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(sql, null);
		if (c != null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				DailyOrderDetailInfo d = new DailyOrderDetailInfo();
				d.parseCursor(c);
				list.add(d);
				c.moveToNext();
			}
			c.close();
		}

		return list;
	}

	public ArrayList<DailyOrderDetailInfo> getOrderDetailsByOrderCode(String orderCode,
			String orderBy) {
		// The subquery picks the order id for the code. When no order has that code it yields
		// NULL, orderID=NULL matches nothing, and the list is empty; if several orders share the
		// code, SQLite uses the first row the subquery returns.
		String sql = "select * from DailyOrderDetail"
				+ " where orderID=(select id from DailyOrder where orderCode=?)"
				+ " order by "
				+ (TextUtils.isEmpty(orderBy) ? "id asc" : orderBy);

		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(orderCode) });

		ArrayList<DailyOrderDetailInfo> list = new ArrayList<DailyOrderDetailInfo>();

		if (c != null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				DailyOrderDetailInfo d = new DailyOrderDetailInfo();
				d.parseCursor(c);
				list.add(d);
				c.moveToNext();
			}
			c.close();
		}
		return list;
	}

	/**
	 * Empties the cache without an explicit transaction; getCachedOrderDetails afterwards returns
	 * an empty list.
	 */
	public void clearCachedOrderDetails() {
		SQLiteDatabase db = getWritableDatabase();
		// delete all recoder
		db.execSQL("DELETE FROM CachedDailyOrderDetail;UPDATE sqlite_sequence SET seq=0 WHERE name='CachedDailyOrderDetail';");
	}

	/**
	 * withHide true returns every material; false keeps only rows whose hideFlg is 0.
	 */
	public ArrayList<MaterialInfo> getMaterials(boolean withHide) {

		String sql = "select * from Material " + (withHide ? "" : "where hideFlg=0");
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(sql, null);

		ArrayList<MaterialInfo> list = new ArrayList<MaterialInfo>();

		if (c != null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				MaterialInfo m = new MaterialInfo();
				m.parseCursor(c);
				list.add(m);
				c.moveToNext();
			}
			c.close();
		}
		return list;
	}

	/**
	 * Returns only visible materials (hideFlg 0) of the given categoryCode.
	 */
	public ArrayList<MaterialInfo> getMaterialsByCategoryCode(String code) {

		String sql = "select * from Material where categoryCode=? and hideFlg=0";
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(code) });

		ArrayList<MaterialInfo> list = new ArrayList<MaterialInfo>();
		if (c != null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				MaterialInfo m = new MaterialInfo();
				m.parseCursor(c);
				list.add(m);
				c.moveToNext();
			}
			c.close();
		}
		return list;
	}

	/**
	 * Looks up by materialCode regardless of hideFlg, giving null when absent and the first row
	 * when several match.
	 */
	public MaterialInfo getMaterialByMaterialCode(String code) {
		String sql = "select * from Material where materialCode=?";
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(code) });
		MaterialInfo materialInfo = null;
		if (c != null) {
			if (c.moveToFirst()) {
				materialInfo = new MaterialInfo();
				materialInfo.parseCursor(c);
			}
			c.close();
		}

		return materialInfo;
	}

	/**
	 * Returns the first Category row with that code, or null.
	 */
	public CategoryInfo getCategoryByCategoryCode(String code) {
		String sql = "select * from Category where code =? ";
		CategoryInfo categoryInfo = null;
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(code) });
		if (c != null) {
			if (c.moveToFirst()) {
				categoryInfo = new CategoryInfo();
				categoryInfo.parseCursor(c);
			}
			c.close();
		}

		return categoryInfo;
	}

	/**
	 * Returns every DailyOrder row, newest created first, with no status or cancel filter. The
	 * cursor is used without a null check.
	 */
	public ArrayList<DailyOrderInfo> getFinishDailyOrderList() {
		ArrayList<DailyOrderInfo> list = new ArrayList<DailyOrderInfo>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query("DailyOrder", null, null, null, null, null,
				"created desc");
		c.moveToFirst();
		while (!c.isAfterLast()) {
			DailyOrderInfo dailyOrder = new DailyOrderInfo();
			dailyOrder.parseCursor(c);
			list.add(dailyOrder);
			c.moveToNext();
		}
		c.close();

		return list;
	}

	/**
	 * Picks the newest non-cancelled order whose created text starts with today's date as
	 * formatted by Formatter.date; the trailing % makes the LIKE a prefix match. Returns null when
	 * no such order exists.
	 */
	@SuppressLint("SimpleDateFormat")
	public DailyOrderInfo getTodayOrder() {
		DailyOrderInfo dailyOrder = null;
		Cursor c = getReadableDatabase().query("DailyOrder", null,
				"cancelFlg = 0 and created like '" +
						Formatter.date.format(new Date()) + "%'", null, null, null,
				"created desc");
		if (c != null) {
			if (c.moveToFirst()) {
				dailyOrder = new DailyOrderInfo();
				dailyOrder.parseCursor(c);
			}
			c.close();
		}
		return dailyOrder;
	}

	/**
	 * Returns the question with that id, or null.
	 */
	public QuestionInfo getQuestion(long questionID) {
		QuestionInfo question = null;
		Cursor c = getReadableDatabase().query("Question", null, "id=?",
				new String[] { String.valueOf(questionID) }, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				question = new QuestionInfo();
				question.parseCursor(c);
			}
			c.close();
		}
		return question;
	}

	/**
	 * Hands the raw cursor to the caller, newest created first; the caller owns it and must close
	 * it.
	 */
	public Cursor getQuestionsCursor() {
		return getReadableDatabase().query("Question", null, null, null, null,
				null, "created desc");
	}

	/**
	 * Each of four columns is matched with the same pattern, so the query "ab" becomes "%ab%" and
	 * finds rows containing ab in name, pinyin, short name or barcode. Hidden rows are dropped
	 * after parsing rather than in SQL. A % or _ in the query acts as a LIKE wildcard, and a null
	 * query is searched as the text "null".
	 */
	public ArrayList<MaterialInfo> getSearchMaterialList(String query) {
		SQLiteDatabase db = getReadableDatabase();

		String like = "%" + query + "%";
		String sql = "select * from Material where materialName like ? "
				+ "or pinyin like ? "
				+ "or materialShortName like ? "
				+ "or barcode like ?";

		Cursor c = db.rawQuery(sql, new String[] { like, like, like, like });

		ArrayList<MaterialInfo> list = new ArrayList<MaterialInfo>();
		if (c != null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				MaterialInfo m = new MaterialInfo();
				m.parseCursor(c);
				if (m.getHideFlg() == 0) {
					list.add(m);
				}
				c.moveToNext();
			}
			c.close();
		}
		return list;
	}

	/**
	 * Removes the question together with its answers and notifications in one transaction, so all
	 * three deletions commit together.
	 */
	public void deleteQuestion(long questionID) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		db.delete("Question", "id=?",
				new String[] { String.valueOf(questionID) });
		db.delete("Answer", "questionID=?",
				new String[] { String.valueOf(questionID) });
		db.delete("Notification", "questionID=?",
				new String[] { String.valueOf(questionID) });
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Upserts by id without a transaction: the row is updated if present, otherwise inserted.
	 */
	public void saveQuestion(QuestionInfo question) {
		if (getWritableDatabase().update("Question",
				question.asContentValues(), "id=?",
				new String[] { String.valueOf(question.getId()) }) == 0) {
			getWritableDatabase().insert("Question", null,
					question.asContentValues());
		}

	}

	/**
	 * modeReplace wipes Answer and Question, leaving Notification as is, before the upsert by id.
	 * A JSONException keeps and commits the questions written before it.
	 */
	public void syncQuestions(JSONArray jsonQuestionArray,boolean modeReplace) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		
		if(modeReplace){
			db.execSQL("DELETE FROM Answer;UPDATE sqlite_sequence SET seq=0 WHERE name='Answer';");
			db.execSQL("DELETE FROM Question;UPDATE sqlite_sequence SET seq=0 WHERE name='Question';");
		}
		if (jsonQuestionArray != null) {
			
			try {
				for (int i = 0; i < jsonQuestionArray.length(); i++) {
					QuestionInfo questionInfo = new QuestionInfo();
					questionInfo.parseJSON(jsonQuestionArray.getJSONObject(i));
					if (db.update("Question", questionInfo.asContentValues(),
							"id=?",
							new String[] { String.valueOf(questionInfo.getId()) }) == 0) {
						db.insert("Question", null,
								questionInfo.asContentValues());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Every answer is stamped with the questionID argument after parsing, replacing whatever the
	 * JSON carried, and then upserted by its own id. Stored answers missing from the array are
	 * kept.
	 */
	public void syncAnswers(int questionID, JSONArray jsonAnswerArray) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		if (jsonAnswerArray != null) {
			try {
				for (int i = 0; i < jsonAnswerArray.length(); i++) {
					AnswerInfo answerInfo = new AnswerInfo();
					answerInfo.parseJSON(jsonAnswerArray.getJSONObject(i));
					answerInfo.setQuestionID(questionID);
					if (db.update("Answer", answerInfo.asContentValues(),
							"id=?",
							new String[] { String.valueOf(answerInfo.getId()) }) == 0) {
						db.insert("Answer", null, answerInfo.asContentValues());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Returns a caller-owned cursor over that question's answers, lowest id first.
	 */
	public Cursor getAnswerCursor(long questionID) {
		return getReadableDatabase().query("Answer", null, "questionID=?",
				new String[] { String.valueOf(questionID) }, null, null,
				"id asc");
	}

	/**
	 * Returns the created text of the newest answer. When the question has none, it returns new
	 * Date(0) formatted with Formatter.dateTime, so callers always get a string.
	 */
	public String getLastAnswerTime(long questionID) {
		SQLiteDatabase db = getReadableDatabase();
		String lastTime = Formatter.dateTime.format(new Date(0));
		Cursor c = db.rawQuery(
				"Select created from Answer where questionID=? order by created desc",
				new String[] { String.valueOf(questionID) });
		if (c != null) {
			if (c.moveToFirst()) {
				lastTime = c.getString(0);
			}
			c.close();
		}
		return lastTime;
	}

	/**
	 * examineCode is bound as given; the first matching order is returned, or null.
	 */
	public ExamineOrderInfo getExamineOrderInfo(String examineCode) {
		ExamineOrderInfo examineOrderInfo = null;
		Cursor c = getReadableDatabase().query("ExamineOrder", null,
				"examineCode=?", new String[] { examineCode }, null, null,
				null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				examineOrderInfo = new ExamineOrderInfo();
				examineOrderInfo.parseCursor(c);
			}
			c.close();
		}

		return examineOrderInfo;
	}

	/**
	 * ORDER BY is handled as in getOrderDetailsByOrderID, and details are found through the
	 * ExamineOrder row with that code. An unknown code yields an empty list, and the cursor is
	 * used without a null check.
	 */
	public ArrayList<ExamineOrderDetailInfo> getExamineOrderDetails(String examineCode,
			String orderBy) {
		String sql = "select * from ExamineOrderDetail"
				+ " where examineID=(select id from ExamineOrder where examineCode=?)"
				+ " order by "
				+ (TextUtils.isEmpty(orderBy) ? "id asc" : orderBy);
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(examineCode) });
		ArrayList<ExamineOrderDetailInfo> list = new ArrayList<ExamineOrderDetailInfo>();

		c.moveToFirst();
		while (!c.isAfterLast()) {
			ExamineOrderDetailInfo orderDetailInfo = new ExamineOrderDetailInfo();
			orderDetailInfo.parseCursor(c);
			list.add(orderDetailInfo);
			c.moveToNext();
		}
		c.close();
		return list;
	}

	/**
	 * Returns false without touching the database when either argument is null. The header is
	 * upserted by examineCode, then every detail whose examineID equals the header's id is
	 * replaced by the given list; no examineID is assigned to the details here.
	 */
	public boolean saveExamineOrder(ExamineOrderInfo examineOrderInfo,
			ArrayList<ExamineOrderDetailInfo> details) {
		if (examineOrderInfo == null || details == null) {
			return false;
		}
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		if (db.update("ExamineOrder", examineOrderInfo.asContentValues(),
				"examineCode=?",
				new String[] { examineOrderInfo.getExamineCode() }) == 0) {
			db.insert("ExamineOrder", null, examineOrderInfo.asContentValues());
		}

		// The delete keys on the header's id, even though the header itself was matched by
		// examineCode.
		db.delete("ExamineOrderDetail", "examineID=" + examineOrderInfo.getId(),
				null);

		for (ExamineOrderDetailInfo info : details) {
			db.insert("ExamineOrderDetail", null, info.asContentValues());
		}

		db.setTransactionSuccessful();
		db.endTransaction();
		return true;
	}

	// update ExamineOrder table and ExamineOrderDetail table
	public void syncExamineOrderDetails(JSONObject jsonOrder) {

		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();

		try {
			ExamineOrderInfo examineOrderInfo = new ExamineOrderInfo();
			examineOrderInfo.parseJSON(jsonOrder);
			// distributionsCode is set to an empty string before saving, so a value from the JSON
			// is never stored by this sync.
			examineOrderInfo.setDistributionsCode("");

			if (db.update("ExamineOrder", examineOrderInfo.asContentValues(),
					"examineCode=?",
					new String[] { examineOrderInfo.getExamineCode() }) == 0) {
				db.insert("ExamineOrder", null, examineOrderInfo.asContentValues());
			}

			// delete all recoder
			db.delete("ExamineOrderDetail",
					"examineID=" + examineOrderInfo.getId(), null);

			// Details come from "examine_details". Unlike syncOrderDetails, a JSONException in
			// this loop does not roll back, so the header, the deletion and the details parsed
			// before the failure are committed.
			JSONArray jsonOrderDetailArray = jsonOrder
					.optJSONArray("examine_details");
			if (jsonOrderDetailArray != null) {
				try {
					for (int i = 0; i < jsonOrderDetailArray.length(); i++) {

						ExamineOrderDetailInfo examineOrderDetail = new ExamineOrderDetailInfo();
						examineOrderDetail
								.parseJSON(jsonOrderDetailArray.getJSONObject(i));
						db.insert("ExamineOrderDetail", null,
								examineOrderDetail.asContentValues());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * cleanData wipes both examine tables. Headers are then upserted by examineCode and details
	 * are not written, unlike syncExamineOrderDetails. A JSONException keeps the headers written
	 * before it.
	 */
	public void syncExamineOrders(JSONArray examineOrders,boolean cleanData) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		
		if(cleanData){
			// delete ExamineOrder table
			db.execSQL("DELETE FROM ExamineOrder;UPDATE sqlite_sequence SET seq=0 WHERE name='ExamineOrder';");
			db.execSQL("DELETE FROM ExamineOrderDetail;UPDATE sqlite_sequence SET seq=0 WHERE name='ExamineOrderDetail';");
		}
		if (examineOrders != null) {
			try {
				for (int i = 0; i < examineOrders.length(); i++) {

					JSONObject jsonOrder = examineOrders.getJSONObject(i);
					ExamineOrderInfo examineOrderInfo = new ExamineOrderInfo();
					examineOrderInfo.parseJSON(jsonOrder);

					if (db.update("ExamineOrder",
							examineOrderInfo.asContentValues(),
							"examineCode=?",
							new String[] { examineOrderInfo.getExamineCode() }) == 0) {
						db.insert("ExamineOrder", null,
								examineOrderInfo.asContentValues());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Returns only rows with status 0, newest created first.
	 */
	public ArrayList<ExamineOrderInfo> getUnExamineOrdersList() {
		SQLiteDatabase db = getReadableDatabase();

		ArrayList<ExamineOrderInfo> list = new ArrayList<ExamineOrderInfo>();
		Cursor c = db.query("ExamineOrder", null, "status=0", null, null, null,
				"created desc");
		if (c != null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				ExamineOrderInfo examineOrder = new ExamineOrderInfo();
				examineOrder.parseCursor(c);
				list.add(examineOrder);
				c.moveToNext();
			}
			c.close();
		}

		return list;
	}

	/**
	 * Returns every ExamineOrder row of any status, newest created first.
	 */
	public ArrayList<ExamineOrderInfo> getAllExaminedOrdersList() {
		SQLiteDatabase db = getReadableDatabase();

		ArrayList<ExamineOrderInfo> list = new ArrayList<ExamineOrderInfo>();
		Cursor c = db.query("ExamineOrder", null, null,
				null, null, null, "created desc");
		if (c != null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				ExamineOrderInfo examineOrder = new ExamineOrderInfo();
				examineOrder.parseCursor(c);
				list.add(examineOrder);
				c.moveToNext();
			}
			c.close();
		}

		return list;
	}
	
	
	/**
	 * Upserts the Bill header by id, deletes its BillRecord and BillDetail rows by bill_id, and
	 * refills them from "bill_records" and "bill_details". The two arrays fail independently: a
	 * JSONException among the records still lets the details be written, and whatever was written
	 * commits.
	 */
	public void syncBillDetails(JSONObject jsonOrder) {

		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();

		try {
			BillInfo billinfo = new BillInfo();
			billinfo.parseJSON(jsonOrder);

			if (db.update("Bill", billinfo.asContentValues(),
					"id=" + billinfo.getId(), null) == 0) {
				db.insert("Bill", null, billinfo.asContentValues());
			}

			// delete all recoder
			db.delete("BillRecord",
					"bill_id=" + billinfo.getId(), null);
			// BillDetail is cleared right after BillRecord, so both child tables are rebuilt from
			// the same JSON.
			db.delete("BillDetail",
					"bill_id=" + billinfo.getId(), null);

			JSONArray jsonBillRecordsArray = jsonOrder
					.optJSONArray("bill_records");
			if (jsonBillRecordsArray != null) {
				try {
					for (int i = 0; i < jsonBillRecordsArray.length(); i++) {

						BillRecordInfo billRecordinfo = new BillRecordInfo();
						billRecordinfo.parseJSON(jsonBillRecordsArray
								.getJSONObject(i));
						db.insert("BillRecord", null,
								billRecordinfo.asContentValues());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			JSONArray jsonBillDetailsArray = jsonOrder
					.optJSONArray("bill_details");
			if (jsonBillDetailsArray != null) {
				try {
					for (int i = 0; i < jsonBillDetailsArray.length(); i++) {

						BillDetailInfo billDetailinfo = new BillDetailInfo();
						billDetailinfo.parseJSON(jsonBillDetailsArray
								.getJSONObject(i));
						db.insert("BillDetail", null,
								billDetailinfo.asContentValues());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	
	/**
	 * Returns the first Bill with that order_code, or null.
	 */
	public BillInfo getBillInfoByCode(String code) {
		SQLiteDatabase db = getReadableDatabase();
		String sql = "select * from Bill where order_code=?";
		BillInfo billInfo = null;
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(code) });
		if (c != null) {
			if (c.moveToFirst()) {
				billInfo = new BillInfo().parseCursor(c);
			}
			c.close();
		}
		return billInfo;
	}
	
	
	/**
	 * Returns the records of the bill found by order_code, with the same ORDER BY rule and empty
	 * result for an unknown code as the order-detail lookups.
	 */
	public ArrayList<BillRecordInfo> getBillRecordsByOrderCode(String orderCode,
			String orderBy) {
		String sql = "select * from BillRecord"
				+ " where bill_id=(select id from Bill where order_code=?)"
				+ " order by "
				+ (TextUtils.isEmpty(orderBy) ? "id asc" : orderBy);

		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(orderCode) });

		ArrayList<BillRecordInfo> list = new ArrayList<BillRecordInfo>();

		if (c != null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				BillRecordInfo d = new BillRecordInfo();
				d.parseCursor(c);
				list.add(d);
				c.moveToNext();
			}
			c.close();
		}
		return list;
	}
	
	/**
	 * Works like getBillRecordsByOrderCode, but over BillDetail.
	 */
	public ArrayList<BillDetailInfo> getBillDetailsByOrderCode(String orderCode,
			String orderBy) {
		String sql = "select * from BillDetail"
				+ " where bill_id=(select id from Bill where order_code=?)"
				+ " order by "
				+ (TextUtils.isEmpty(orderBy) ? "id asc" : orderBy);

		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(orderCode) });

		ArrayList<BillDetailInfo> list = new ArrayList<BillDetailInfo>();

		if (c != null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				BillDetailInfo d = new BillDetailInfo();
				d.parseCursor(c);
				list.add(d);
				c.moveToNext();
			}
			c.close();
		}
		return list;
	}
}
