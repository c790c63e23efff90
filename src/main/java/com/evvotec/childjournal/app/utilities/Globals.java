/*
 * Holds app-wide mutable state in public static fields that any screen can read or overwrite. A
 * value set by one screen stays visible to every other screen for the life of the process. Nothing
 * synchronizes access, so writes from a background thread are not coordinated with readers.
 */
package com.evvotec.childjournal.app.utilities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import org.json.JSONObject;

public class Globals {

    /**
     * Hand-off slot between screens: whoever reads it gets whichever bundle was assigned last.
     */
    public static Bundle bundle;

    public static String doctorTreatmentTypesCommaseprated = "";
    public static String treatmentType = "";
    public static String treatmentId = "";
    public static String selectedBodyPartName = "";
    public static String partType = "";
    public static String partner_id = "";

    public static boolean dashboardcheck = false;
    public static String categoryName = "";
    public static Boolean chatCheck = false;
    public static int frag_ID;
    public static String tripId = "";
    public static String tripCreatedById = "";
    public static String date = "", editstatus = "", sTripID = "", currencySymbol = "";
    public static String sTripIDApi = "";
    /**
     * Prefix text, a dollar sign followed by a space, meant to go in front of an amount.
     */
    public static String sDollar = "$ ";
    public static String sItnerary = "";
    public static String tripBudget = "";
    public static String selectlist = "";
    public static String travlerStatus = "";
    public static String sItnerarfile = "";


    public static String tripname = "";
    public static JSONObject jsonObj = null;
    public static String tripName = "";
    public static ArrayList getterList;

    public static int share_print = 0;


    /**
     * These static Fragment and transaction references outlive the screens that set them until
     * they are reassigned.
     */
    public static Fragment FragmentCheck;
    public static Fragment fragment;
    public static FragmentTransaction fragmentTransaction;
    public static FragmentManager fragmentManager;
    public static String noInternet = "No Internet Connection";

    public static Boolean loaderstatus = false;

    public static Boolean chatConnection = true, OnlineConnection = true;

    public static Boolean isTripFrag = false, isMainTripFarg = false;
    public static Boolean Trvler_Selected = false;
    /**
     * LinkedHashSet keeps insertion order and drops duplicates, so each entry appears once, in the
     * order it was first added. The two sets are separate, so their orders stay parallel only if
     * both receive the same number of distinct entries.
     */
    public static LinkedHashSet<String> sExpenseCat = new LinkedHashSet<String>();
    public static LinkedHashSet<String> sExpenseCatID = new LinkedHashSet<String>();


    public static boolean fb_tag = true;

    public static boolean treatmentItemSelected = false;
    public static String subBodyPartId = "";


    public static boolean checkStopAllProposalpatientApi = false;
    public static boolean checkStopActiveTreatmentPatientApi = false;
    public static boolean checkStopTreatmentRequestAwardedPatientApi = false;




}
