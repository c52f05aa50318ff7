/*
 * Copies data from a separately installed free edition of the app into this app's own databases.
 * The constructor queries three content provider URIs right away (baby info, activity records,
 * vaccines) through the activity's managed queries and keeps the three cursors.
 * isEableFreeVersionDataImport reports whether all three queries returned a cursor.
 * importFreeVersionFullData starts a background task that reads each cursor and writes every row
 * through the matching update method while a progress dialog that cannot be cancelled is shown.
 * When the task ends it stores two import counters in preferences and finishes the activity.
 */
package com.rentalix.touchmebaby.database;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;

import com.rentalix.common.BabyTouchFree;
import com.rentalix.touchmebaby.R;
import com.rentalix.touchmebaby.util.Util;

public class ImportFreeDBHelper {
	
	private Context context = null;
	private Activity activity = null;
	
    private Uri freeBabyInfoDBUri	= BabyTouchFree.BabyTouchFreeBabyInfo.CONTENT_URI;   
    private Uri freeRecordDBUri 	= BabyTouchFree.BabyTouchFreeRecord.CONTENT_URI;
    private Uri freeVaccineDBUri	= BabyTouchFree.BabyTouchFreeVaccine.CONTENT_URI;
	
    /**
     * These cursors are filled once in the constructor and closed by the import task after it
     * reads them, so each helper instance supports one import.
     */
    private Cursor freeBabyInfoCursor = null;
    private Cursor freeRecordCursor   = null;
    private Cursor freeVaccineCursor  = null;
    
    /**
     * The queries run during construction, so the activity must be non-null and the cursors hold
     * whatever the provider returned at that moment.
     */
    public ImportFreeDBHelper(Context freeDBContext, Activity freeDBActivity){
    	this.context  = freeDBContext;
    	this.activity = freeDBActivity;
    	
    	loadFreeVersionData();
    }
    
    public boolean isFreeVersionInstalled(){
    	String m_free_version_package_name = "com.rentalix.touchmebaby_free";
    	
    	// getLaunchIntentForPackage returns null when no installed package with this name has a
    	// launcher entry, and that case counts as not installed.
    	Intent intentForFreeVersion = context.getPackageManager().getLaunchIntentForPackage(m_free_version_package_name);
        if( intentForFreeVersion == null )
        {
            // free version not installed
        	
        	return false;
        }
        else{
        	// free version installed
        	
        	return true;
        }    	
    }
    
    /**
     * A query on a URI whose provider cannot be resolved returns null, so this is false whenever
     * any one of the three sources is unavailable.
     */
    public boolean isEableFreeVersionDataImport(){
    	boolean isEableFreeVerDataImport;
    	if( this.freeBabyInfoCursor != null &&
        	this.freeRecordCursor   != null && 
        	this.freeVaccineCursor  != null ){
    		isEableFreeVerDataImport = true;
    	}else{
    		isEableFreeVerDataImport = false;
    	}
    	
    	return isEableFreeVerDataImport;
    }
    
    private void loadFreeVersionData(){
    	getFreeBabyInfo();    	
    	getFreeRecord();
    	getFreeVaccine();
    }
    
    private void getFreeBabyInfo(){
    	// doInBackground reads these columns by index 0 to 3, so this order must match the
    	// getString and getInt calls there. The same holds for the other two projections.
    	String projection[] ={"baby_name","birth_day","sex","baby_id"};    	
    	this.freeBabyInfoCursor = activity.managedQuery(this.freeBabyInfoDBUri, projection, null, null, null);
    }

    private void getFreeRecord(){
    	String projection[] ={"time","value","event","baby_id"};    	
    	this.freeRecordCursor = activity.managedQuery(this.freeRecordDBUri, projection, null, null, null);
    }

    private void getFreeVaccine(){
    	String projection[] ={"month","vaccine_name","disease","vaccine_info","inoculate_date","hospital_name","baby_id"};    	
    	this.freeVaccineCursor = activity.managedQuery(this.freeVaccineDBUri, projection, null, null, null);
    }
    
    /**
     * Per AsyncTask rules, execute must be called on the main thread, and one task instance runs
     * only once.
     */
    public void importFreeVersionFullData(){
    	DoFreeVerDataImport doFreeVerDataImport = new DoFreeVerDataImport();
    	doFreeVerDataImport.execute("");
    }
    
    /**
     * Each call creates its own helper and connection and closes it afterwards. insertOrThrow
     * throws on a constraint conflict, such as an existing key, and replace then deletes the
     * conflicting row and inserts this one. The preference write runs for every row, so when
     * several babies are imported the last row read is the one left in preferences.
     */
    public void updateBabyInfoDB(Context context, String strBabyName, String strBirthDay, int iSex, int iBabyID){
    	BabyInfoDBHelper babyinfoDBHelper = new BabyInfoDBHelper(context);
    	SQLiteDatabase db = babyinfoDBHelper.getWritableDatabase();
    	
    	ContentValues values = new ContentValues();
    	values.put("baby_name", strBabyName);
    	values.put("birth_day", strBirthDay);
    	values.put("sex", iSex);
    	values.put("baby_id", iBabyID);
    	
    	try{
    		db.insertOrThrow("tbBabyInfo", null, values);
    	}catch(Exception e){    		
    		db.replace("tbBabyInfo", null, values);
    	}
    	
    	Util.saveBabyInfoPref(context, strBabyName, strBirthDay, iSex, iBabyID);

		db.close();
    }
    
    /**
     * Uses the same insert-then-replace approach as updateBabyInfoDB, on the activitylog table of
     * ActivityLogDBHelper.
     */
    public void updateRecordDB(Context context, long lTime, String strValue, String strEvent, int iBabyID){
    	ActivityLogDBHelper activityLogDBHelper = new ActivityLogDBHelper(context);
    	SQLiteDatabase db = activityLogDBHelper.getWritableDatabase();
    	
    	ContentValues values = new ContentValues();
    	values.put("time", lTime);
    	values.put("value", strValue);
    	values.put("event", strEvent);
    	values.put("baby_id", iBabyID);

    	try{
    		db.insertOrThrow("activitylog", null, values);
    	}catch(Exception e){    		
    		db.replace("activitylog", null, values);
    	}

		db.close();    	
    }

    public void updateVaccineDB(Context context, String strMonth, String strName, String strDisease, String strInfo, String strInoculateDate, String strHospitalName, int iBabyID){
    	VaccinationDBHelper vaccinationDBHelper = new VaccinationDBHelper(context);
    	SQLiteDatabase db = vaccinationDBHelper.getWritableDatabase();

    	// Rows with the same month, vaccine name, disease and baby are deleted before the insert,
    	// so importing twice replaces the entry instead of adding a second copy.
    	String whereClause = "month=? and vaccine_name=? and disease=? and baby_id = "+iBabyID;
    	// null values are matched as the text "null"
    	String[] whereArgs = {String.valueOf(strMonth), String.valueOf(strName), String.valueOf(strDisease)};
    	db.delete("vaccine", whereClause, whereArgs);
    	
    	ContentValues values = new ContentValues();
    	values.put("month", strMonth);
    	values.put("vaccine_name", strName);
    	values.put("disease", strDisease);
    	values.put("vaccine_info", strInfo);
    	values.put("inoculate_date", strInoculateDate);
    	values.put("hospital_name", strHospitalName);
    	values.put("baby_id", iBabyID);

    	db.insert("vaccine", null, values);
    	
		db.close();       	
    }
    
    /**
     * The dialog is created in onPreExecute and dismissed in onPostExecute. Both run on the main
     * thread, while the database writes in doInBackground run on a worker thread.
     */
    private class DoFreeVerDataImport extends AsyncTask<String, Integer, Boolean>{
    	ProgressDialog mProgressDialog = null;
    	
		@Override
        protected void onPreExecute() {
        	// The final true makes the dialog indeterminate. Together with setCancelable(false),
        	// the user cannot dismiss it until onPostExecute runs.
        	mProgressDialog = ProgressDialog.show(activity, "", 
        			context.getResources().getString(R.string.free_ver_importing_msg), true);
        	mProgressDialog.setCancelable(false);
        	
        	super.onPreExecute();
        }
		
		@Override
		protected Boolean doInBackground(String... strData){
			// The cursors are read in order: baby info, then records, then vaccines. A null cursor
			// is skipped, so the other two still import, and each cursor is closed right after its
			// loop.
			if(freeBabyInfoCursor != null){
				while(freeBabyInfoCursor.moveToNext()){
					String strBabyName 	= freeBabyInfoCursor.getString(0);
					String strBirthDay = freeBabyInfoCursor.getString(1);
					int iSex = freeBabyInfoCursor.getInt(2);
					int iBabyID = freeBabyInfoCursor.getInt(3);
					
					updateBabyInfoDB(context, strBabyName, strBirthDay, iSex, iBabyID);
				}
				freeBabyInfoCursor.close();
			}
	    	
			if(freeRecordCursor != null){
				while(freeRecordCursor.moveToNext()){
					long lTime 		= freeRecordCursor.getLong(0);
					String strValue = freeRecordCursor.getString(1);
					String strEvent = freeRecordCursor.getString(2);
					int iBabyID 	= freeRecordCursor.getInt(3);

					updateRecordDB(context, lTime, strValue, strEvent, iBabyID);
				}
				freeRecordCursor.close();
			}
			
			if(freeVaccineCursor != null){
				while(freeVaccineCursor.moveToNext()){
					String strMonth 		= freeVaccineCursor.getString(0);
					String strVaccineName   = freeVaccineCursor.getString(1);
					String strDisease 		= freeVaccineCursor.getString(2);
					String strVaccineInfo   = freeVaccineCursor.getString(3);
					String strInoculateDate = freeVaccineCursor.getString(4);
					String strHospitalName 	= freeVaccineCursor.getString(5);
					int iBabyID 	= freeVaccineCursor.getInt(6);

					updateVaccineDB(context, strMonth, strVaccineName, strDisease, strVaccineInfo, strInoculateDate, strHospitalName, iBabyID);
				}
				freeVaccineCursor.close();
			}
			
			// Returns true once all loops finish. An exception thrown by a database write is not
			// caught here, so it leaves doInBackground.
			return true;
		}
		
        @Override
        protected void onPostExecute(Boolean bResult) {
        	if(mProgressDialog != null)
        		mProgressDialog.dismiss();
        	
        	// Stores the configuration import counter as 1 and the main import counter as 2 once
        	// the loops have finished.
        	Util.setConfigFreeDataImportCount(context, 1);
        	Util.setMainFreeDataImportCount(context, 2);
        	
        	// Closing the activity ends the screen that started the import, once the data is
        	// written.
        	activity.finish();
        }
		
    } /* end of DoFreeVerDataImport class */

}
