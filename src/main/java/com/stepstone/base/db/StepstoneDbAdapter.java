/*
 * Stores favourite job offers, search history and candidate profiles in a local SQLite database,
 * one table each, with add, remove and fetch methods per table. The constructor reads the database
 * name and version from string resources into static fields, and the nested helper passes those to
 * SQLiteOpenHelper. So an adapter must be constructed before openForRead or openForWrite, and one
 * of those must run before any data method touches mDb. When an insert or query fails with a
 * missing table or column, initDB drops and recreates all three tables, which discards every
 * stored row.
 */
package com.stepstone.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.stepstone.base.R;
import com.stepstone.base.data.Candidate;
import com.stepstone.base.data.Offer;
import com.stepstone.base.data.OfferCollection;
import com.stepstone.base.data.SearchCriteria;
import com.stepstone.base.model.Log;

public class StepstoneDbAdapter {

    private final Context mCtx;


    /**
     * Static, so it is shared by all adapters and replaced by a fresh helper on every open call.
     */
    private static DatabaseHelper mDbHelper;
    /**
     * Set only by openForRead or openForWrite; every data method and initDB uses it without
     * checking for null.
     */
    private  SQLiteDatabase mDb;

	/**
	 * Static and filled by each constructor call, so the most recently built adapter decides the
	 * version every helper opens with.
	 */
	private static int DATABASE_VERSION;

	private static String DATABASE_NAME;

	/**
	 * Columns after _id appear in the order fetchFavoritesOffers reads them by index, from 1
	 * (offer_id) to 10 (sitecountry).
	 */
	private static String DATABASE_CREATE_FAVORITES_OFFERS =
			"CREATE TABLE favorites_offers (_id INTEGER PRIMARY KEY,"+
			"offer_id INTEGER, "+
			"companyImageUrl TEXT, "+
			"name TEXT, "+
			"company TEXT,"+
			"city TEXT, "+
			"date TEXT, "+
			"description TEXT,"+
			"detailURL TEXT, "+
			"offerType TEXT, "+
			"sitecountry TEXT);";
	/**
	 * Radius and coordinates are kept as TEXT, and fetchLatestSearch parses them back with
	 * Integer.parseInt and Double.parseDouble.
	 */
	private static String DATABASE_CREATE_SEARCH_HISTORY =
			"CREATE TABLE search_history (_id INTEGER PRIMARY KEY,"+
			"searchWhat TEXT, "+
			"searchWhere TEXT, "+
			"searchRadius TEXT, "+
			"whereLongitude TEXT,"+
			"whereLatitude TEXT, "+
			"searchCategory TEXT, "+
			"languageFilter TEXT);";
	private static String DATABASE_CREATE_CANDIDATES =
			"CREATE TABLE candidates (_id INTEGER PRIMARY KEY,"+
			"candidate_id INTEGER, "+
			"password TEXT, "+
			"name TEXT, "+
			"firstname TEXT, "+
			"email TEXT);";

	/**
	 * Integer.parseInt throws NumberFormatException if the version resource is not a plain integer
	 * string.
	 */
	public StepstoneDbAdapter(Context ctx) {
        this.mCtx = ctx;
        DATABASE_NAME = ctx.getResources().getString(R.string.SettingsDatabaseName);
        DATABASE_VERSION =  Integer.parseInt(ctx.getResources().getString(R.string.SettingsDatabaseVersion));
    }

    /**
     * getReadableDatabase may create the file or upgrade it, running the helper's onCreate or
     * onUpgrade first.
     */
    public StepstoneDbAdapter openForRead() throws SQLException {


        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getReadableDatabase();
        
	    return this;

    }

    public StepstoneDbAdapter openForWrite() throws SQLException {

        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
    	if(mDb == null) {
    		Log.v("mDb is null");
    	}
        mDb.close();
    }

    /**
     * Drops and recreates all three tables, so every favourite, search and candidate is lost; it
     * needs mDb opened for writing.
     */
    public void initDB() {
    	//Recreate database
    	mDb.execSQL("DROP TABLE IF EXISTS favorites_offers");
	    mDb.execSQL(DATABASE_CREATE_FAVORITES_OFFERS);
    	mDb.execSQL("DROP TABLE IF EXISTS search_history");
	    mDb.execSQL(DATABASE_CREATE_SEARCH_HISTORY);
    	mDb.execSQL("DROP TABLE IF EXISTS candidates");
	    mDb.execSQL(DATABASE_CREATE_CANDIDATES);
    }
    
    /**
     * Returns the new row id, or -1 when the insert fails, since SQLiteDatabase.insert reports
     * failure as -1.
     */
    public long addFavorites(Offer offerData) {
    	
    	ContentValues args = new ContentValues();
        long success = -1;
        
        args.put("offer_id", offerData.getOfferId());
        args.put("companyImageUrl", offerData.getCompanyLogo());
        args.put("name", offerData.getJobTitle());
        args.put("company", offerData.getCompanyName());
        args.put("city", offerData.getCity());
        args.put("date", offerData.getDate());
        args.put("description", offerData.getJobDetails());
        args.put("detailURL", offerData.getDetailURL());
        args.put("offerType", offerData.getOfferType());
        args.put("sitecountry", offerData.getSitecountry());
        
        try {
        	success = this.mDb.insert("favorites_offers", null, args);	
	    } catch (SQLiteException e) {
			Log.v(e.getMessage());
			// After a schema reset the offer is not inserted again, so the call still returns -1.
			if(e.getMessage().startsWith("no such column")) {
				initDB();
			}
		} catch (Exception e) {
			Log.v("Exception");
	    	Log.v(e.getMessage());			
    	}
	    
        return success;
    }

	/**
	 * Returns true when at least one row was deleted; every row sharing that offer_id is removed
	 * together, and no match or an exception gives false.
	 */
	public boolean removeFavorites(int offerID) {
		boolean removeSuccessful = false;
	    try {
	    	if (this.mDb.delete("favorites_offers", "offer_id"+ "=" + offerID, null) > 0) {
	    		removeSuccessful = true;
	    	} else {
	    		removeSuccessful = false;
	    	}
	    } catch (Exception e) {
	    	Log.v(e.getMessage());
	    }
	    return removeSuccessful;
	}

	/**
	 * Returns true if a favorite with offerID exists.
	 */
	public boolean existsFavorites(int offerID) {
		boolean offerExists = true;
		Cursor cursor = null;
		try {
			String[] columns = {"offer_id"};
			String selection = "offer_id=\"" + offerID + "\"";
			// A distinct query on offer_id alone is enough here, because only whether the row
			// count is zero matters.
			cursor = this.mDb.query (true, "favorites_offers", columns,
		   			selection, null,
			        null, null, null, null);
		} catch (SQLiteException e) {
			Log.v(e.getMessage());
			if(e.getMessage().startsWith("no such column")) {
				initDB();
			}
			// A failed query is reported as "not a favourite", after the tables may have been
			// reset.
			return false;
		}
	    if (cursor != null) {
	    	cursor.moveToFirst();
	    }
	    if(cursor.getCount() == 0) {
	    	offerExists = false;
			cursor.close();
	    }
	    else {
	    	offerExists = true;
			cursor.close();
	    }
		return offerExists;
	}
	

	/**
	 * Populates an offersCollection with all favorites of the given site country and returns this collection.
	 */
	public OfferCollection fetchFavoritesOffers(String sitecountry) {

		Cursor cursor = null;
		// Callers get null, not this empty collection, both when the query fails and when no
		// favourite matches.
		OfferCollection oOffersCollection = new OfferCollection();
		
		try {
			// Ordering by _id DESC lists the most recently added favourites first.
			cursor = this.mDb.query (true, "favorites_offers", Offer.Columns.FAVORITES_QUERY_COLUMNS,
	    			"sitecountry = ?", new String[] {sitecountry},
			        null, null, "_id DESC", null);
		} catch (Exception e) {
			Log.v(e.getMessage());
			if(e.getMessage().startsWith("no such table")) {
				initDB();
			}
			return null;
		}

		//Retrieve cursor to offers
		if (cursor != null) {
			cursor.moveToFirst();
		}

		if(cursor.getCount() == 0) {
			cursor.close();
			return null;
		}
				
    	boolean endOfCursor = false;
		if (cursor.moveToFirst()) {
	    	while (!endOfCursor) {
				Offer oTempOffer = new Offer();
		    	// offer_id is an INTEGER column, but it is read as a string and parsed back to
		    	// int.
		    	oTempOffer.setOfferId(Integer.parseInt(cursor.getString(1)));
		    	oTempOffer.setCompanyLogo(cursor.getString(2));
		    	oTempOffer.setJobTitle(cursor.getString(3));
		    	oTempOffer.setCompanyName(cursor.getString(4));
		    	oTempOffer.setCity(cursor.getString(5));
		    	oTempOffer.setDate(cursor.getString(6));
		    	oTempOffer.setJobDetails(cursor.getString(7));
		    	oTempOffer.setDetailURL(cursor.getString(8));
		    	oTempOffer.setOfferType(cursor.getString(9));
		    	oTempOffer.setSitecountry(cursor.getString(10));
		    	
		    	oOffersCollection.addOffer(oTempOffer);
		    	// The loop stops once moveToNext returns false, that is, after the last row has
		    	// been added.
		    	endOfCursor = !cursor.moveToNext();
			} 
		}
		
		cursor.close();
		// The count equals the rows read, for example three stored favourites give a count of 3.
		oOffersCollection.setResultsCount(oOffersCollection.getOffers().size());

		return oOffersCollection;
	}

    /**
     * Each call appends a row, so the history keeps growing while fetchLatestSearch reads only the
     * newest row.
     */
    public long addSearchHistory(SearchCriteria searchCriteriaData) {
    	
    	ContentValues args = new ContentValues();
        long success = -1;
        
        args.put("searchWhat", searchCriteriaData.getSearchWhat());
        args.put("searchWhere", searchCriteriaData.getSearchWhere());
        args.put("searchRadius", searchCriteriaData.getSearchRadius());
        args.put("whereLongitude", searchCriteriaData.getSearchWhereLongitude());
        args.put("whereLatitude", searchCriteriaData.getSearchWhereLatitude());
        args.put("searchCategory", searchCriteriaData.getSearchCategories());
	    args.put("languageFilter", searchCriteriaData.getLanguageFilter());
        
    	try {
    		success = this.mDb.insert("search_history", null, args);	
	    } catch (SQLiteException e) {
			Log.v(e.getMessage());
			if(e.getMessage().startsWith("no such column")) {
				initDB();
			}
		} catch (Exception e) {
			Log.v("Exception");
	    	Log.v(e.getMessage());			
    	}
	    
        return success;
    }

	public boolean removeSearchHistory() {
		boolean removeSuccessful = false;
	    try {
	    	// A null where clause deletes every row; an already empty table returns false.
	    	if (this.mDb.delete("search_history", null, null) > 0) {
	    		removeSuccessful = true;
	    	} else {
	    		removeSuccessful = false;
	    	}
	    } catch (Exception e) {
	    	Log.v(e.getMessage());
	    }
	    return removeSuccessful;
	}

	public SearchCriteria fetchLatestSearch() {
		
		SearchCriteria oSearchCriteria = new SearchCriteria();
		Cursor cursor = null;

		try {
			// Sorting by _id DESC puts the newest search first, and only that first row is read.
			cursor = this.mDb.query (true, "search_history", SearchCriteria.Columns.SEARCH_CRITERION_QUERY_COLUMNS,
					null, null,
					null, null, "_id DESC", null);
		} catch (Exception e) {
			Log.v(e.getMessage());
			if(e.getMessage().startsWith("no such table")) {
				initDB();
			}
			return null;
		}

		//Retrieve cursor to search history
		if (cursor != null) {
			cursor.moveToFirst();
		}

		if(cursor.getCount() == 0) {
			cursor.close();
			return null;
		}

    	boolean endOfCursor = false;
		if ((cursor.moveToFirst()) && (!endOfCursor)) {
			oSearchCriteria.setSearchWhat(cursor.getString(1));
        	oSearchCriteria.setSearchWhere(cursor.getString(2));
        	// A stored radius of "25" becomes 25, and coordinates such as "8.68" become doubles.
        	oSearchCriteria.setSearchRadius(Integer.parseInt(cursor.getString(3)));
        	oSearchCriteria.setSearchWhereLongitude(Double.parseDouble(cursor.getString(4)));
        	oSearchCriteria.setSearchWhereLatitude(Double.parseDouble(cursor.getString(5)));
        	oSearchCriteria.setSearchCategories(cursor.getString(6));
		    oSearchCriteria.setLanguageFilter(cursor.getString(7));
	    	endOfCursor = !cursor.moveToNext();
	    	cursor.close();
			
		} else {
			cursor.close();
			return null;
		}
		
		return oSearchCriteria;
	}


    /**
     * Reads the id, name, first name and email straight from the candidate's fields, and the
     * password through its getter.
     */
    public long addCandidate(Candidate candidateData) {
    	
    	ContentValues args = new ContentValues();
        long success = -1;

        args.put("candidate_id", candidateData.candidate_id);
        args.put("password", candidateData.getPassword() );
        args.put("name", candidateData.name);
        args.put("firstname", candidateData.firstname);
        args.put("email", candidateData.email);

    	try {
    		success = this.mDb.insert("candidates", null, args);	
	    } catch (SQLiteException e) {
			Log.v(e.getMessage());
			if(e.getMessage().startsWith("no such column")) {
				initDB();
			}
		} catch (Exception e) {
			Log.v("Exception");
	    	Log.v(e.getMessage());			
    	}
	    
        return success;
    }

	public boolean removeCandidate(int candidateID) {
		boolean removeSuccessful = false;
	    try {
	    	// The id is written into the where clause as a number, so a row matches when
	    	// candidate_id equals candidateID.
	    	if (this.mDb.delete("candidates", "candidate_id"+ "=" + candidateID, null) > 0) {
	    		removeSuccessful = true;
	    	} else {
	    		removeSuccessful = false;
	    	}
	    } catch (Exception e) {
	    	Log.v(e.getMessage());
	    }
	    return removeSuccessful;
	}

	/**
	 * Returns the candidate built from the first row by Candidate(Cursor), or null on a failed
	 * query or no match. For id 7 the query binds "7" to candidate_id = ?. Any negative id, not
	 * just -1, drops the filter, and the ascending sort then puts the lowest candidate_id first.
	 */
	public Candidate fetchCandidate(int candidateID) {

		Candidate oCandidate = new Candidate();

		Cursor cursor = null;
		
		try {
			// An id of -1 asks for the stored candidate with the lowest id.
			cursor = this.mDb.query (true, "candidates", Candidate.Columns.PROFILE_QUERY_COLUMNS,
					candidateID < 0 ? null : "candidate_id = ?",
					candidateID < 0 ? null : new String[] { String.valueOf(candidateID) }, null,
			        null, "candidate_id ASC", null);
		} catch (Exception e) {
			Log.v(e.getMessage());
			if(e.getMessage().startsWith("no such table")) {
				initDB();
			}
			return null;
		}

		//Retrieve cursor to candidates
		if (cursor != null) {
			cursor.moveToFirst();
		}

		if(cursor.getCount() == 0) {
			cursor.close();
			return null;
		}
				
		if (cursor.moveToFirst()) {
			oCandidate  = new Candidate(cursor);
		}
		
		cursor.close();

		return oCandidate;
	}

    /**
     * Reads the static name and version when it is built, so a constructor call must come first.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
	    
		DatabaseHelper(Context context) {
	        super(context, DATABASE_NAME, null, DATABASE_VERSION);
	    }

	    @Override
	    public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE_FAVORITES_OFFERS);
            db.execSQL(DATABASE_CREATE_SEARCH_HISTORY);
            db.execSQL(DATABASE_CREATE_CANDIDATES);
	    }

	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	        Log.v("Upgrading database from version " + oldVersion + " to "
	                + newVersion + ", which will destroy all old data");
	        db.execSQL("DROP TABLE IF EXISTS favorites_offers");
	        db.execSQL("DROP TABLE IF EXISTS search_history");
	        db.execSQL("DROP TABLE IF EXISTS candidates");
	        onCreate(db);
	    }
	 
	}
}
