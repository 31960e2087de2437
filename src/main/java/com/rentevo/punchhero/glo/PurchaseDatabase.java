package com.rentevo.punchhero.glo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rentevo.punchhero.glo.Consts.PurchaseState;

/**
 * The app's record of purchases: each order's state, and the owned quantity of each item.
 */
public class PurchaseDatabase {
	private static final String DATABASE_NAME = "purchase.db";
	private static final int DATABASE_VERSION = 1;

	private final DatabaseHelper mDatabaseHelper;
	private final SQLiteDatabase mDb;

	public PurchaseDatabase(Context context) {
		mDatabaseHelper = new DatabaseHelper(context);
		// Opens or creates the database file in the constructor, on the calling thread.
		mDb = mDatabaseHelper.getWritableDatabase();
	}

	public void close() {
		mDatabaseHelper.close();
	}

	/** Stores the order's state and returns the item's owned quantity after it. */
	public synchronized int updatePurchase(String orderId, String productId, PurchaseState state, long purchaseTime, String developerPayload) {
		// Synchronized so the write and the count that follows see the same rows.
		ContentValues values = new ContentValues();
		values.put("_id", orderId);
		values.put("state", state.ordinal());
		values.put("productId", productId);
		values.put("purchaseTime", purchaseTime);
		values.put("developerPayload", developerPayload);
		// replace is keyed by order id, so a repeated order overwrites its row. A refunded order
		// then drops out of the count.
		mDb.replace("history", null, values);

		// The quantity is the number of this product's orders in PURCHASED state. For example,
		// three purchases and one refund give 2.
		Cursor cursor = mDb.query("history", new String[] { "_id" }, "productId=? AND state=?",
				new String[] { productId, String.valueOf(PurchaseState.PURCHASED.ordinal()) }, null, null, null);
		int quantity = cursor.getCount();
		cursor.close();
		return quantity;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// _id holds the order id. state holds a PurchaseState ordinal.
			db.execSQL("CREATE TABLE history (_id TEXT PRIMARY KEY, state INTEGER, productId TEXT, developerPayload TEXT, purchaseTime INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
