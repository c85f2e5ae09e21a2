/*
 * Holds app-wide constants that other classes share. They cover paging and map defaults, build
 * switches, database table names, request codes for activities and background tasks, and offer
 * type strings. They also give relative paths of the web API and mobile services, service method
 * names, splash timings, radius choices and the numeric response codes the services return. Nearly
 * all values are literals; DEBUG is the only one computed, and it evaluates to false. firstStart
 * and the two Twitter keys are not final, so code elsewhere can change them at runtime.
 */
package com.stepstone.base.Static;

public class Static{

    /**
     * With these defaults, one retrieval of 30 offers fills two pages of 15.
     */
    public static final int DEFAULT_NR_OF_OFFERS_PER_PAGE           =		15;
    public static final int DEFAULT_NR_OF_OFFERS_RETRIVED          =       30;
    /**
     * Each new Offer starts its zoomLevel at this value.
     */
    public static final int MAP_DEFAULT_ZOOM_LEVEL                  =       12;
    /**
     * !true evaluates to false.
     */
    public static final boolean DEBUG								=		!true;
    public static final boolean DEBUG_SETUP						    =		false;
    public static final boolean RELEASE								=		true;
	
	/**
	 * Table names for favorites, search history and candidates; the favorites column list lives in
	 * Offer.Columns and the candidate columns in Candidate.Columns.
	 */
	public static final String DATABASE_TABLE_FAVORITES_OFFERS      = 		"favorites_offers";
	public static final String DATABASE_TABLE_SEARCH_HISTORY        = 		"search_history";
	public static final String DATABASE_TABLE_CANDIDATES            = 		"candidates";

    /**
     * Request codes used when a screen returns a result. Values run from 0 to 19, and 16 is taken
     * by ID_DIALOG_REQUEST_SHARE further down, so a new code must avoid every number in that
     * range.
     */
    public static final int ID_ACTIVITY_SET_CATEGORIES              =       0;
    public static final int ID_ACTIVITY_DO_LOGIN                    =       1;	
	public static final int ID_ACTIVITY_SET_LOCATION                 =       2;
	public static final int ID_ACTIVITY_SEARCH                      =       3;
	public static final int ID_ACTIVITY_FAVORITES                    =       4;
	public static final int ID_ACTIVITY_MORE                        =       5;
	public static final int ID_ACTIVITY_RETRIEVE_PASSWORD           =       6;
	public static final int ID_ACTIVITY_CREATE_ACCOUNT     	        =       7;
	public static final int ID_ACTIVITY_DIRECT_MATCH 				=		8;
	public static final int ID_ACTIVITY_SETUP_COUNTRY 				=		9;
	public static final int ID_ACTIVITY_SETUP_LANGUAGE 				=		10;
	public static final int ID_ACTIVITY_SEARCH_RESULTS				=		11;
	public static final int ID_ACTIVITY_LATEST_SEARCH               =       12;
    public static final int ID_ACTIVITY_JOB_AGENT   				=		13;
    public static final int ID_ACTIVITY_EXTERNAL_PAGE               =       14;
    public static final int ID_ACTIVITY_SHOW_OFFER                  =       15;
    public static final int ID_ACTIVITY_CREATE_JOBAGENT             =       17;
    public static final int ID_ACTIVITY_SET_RADIUS                  =       18;
    public static final int ID_ACTIVITY_ENABLE_LOCATION             =       19;
    public static final int ID_DIALOG_REQUEST_SHARE                 =       16;
	
	/**
	 * Task identifiers sit in the 1000 range, and the others (1004, 1005, 1009) are declared near
	 * the end of the class, so check both places before picking a new number.
	 */
	public static final int TASK_GET_LOCATION                        =       1001;
	

    /**
     * Offer type strings; XMLtemplate keeps its mixed case, so any comparison against it must use
     * this exact spelling or a case-insensitive check.
     */
    public static final String OFFER_TYPE_STANDARD                    =       "standard";
    public static final String OFFER_TYPE_HTML                        =       "html";
    public static final String OFFER_TYPE_WORD                        =       "word";
    public static final String OFFER_TYPE_XMLTEMPLATE                 =       "XMLtemplate";
    public static final String OFFER_TYPE_TEMPLATE                    =       "template";
    
    
    public static final String URL_PROTOCOL                         =       "http";
    public static final String URL_PROTOCOL_HTTPS                   =       "https";

    /**
     * These API paths have no leading slash, while the EVENT_ paths below begin with one, so the
     * two groups need different joining to a host.
     */
    public static final String API_CATEGORIES                       =       "m/api/categories/list";
    public static final String API_AUTH                             =       "m/api/auth/authenticate";
    public static final String API_SEARCH                           =       "m/api/search/listings";
    public static final String API_LISTING                          =       "m/api/listing/show";
    public static final String API_APPLY                            =       "m/api/apply/new";
    public static final String API_JOB_AGENT_CREATE                 =       "m/api/jobagent/create";
    public static final String API_JOB_AGENT_LIST                   =       "m/api/jobagent/list";
	/**
	 * Query-string events that each end with deviceType=android.
	 */
	public static final String EVENT_REGISTER                       =       "/?event=CandidateLogin.initialRegisterMobile&deviceType=android";
	public static final String EVENT_RETRIEVE_PASSWORD              =       "/?event=CandidateLogin.doForgotten&deviceType=android";
	public static final String EVENT_CONTENT_ABOUT_US               =       "/?event=iphone.aboutus&deviceType=android";

    /**
     * %1$s is a positional String.format argument, filled with the user language; the two banner
     * URLs differ only in bannerSize.
     */
    public static final String EVENT_BANNER_BIG                     =       "/services/mobile/VisibilityProduct/VisibilityProduct_iPhone.cfm?userLanguage=%1$s&bannerSize=large";
    public static final String EVENT_BANNER_SMALL                   =       "/services/mobile/VisibilityProduct/VisibilityProduct_iPhone.cfm?userLanguage=%1$s&bannerSize=small";

    /**
     * Service endpoints; the METHOD_ names below are the functions called on them.
     */
    public static final String EVENT_SEARCH                         =       "/services/mobile/Search.cfc";
    public static final String EVENT_JOB_AGENT                      =       "/services/mobile/JobAgent.cfc";
    public static final String EVENT_JOB                            =       "/services/mobile/Job.cfc";
    public static final String HTTP_SCHEME                           =       "http";
    
 // Functions of webservices    
    public static final String METHOD_SEARCH                         =      "_doSearch";
    public static final String METHOD_SEARCH_JA                      =      "_doSearchJA";
    public static final String METHOD_CREATE_JA                      =      "_createJA";
    public static final String METHOD_GET_JA                         =      "_getJA";
    public static final String METHOD_GET_JOB                        =      "_getJob";
    public static final String METHOD_CREATE_EJA                     =      "_createEJA";
    public static final String METHOD_APPLY                          =      "_apply";


    /**
     * The banner time is 600 shorter than the plain splash time.
     */
    public static final int SPLASH_TIME                     = 3600;

    public static final int SPLASH_BANNER_TIME              = 3000;
    public static final String IVW_ANDROID_ACCOUNT          = "YOUR_IVW_ACCOUNT";

    /**
     * Radius choices in ascending order; the array reference is final, but its elements can still
     * be reassigned.
     */
    public static final Integer[] radiusValuesArray         = {10,25,50,75,100};
    /**
     * Shared by the whole process and true each time the class is loaded.
     */
    public static boolean firstStart                        = true;

    public static String TWITTER_CONSUMER_KEY               = "YOUR_TWITTER_CONSUMER_KEY";
    public static String TWITTER_CONSUMER_SECRET            = "YOUR_TWITTER_CONSUMER_SECRET";




    /**
     * Service response codes grouped by hundreds: 0 for an internal issue, 1xx for search
     * outcomes, 2xx for single job lookups, 3xx for login failures and 5xx for job agent creation.
     * No 4xx codes are defined here.
     */
    public static final int RESPONCE_SEARCH_INTERNAL_ISSUE   = 0;

    public static final int RESPONCE_SEARCH_RESULT_LIST            = 101;
    public static final int RESPONCE_SEARCH_NO_MATCHING_RESULTS    = 102;
    public static final int RESPONCE_SEARCH_NO_MATCHING_WHERE      = 110;
    public static final int RESPONCE_SEARCH_NO_JA                  = 120;



    public static final int RESPONCE_JOB                            = 201;
    public static final int RESPONCE_JOB_OFFLINE                    = 202;
    public static final int RESPONCE_DOESNT_EXIST                   = 203;


    public static final int RESPONCE_INCORRECT_PASSWORD         = 302;
    public static final int RESPONCE_USER_DOESNT_EXIST          = 303;
    public static final int RESPONCE_INCORRECT_USER_CREDENTIALS = 304;


    public static final int RESPONCE_JA_CREATED                         = 501;
    public static final int RESPONCE_TOO_MANY_JAS                       = 502;
    public static final int RESPONCE_JA_NOT_CREATED                     = 503;
    public static final int RESPONCE_JA_OF_THAT_NAME_ALREADY_EXISTS     = 504;


    /**
     * Error identifiers are Strings, not ints, so they must be compared with equals.
     */
    public static final String ERROR_MESSAGE_NO_CONNECTION = "1001";
    public static final String ERROR_MESSAGE_OTHER         = "1002";

    public static final int TASK_GET_OFFER                   = 1004;
    public static final int TASK_CHECK_OFFER_ONLINE          = 1005;
    public static final int TASK_CREATE_JOB_AGENT            = 1009;

}
