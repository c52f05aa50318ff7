/*
 * Fills the vaccine table in vaccine.db with a child's vaccination schedule, one row per dose.
 * Both public methods open the database through VaccinationDBHelper and pick a built-in list by
 * the device language. They split each "month:name:disease" entry into columns, insert it tagged
 * with the given baby id, then close the database. init_database first removes that baby's
 * existing rows, so it rebuilds the schedule, while make_database only appends.
 */
package com.rentalix.touchmebaby.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;
import java.util.Vector;

public class MakeVaccineTable {
	/**
	 * Appends rows without looking for existing ones, so calling it twice for the same babyID
	 * lists each dose twice; init_database is the variant that clears first.
	 */
	public static void make_database(Context c, int babyID) {
		SQLiteDatabase db;
		Vector<String> vlist;
		VaccinationDBHelper mHelper;

		mHelper = new VaccinationDBHelper(c);
		db = mHelper.getWritableDatabase();

		// Only a language code equal to "ko", in any letter case, selects the Korean list; every
		// other language, including an empty code, uses the English list.
		Locale myLocale = c.getResources().getConfiguration().locale;
		String languageToLoad = myLocale.getLanguage();

		if (languageToLoad.equalsIgnoreCase("ko")) {
			vlist = list_ko();
		} else {
			vlist = list_en();
		}

		int sz = vlist.size(), i;
		String tmp;
		String[] ret;

		for (i = 0; i < sz; i++) {
			tmp = vlist.elementAt(i);
			// Splitting on colons keeps commas inside the disease text: "10:DTP:Diphtheria,
			// Tetanus, Pertussis" gives month 10, name "DTP" and disease "Diphtheria, Tetanus,
			// Pertussis". Each entry needs at least three fields and a numeric first field, or
			// parseInt or the array index throws before the database is closed.
			ret = tmp.split(":");
			ContentValues values = new ContentValues();
			values.put("month", Integer.parseInt(ret[0]));
			values.put("vaccine_name", ret[1]);
			values.put("disease", ret[2]);
			// The three record fields start as empty strings rather than NULL.
			values.put("vaccine_info", "");
			values.put("inoculate_date", "");
			values.put("hospital_name", "");
			values.put("baby_id", babyID);

			db.insert("vaccine", null, values);
		}

		db.close();
	}

	/**
	 * Rebuilds a baby's schedule by deleting all of that baby's rows and then inserting the same
	 * rows make_database would, so any dates, hospitals or info already stored for that baby are
	 * lost.
	 */
	public static void init_database(Context c, int babyID) {
		SQLiteDatabase db;
		Vector<String> vlist;
		VaccinationDBHelper mHelper;

		mHelper = new VaccinationDBHelper(c);
		db = mHelper.getWritableDatabase();

		Locale myLocale = c.getResources().getConfiguration().locale;
		String languageToLoad = myLocale.getLanguage();

		if (languageToLoad.equalsIgnoreCase("ko")) {
			vlist = list_ko();
		} else {
			vlist = list_en();
		}

		// delete baby's vaccine rows
		db.delete("vaccine", "baby_id = " + babyID, null);

		int sz = vlist.size(), i;
		String tmp;
		String[] ret;

		for (i = 0; i < sz; i++) {
			tmp = vlist.elementAt(i);
			ret = tmp.split(":");
			ContentValues values = new ContentValues();
			values.put("month", Integer.parseInt(ret[0]));
			values.put("vaccine_name", ret[1]);
			values.put("disease", ret[2]);
			values.put("vaccine_info", "");
			values.put("inoculate_date", "");
			values.put("hospital_name", "");
			values.put("baby_id", babyID);

			db.insert("vaccine", null, values);
		}

		db.close();
	}

	/**
	 * Holds eighteen entries grouped by vaccine rather than by month, and rows are inserted in
	 * this list order.
	 */
	private static Vector<String> list_en() {
		Vector<String> vlist = new Vector<String>();

		vlist.add("0:HepB(1st):Hepatitis B vaccine");
		vlist.add("1:HepB(2nd):Hepatitis B vaccine");
		vlist.add("4:HepB(3rd):Hepatitis B vaccine");

		vlist.add("2:Rotavirus:Rotavirus vaccine");
		vlist.add("3:Rotavirus:Rotavirus vaccine");
		vlist.add("4:Rotavirus:Rotavirus vaccine");

		vlist.add("2:DTP:Diphtheria, Tetanus, Pertussis");
		vlist.add("3:DTP:Diphtheria, Tetanus, Pertussis");
		vlist.add("4:DTP:Diphtheria, Tetanus, Pertussis");
		vlist.add("10:DTP:Diphtheria, Tetanus, Pertussis");

		vlist.add("2:Hib:Haemophilus influenzae type b conjugate vaccine");
		vlist.add("3:Hib:Haemophilus influenzae type b conjugate vaccine");
		vlist.add("4:Hib:Haemophilus influenzae type b conjugate vaccine");
		vlist.add("5:Hib:Haemophilus influenzae type b conjugate vaccine");

		vlist.add("2:IPV:Inactivated Poliovirus");
		vlist.add("3:IPV:Inactivated Poliovirus");
		vlist.add("4:IPV:Inactivated Poliovirus");
		vlist.add("10:IPV:Inactivated Poliovirus");

		return vlist;
	}

	/**
	 * Entries run in non-decreasing month order, and one month can hold several doses.
	 */
	private static Vector<String> list_ko() {
		Vector<String> vlist = new Vector<String>();

		vlist.add("0:BCG 1회:결핵(피내용)");
		vlist.add("0:BCG 1회:결핵(경피용)");
		vlist.add("0:HepB 1차:B형 간염");
		vlist.add("1:HepB 2차:B형 간염");
		vlist.add("2:DTap 1차:디프테리아,파상풍,백일해");
		vlist.add("2:IPV 1차:폴리오");
		vlist.add("2:Hib 1차:b형 헤모필루스,인플루엔자");
		vlist.add("2:PCV 1차:폐렴구균");
		vlist.add("2:RV1 1차:로타바이러스-로타릭스");
		vlist.add("2:RV5 1차:로타바이러스-로타텍");
		vlist.add("4:DTap 2차:디프테리아,파상풍,백일해");
		vlist.add("4:IPV 2차:폴리오");
		vlist.add("4:Hib 2차:b형 헤모필루스,인플루엔자");
		vlist.add("4:PCV 2차:폐렴구균");
		vlist.add("4:RV1 2차:로타바이러스-로타릭스");
		vlist.add("4:RV5 2차:로타바이러스-로타텍");
		vlist.add("6:HepB 3차:B형 간염");
		vlist.add("6:DTap 3차:디프테리아,파상풍,백일해");
		vlist.add("6:IPV 3차:폴리오");
		vlist.add("6:Hib 3차:b형 헤모필루스, 인플루엔자");
		vlist.add("6:PCV 3차:폐렴구균");
		vlist.add("6:IIV 1차:인플루엔자(사백신)");
		vlist.add("6:RV5 3차:로타바이러스-로타텍");

		vlist.add("7:IIV 2차:인플루엔자(사백신)");
		vlist.add("12:Hib 4차:b형 헤모필루스,인플루엔자");
		vlist.add("12:PCV 4차:폐렴구균");
		vlist.add("12:MMR 1차:홍역,유행성이하선염,풍진");
		vlist.add("12:Var 1회:수두");
		vlist.add("12:HepA 1차:A형 간염");
		vlist.add("12:IJEV 1차:일본뇌염(사백신)");
		vlist.add("12:LJEV 1차:일본뇌염(생백신)");
		vlist.add("13:IJEV 2차:일본뇌염(사백신)");
		vlist.add("15:DTap 4차:디프테리아,파상풍,백일해");
		vlist.add("18:DTap 4차:디프테리아,파상풍,백일해");
		vlist.add("18:HepA 2차:A형 간염");

		vlist.add("19:IIV 매년접종:인플루엔자(사백신)");
		vlist.add("24:PPSV(고위험군에 한하여 접종):폐렴구균");
		vlist.add("24:LJEV 2차:일본뇌염(생백신)");
		vlist.add("24:LAIV 1차:인플루엔자(생백신)");

		vlist.add("25:IJEV 3차:일본뇌염(사백신)");
		vlist.add("25:LAIV 2차:인플루엔자(생백신)");

		vlist.add("31:IIV 매년접종:인플루엔자(사백신)");

		vlist.add("37:LAIV 매년접종:인플루엔자(생백신)");

		vlist.add("43:IIV 매년접종:인플루엔자(사백신)");
		vlist.add("48:DTap 5차:디프테리아, 파상풍, 백일해");
		vlist.add("48:IPV 4차:폴리오");
		vlist.add("48:MMR 2차:홍역, 유행성이하선염, 풍진");
		vlist.add("48:LAIV 매년접종:인플루엔자(상백신)");

		vlist.add("72:IJEV 4차:일본뇌염(사백신)");

		vlist.add("132:Td/Tdap 6차:디프테리아,파상풍,백일해");
		vlist.add("144:IJEV 5차:일본뇌염(사백신)");
		vlist.add("144:HpV1~2차:사람유두종바이러스");

		return vlist;
	}
}
