/*
 * Holds shared values: role codes, model names and IDs, service endpoints, timing units for the
 * section graph, colour resource IDs, ring colour keys, per-model input and output label tables,
 * and the phase colour and phase type arrays.
 */
package com.zalralix.mfr;

public class ConstantsMFR {



    /**
     * Role codes rise from 0 for not activated to 3 for admin.
     */
    public static int kRoleNotActivated = 0;
    public static int kRoleTechnician = 1;
    public static int kRoleOwner = 2;
    public static int kRoleAdmin = 3;

    public static final String modelMFR = "MFR";
    public static final String modelUnimacG4 = "Unimac G4";
    public static final String modelIpso = "IPSO";


    /**
     * Starts empty; nothing in this class fills it.
     */
    public static String kShardsFirebaseDocReference = "";

    /**
     * Model IDs: 2 for MFR, 1 for Elm.
     */
    public static final int modelIDMFR = 2;
    public static final int modelIDElm = 1;

// for api
    public static String urlToSendPrograms = "https://programs.example/api/v1/programs/";

    public static String urlToSendLog = "https://logs.example/data-mail/mfrlog";


    /**
     * With 52 units of 30 seconds, a program spans 1560 seconds, or 26 minutes.
     */
    public static float kTIME_UNIT = 30; //how many seconds coresponds to 1 bar in Edit Section graph
    public static float kTIME_UNIT_NUMBER = 52; //how many units are in program
    /**
     * Colour resource IDs for operation modes 0, 1 and 3; there is no mode 2 entry.
     */
    public static int colorStrOpMode_0 = R.color.ourGre;
    public static int colorStrOpMode_1 = R.color.ourBlue;
    public static int colorStrOpMode_3 = R.color.redOrange;


    /**
     * String keys for ring states, including one for an undefined state.
     */
    public static final String kRingRed = "red";
    public static final String kRingNormal = "normal";
    public static final String kRingGreen = "green";
    public static final String kRingBlue = "blue";
    public static final String kRingUndefined = "undefined";


    /**
     * Every label table has 16 entries, with empty strings where a slot has no label; the tables
     * in this first set end their labels with a space.
     */
    public static String[] InputInfo = {"WI ", "PAY ", "RA ", "RST ", "DLD ", "SHT ", "OPT ", "AX ", "51-53 ", "67-69 ","58-64 ", "44-46 ", "34-40 ", "12-14 ", "49-55 ", ""};
    public static String[] Output1Info = {"", "", "", "", "", "", "", "", "","26-32 ", "28-30 ", "42-48 ", "50-56 ", "65-71 ", "57-63 ", ""};
    public static String[] Output2Info = {"9a", "11a", "7a", "13a", "15b", "15a", "14b", "14b", "", "","", "", "", "", "", ""};

    /**
     * Same 16-slot shape for the Unimac variant.
     */
    public static String[] InputInfoUni = {"PRES.SW. ", "jp3 ", "jp2 ", "jp1 ", "PAY ", "12c ", "STRT ", "RA ", "RST ","11c ", "", "", "", "", "", ""};
    public static String[] Output1InfoUni = {"", "6b ", "4b ", "2b ", "2a ", "4a ", "6a ", "8b ", "8a ","10a ", "12a ", "11b ", "9a ", "12b ", "10b ", ""};
    public static String[] Output2InfoUni = {"9a ", "11a ", "", "", "15b ", "15a ", "14a ", "14b ", "", "","", "", "", "", "", ""};

    /**
     * Same 16-slot shape; these labels carry no trailing space, and Output1Info1 puts "x" in its
     * first slot.
     */
    public static String[] InputInfo1 = {"JP1", "JP2", "JP3","JP4", "PAY", "DLK(12c)", "STB", "RA", "RST","DCL(11c)", "", "", "", "", "", ""};
    public static String[] Output1Info1 = {"x", "6b", "4b", "2b", "2a", "4a", "6a", "8b", "8a","10a", "12a", "9b", "11b", "12b", "10b", ""};
    public static String[] Output2Info1 = {"9a", "11a", "7a", "13a", "15b", "15a", "14b", "14b", "", "","", "", "", "", "", ""};

    /**
     * Ten colours, the same count as kPhaseTypes, so one index can address both arrays.
     */
    public static final String[] kPhaseColors = new String[]{
            "#3BEEFF","#5A22A8", "#FFEB3B","#FF9800", "#8BC34A",
            "#FB9800","#AAEB3B",  "#CDDC39", "#FFC107","#554448"};

    public static final String[] kPhaseTypes = new String[]{
            "Prewash","Wash", "Drain","Spin","Rinse","F.Spin",
            "Tumbling", "Stop","Finish","doorLock"};

}
