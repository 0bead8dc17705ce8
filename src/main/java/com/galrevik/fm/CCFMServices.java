/*
 * Builds request URLs and fetches data over HTTP for a streaming radio app: stream URLs, the
 * weekly program schedule, now-playing track details and social share links. Each public fetch
 * starts an asynchronous request and reports through one of the small Success/Failed callback
 * interfaces declared at the end of the class. GetStreamingURL composes a query from the OS
 * version, connection type, saved parameters and saved cookies, then stores the cookie string and
 * hour stamp returned by the server so the next URL carries them. Server-error status codes fall
 * back to a backup URL kept by PreferencesManager.
 */
package com.galrevik.fm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.text.format.Time;
import android.util.Log;

import com.galrevik.fm.br.R;
import com.galrevik.fm.br.utils.CCFMUtils;
import com.galrevik.fm.br.utils.ErrorHandlerRequest;
import com.galrevik.fm.br.utils.NetworkUtil;
import com.galrevik.fm.br.utils.PreferencesManager;
import com.galrevik.fm.businesslayer.Country;
import com.galrevik.fm.businesslayer.Day;
import com.galrevik.fm.businesslayer.DayParting;
import com.galrevik.fm.businesslayer.Program;
import com.galrevik.fm.businesslayer.Schedual;
import com.galrevik.fm.businesslayer.ShareData;
import com.galrevik.fm.businesslayer.StreamingURL;
import com.galrevik.fm.businesslayer.TrackContent;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CCFMServices {
	
	/**
	 * Reassigned on every call to getLastConnection and saveLastConnectionDate, so it is a shared
	 * handle rather than a cached value.
	 */
	private static SharedPreferences IMusicaPreferencesSettings;
	/**
	 * Holds only the callback from the latest getInformationShare call; if a second call starts
	 * before the first task finishes, both tasks report to the newer callback.
	 */
	private static IShareInformation objIShareInformation;
    public static String SERVICE_UNAVAILABLE = "1";

	// Obtiene el país por defecto
	public static void GetCountry(Context pContext, IGetCountry
	pObjIGeocoderResultInterface){
		
		// The result is delivered synchronously on the caller's thread before this method returns;
		// Failed is never called here, and a null callback makes the call do nothing.
		if(pObjIGeocoderResultInterface != null){
				pObjIGeocoderResultInterface.Success(CCFMUtils.getDefaultCountry() );
		}

	}

    /**
     * Composes the stream-selector request. For Android 10 on a network reported as WIFI it yields
     * the base followed by user_os=android%2010&conn=WIFI&url=android&user_browser=android, then
     * the saved parameters and the saved cookie string appended verbatim; cookies saved by
     * saveConnectionCookies begin with "&", so they join the query directly.
     */
    private static String setupUrlStreaming(Context pobjContext, Country pObjCountry, String customNetwork){
        String strURLGenerated;
        String network = customNetwork;
        if(network == ""){
            network = NetworkUtil.getConnectivityStatusString(pobjContext);
        }
        strURLGenerated = "http://api.stream-select.example/player_connection_api/select_url?";
        strURLGenerated = strURLGenerated + "user_os=android%20" + Build.VERSION.RELEASE;
        strURLGenerated = strURLGenerated + "&conn=" + network;
        strURLGenerated = strURLGenerated + "&url=android";
        strURLGenerated = strURLGenerated + "&user_browser=android";

        //Agrego los parámetros guardados
        strURLGenerated = strURLGenerated + ((pobjContext != null) ? PreferencesManager.getInstance().getParametersParse(pobjContext): "");

        //Agrego la ultima cookie guardada
        String strCookies = PreferencesManager.getInstance().getConnectionCookies(pobjContext);
        // A null cookie string adds nothing instead of the text "null".
        strURLGenerated = strURLGenerated + ((strCookies != null) ? strCookies : "");


        Log.i(">>>", "URL ="+ strURLGenerated);
        return strURLGenerated;
    }

	public static void GetStreamingURL(final Context pobjContext, final Country pObjCountry, String pNetwork, final
	IStreamingURLResult pObjListenResultInterface) {
		
		final String strURLGenerated;
        // pobjContext must be non-null here, both for the connectivity check and for loading the
        // localized offline message; when offline no request is sent and only Failed is reported.
        if(NetworkUtil.getConnectivityStatus(pobjContext) == NetworkUtil.TYPE_NOT_CONNECTED){
            if(pObjListenResultInterface != null){
                pObjListenResultInterface.Failed(pobjContext.getString(R.string.es_necesario_tener_conexion_a_internet_para_poder_disfrutar_de_la_app));
            }
           return;
        }

        strURLGenerated = setupUrlStreaming(pobjContext,pObjCountry,pNetwork);
        Log.i(">>>", "GetStreamingURL -> strURLGenerated + " + strURLGenerated);
		AsyncHttpClient ahcClientURLs = new AsyncHttpClient();
		// The handler runs the onSuccess or onFailure overload matching the parsed body: a JSON
		// array, a JSON object or a raw string.
		ahcClientURLs.get(strURLGenerated, null, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				List<StreamingURL> lstStreamingURLs = new ArrayList<StreamingURL>();
                Log.i(">>>", "GetStreamingURL -> strURLGenerated -> onSuccess + " + response.toString());
				try{					
					for(int i=0; i< response.length(); i++){
                        String sCookies = response.getJSONObject(i).getString("_ccfm");
						// Each element overwrites the stored cookies, so only the last element's
						// cookie string persists.
						saveConnectionCookies(pobjContext,sCookies);
						StreamingURL strURL = new StreamingURL();
						strURL.setUrl(response.getJSONObject(i).getString("url"));
						lstStreamingURLs.add(strURL);
					}

					// Stored only after every element parsed, so a failed parse leaves the
					// previous hour stamp in place.
					saveLastConnectionDate(pobjContext,getCurrentDateFormated());
					if(pObjListenResultInterface!=null){
						pObjListenResultInterface.Success(lstStreamingURLs);
					}
					
				}catch(Exception ex){
					if(pObjListenResultInterface!=null){
						pObjListenResultInterface.Failed(ex.getMessage());
					}
					
				}	
				
			}
			


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i(">>>", "GetStreamingURL -> strURLGenerated -> onSuccess JSONObject");

                if (ErrorHandlerRequest.isErrorServer(statusCode)) {
                    StreamingURL strURL = new StreamingURL();
                    // The backup URL from preferences gets the same query parameters via
                    // processURLStreamingDefautl and is reported as Success, so the caller plays
                    // the fallback stream as if the selector had answered.
                    strURL.setUrl(processURLStreamingDefautl(pobjContext, PreferencesManager.getInstance().getUrlBackUp(pobjContext), pNetwork));
                    List<StreamingURL> lstStreamingURLs = new ArrayList<StreamingURL>();
                    lstStreamingURLs.add(strURL);
                    if (pObjListenResultInterface != null) {
                        pObjListenResultInterface.Success(lstStreamingURLs);
                    }
                }


            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                Log.i(">>>", "GetStreamingURL -> strURLGenerated -> onSuccess responseString");


                if (ErrorHandlerRequest.isErrorServer(statusCode)) {
                    StreamingURL strURL = new StreamingURL();
                    strURL.setUrl(processURLStreamingDefautl(pobjContext, PreferencesManager.getInstance().getUrlBackUp(pobjContext), pNetwork));
                    List<StreamingURL> lstStreamingURLs = new ArrayList<StreamingURL>();
                    lstStreamingURLs.add(strURL);
                    if (pObjListenResultInterface != null) {
                        pObjListenResultInterface.Success(lstStreamingURLs);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i(">>>", "GetStreamingURL -> strURLGenerated -> onFailure JSONArray");


                if (ErrorHandlerRequest.isErrorServer(statusCode)) {
                    StreamingURL strURL = new StreamingURL();
                    strURL.setUrl(processURLStreamingDefautl(pobjContext, PreferencesManager.getInstance().getUrlBackUp(pobjContext), pNetwork));
                    List<StreamingURL> lstStreamingURLs = new ArrayList<StreamingURL>();
                    lstStreamingURLs.add(strURL);
                    if (pObjListenResultInterface != null) {
                        pObjListenResultInterface.Success(lstStreamingURLs);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.i(">>>", "GetStreamingURL -> strURLGenerated -> onFailure throwable");


                if (ErrorHandlerRequest.isErrorServer(statusCode)) {
                    StreamingURL strURL = new StreamingURL();
                    strURL.setUrl(processURLStreamingDefautl(pobjContext, PreferencesManager.getInstance().getUrlBackUp(pobjContext), pNetwork));
                    List<StreamingURL> lstStreamingURLs = new ArrayList<StreamingURL>();
                    lstStreamingURLs.add(strURL);
                    if (pObjListenResultInterface != null) {
                        pObjListenResultInterface.Success(lstStreamingURLs);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i(">>>", "GetStreamingURL -> strURLGenerated -> onFailure JSONObject");


                if (ErrorHandlerRequest.isErrorServer(statusCode)) {
                    StreamingURL strURL = new StreamingURL();
                    strURL.setUrl(processURLStreamingDefautl(pobjContext, PreferencesManager.getInstance().getUrlBackUp(pobjContext), pNetwork));
                    List<StreamingURL> lstStreamingURLs = new ArrayList<StreamingURL>();
                    lstStreamingURLs.add(strURL);
                    if (pObjListenResultInterface != null) {
                        pObjListenResultInterface.Success(lstStreamingURLs);
                    }
                }
            }
        });
	}
	

	/**
	 * Rewrites the server cookie string before storing it. For "a=1&last_con=x_-_y", "_-_" becomes
	 * "." and splitting on "&" gives "a=1" and "last_con=x.y"; the second segment is replaced by
	 * last_con= plus the current hour stamp, and each segment is prefixed with "&", giving
	 * "&a=1&last_con=<stamp>". Any segment merely containing "last_con=" is replaced whole. An
	 * empty input stores a lone "&"; an exception such as a null input stores an empty string,
	 * clearing the saved cookies.
	 */
	private static void saveConnectionCookies(Context pContext, String pStrCoockies){
         String sLastCon = "last_con=";
         String cookiesProcesadas = "" ;
         try{

             pStrCoockies =  pStrCoockies.replace("_-_",".");
             String[] separated = pStrCoockies.split("&");

             // Actualiza la fecha de la ultima conexion
             for (int i = 0 ; i < separated.length ; i++) {
                 if(separated[i].contains(sLastCon)) {
                     separated[i] = sLastCon + getCurrentDateFormated();
                 }
             }

             StringBuilder builder = new StringBuilder();

             for( int i = 0 ; i < separated.length ; i++) {
                 builder.append("&"+separated[i]);
             }
             cookiesProcesadas  = builder.toString();

         }
         catch(Exception e){
             cookiesProcesadas =  "";
         }
			 PreferencesManager.getInstance().setConnectionCookies(pContext,cookiesProcesadas);
	}

	/**
	 * Keeps everything before the first "?" of pStrURL and attaches a fresh query, so "base?old=1"
	 * becomes "base?user_os=...". pStrURL must contain "?", otherwise indexOf returns -1 and
	 * substring throws StringIndexOutOfBoundsException. This variant sends browser_name, where
	 * setupUrlStreaming sends user_browser.
	 */
	private static String processURLStreaming(Context pContext, String pStrURL, String pNetwork){
		
		String network = pNetwork;
        Log.i(">>>", "processURLStreaming -> urlReceived + " + pStrURL);

		if(network == ""){
			network = NetworkUtil.getConnectivityStatusString(pContext);
		}
		
		String strUrl;
		
		int index = pStrURL.indexOf("?");
		
		strUrl = pStrURL.substring(0,index);

		strUrl +=  "?user_os=android%20" + Build.VERSION.RELEASE;
		strUrl +=  "&url=android";
		strUrl +=  "&browser_name=android";
        strUrl += "&conn="+network;
		strUrl += ((pContext != null) ? PreferencesManager.getInstance().getParametersParse(pContext): "");
		strUrl += ((pContext != null) ? "" + PreferencesManager.getInstance().getConnectionCookies(pContext) : "");

        Log.i(">>>", "processURLStreaming -> urlProccesed + " + strUrl);
		return strUrl;
		
	}

    /**
     * Appends a full query directly to the backup URL, so the stored backup URL is expected to
     * carry no query of its own. The parameters match setupUrlStreaming, with conn moved after
     * user_browser.
     */
    private static String processURLStreamingDefautl(Context pContext, String pStrURL, String pNetwork){

        String network = pNetwork;
        Log.i(">>>", "processURLStreamingDefautl -> urlReceived + " + pStrURL);

        if(network == ""){
            network = NetworkUtil.getConnectivityStatusString(pContext);
        }

        String strUrl = pStrURL;


        strUrl +=  "?user_os=android%20" + Build.VERSION.RELEASE;
        strUrl +=  "&url=android";
        strUrl +=  "&user_browser=android";
        strUrl += "&conn="+network;
        strUrl += ((pContext != null) ? PreferencesManager.getInstance().getParametersParse(pContext): "");
        String strCookies = PreferencesManager.getInstance().getConnectionCookies(pContext);
        strUrl += ((strCookies != null) ? strCookies : "");

        System.out.println("URL RECIBIDA: "+pStrURL);
        System.out.println("URL RECIBIDA BASE: "+pStrURL);


        Log.i(">>>", "processURLStreamingDefautl -> urlProccesed + " + strUrl);
        return strUrl;

    }

	/**
	 * pStrURL must already end with "?" or "&", because "url=android" is appended with no
	 * separator; GetNowPlayingContent passes a URL ending in "?". The conn parameter is added only
	 * when the detected connection string is non-empty, so that string must be non-null.
	 */
	public static String processURLGetNowPlayingContent(Context pContext, String pStrURL){

        Log.i(">>>", "processURLGetNowPlayingContent -> urlReceived + " + pStrURL);
		String network = NetworkUtil.getConnectivityStatusString(pContext);
		
		String strUrl;

		strUrl =  pStrURL;
		strUrl += "url=android";
		strUrl +=  "&user_os=android%20" + Build.VERSION.RELEASE;
		strUrl +=  "&browser_name=android";
		String strPreference = "";
		
		if(!network.isEmpty()){
			strUrl+="&conn="+network;			
		}
		// Parameters and cookies are appended only with a non-null context; unlike the streaming
		// builders, this one always places url=android first.
		strPreference = (pContext != null) ? PreferencesManager.getInstance().getParametersParse(pContext): "";
		
		strUrl += strPreference;
		if(pContext != null){
			strUrl += ""+PreferencesManager.getInstance().getConnectionCookies(pContext);
		}

        Log.i(">>>", "processURLGetNowPlayingContent -> urlProccesed + " + strUrl);
		return strUrl;
	}

	/**
	 * Reads the stored hour stamp; when none has been saved yet, the current hour stamp is
	 * returned instead, so the result is never empty.
	 */
	private static String getLastConnection(Context pContext){
	
		String strLastCon = "";
		IMusicaPreferencesSettings = pContext.getSharedPreferences("IMUSICA_SETTINGS", Context.MODE_PRIVATE);
		strLastCon = IMusicaPreferencesSettings.getString("IM_LAST_CONNECTION", "");
		
		
		if(strLastCon.isEmpty()){
			strLastCon =getCurrentDateFormated();
		}
		
		return strLastCon;
	}
	
	/**
	 * Time uses the device's local time zone; the pattern yields ten digits: a four-digit year,
	 * then two digits each for month, day and 24-hour hour, so calls within the same hour give
	 * equal strings.
	 */
	private static String getCurrentDateFormated(){
		
		Time now = new Time();
		now.setToNow();
		String nowToString = now.format("%Y%m%d%H");
		
		return nowToString;
	}
	
	/**
	 * commit writes synchronously and returns only once the value is persisted, on whatever thread
	 * invoked this method.
	 */
	private static void saveLastConnectionDate(Context pContext, String pStrLastCon){
		IMusicaPreferencesSettings = pContext.getSharedPreferences("IMUSICA_SETTINGS", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = IMusicaPreferencesSettings.edit();
		e.putString("IM_LAST_CONNECTION",pStrLastCon);
		e.commit();
	}
	
	/**
	 * Downloads the share-settings text file line by line on a background thread, then parses it
	 * on the UI thread in onPostExecute.
	 */
	private static class GetInformationShare extends AsyncTask<Void, Void, List<String>>{

		@Override
		protected List<String> doInBackground(Void... params) {
			
			URL url;
			BufferedReader in;
			List<String> strLines = new ArrayList<String>();
			
			try {
				// A malformed URL or an I/O failure is swallowed and returns whatever lines were
				// read before it, possibly none.
				url = new URL(CCFMApplication.getServerHost()+"/redes/redes.txt");				
				in = new BufferedReader(new InputStreamReader(url.openStream()));
				try {
					String str;
					while ((str = in.readLine()) != null) {
						strLines.add(str);
					}
				} finally {
					in.close();
				}
				
			} catch (MalformedURLException e) {
			} catch (IOException e) {
			}			
			
			return strLines;
		}

		@Override
		protected void onPostExecute(List<String> result) {
			super.onPostExecute(result);
			
			// Each of the four lines is name=value; the value is what follows the first '='.
			if(result.size() > 3){
				ShareData objShareData = new ShareData();
				// For the line "hashtag=#radio", indexOf('=') is 7, so the stored value is
				// "#radio"; a line without '=' gives -1 + 1 = 0 and keeps the whole line. With
				// fewer than four lines nothing is reported and Failed is never called.
				objShareData.setFacebook_link(result.get(0).substring(result.get(0).indexOf('=') + 1));
				objShareData.setTwitter_link(result.get(1).substring(result.get(1).indexOf('=') + 1));
				objShareData.setTwitter_user(result.get(2).substring(result.get(2).indexOf('=') + 1));
				objShareData.setHashtag(result.get(3).substring(result.get(3).indexOf('=') + 1));
				
				if(objIShareInformation != null){
					objIShareInformation.Success(objShareData);
				}				
			}			
			
		}
		
	}

	public static void getInformationShare(Context objContext, IShareInformation pObjIShareInformation){
		// Stored before the task starts so onPostExecute can find it; a new task is created each
		// time because an AsyncTask instance can execute only once, and execute must be called on
		// the main thread.
		objIShareInformation = pObjIShareInformation;
		
		GetInformationShare objSIS = new GetInformationShare();
		objSIS.execute();
		
	}

    // Obtiene la programación de la semana
    public static void GetDayParting(Country pObjCountry, final IDayPartingResult IDayPartingResultInterface){
        AsyncHttpClient ahcClientURLs = new AsyncHttpClient();
        // Expects an object whose "dayparting" array holds days, each with an int "day" and a
        // "programs" array; every program carries string fields plus a "schedual" array of day
        // lists and start and end times.
        ahcClientURLs.get(CCFMApplication.getServerHost()+"/programacion/programacion.json", null, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                DayParting objDayParting = new DayParting();
                List<Day> lstDayParting = new ArrayList<Day>();

                List<String[]> lstHorarios = new ArrayList<String[]>();
                try{
                    JSONArray jsuJsonArrayDayParting = response.getJSONArray("dayparting");
                    // A parse error ends the whole loop: days completed earlier are kept, the day
                    // in progress is dropped because it is added only after its programs, and
                    // Success is still reported with the partial list.
                    for(int i=0; i< jsuJsonArrayDayParting.length(); i++){
                        Day objDay = new Day();
                        objDay.setDay(jsuJsonArrayDayParting.getJSONObject(i).getInt("day"));
                        JSONArray jsaArrayPrograms = jsuJsonArrayDayParting.getJSONObject(i).getJSONArray("programs");
                        // Se cargan los programas a la lista de programas
                        List<Program> lstPrograms = new ArrayList<Program>();
                        for(int j=0; j<jsaArrayPrograms.length(); j++){
                            Program prgProgram = new Program();
                            // program_id arrives as a string and is parsed to int, so a
                            // non-numeric value throws.
                            prgProgram.setId(Integer.parseInt(jsaArrayPrograms.getJSONObject(j).getString("program_id")));
                            prgProgram.setProgram_name(jsaArrayPrograms.getJSONObject(j).getString("program_name"));
                            prgProgram.setHost_name(jsaArrayPrograms.getJSONObject(j).getString("host_name"));
                            prgProgram.setProgram_picture_small(jsaArrayPrograms.getJSONObject(j).getString("program_picture_small"));
                            prgProgram.setProgram_picture_medium(jsaArrayPrograms.getJSONObject(j).getString("program_picture_medium"));
                            prgProgram.setProgram_picture_big(jsaArrayPrograms.getJSONObject(j).getString("program_picture_big"));
                            prgProgram.setProgram_picture_xbig(jsaArrayPrograms.getJSONObject(j).getString("program_picture_xbig"));
                            prgProgram.setProgram_picture_xxbig(jsaArrayPrograms.getJSONObject(j).getString("program_picture_xxbig"));
                            prgProgram.setProgram_picture_xxxbig(jsaArrayPrograms.getJSONObject(j).getString("program_picture_xxxbig"));
                            prgProgram.setProgram_description(jsaArrayPrograms.getJSONObject(j).getString("program_description"));
                            prgProgram.setPosts_url(jsaArrayPrograms.getJSONObject(j).getString("posts_url"));
                            prgProgram.setProgram_days(jsaArrayPrograms.getJSONObject(j).getString("texto_horario"));
                            prgProgram.setType(jsaArrayPrograms.getJSONObject(j).getString("type"));
                            prgProgram.setTimezone(jsaArrayPrograms.getJSONObject(j).getString("timezone"));
                            JSONArray jsonArraySchedual = jsaArrayPrograms.getJSONObject(j).getJSONArray("schedual");
                            List<Schedual> schedualList = new ArrayList<Schedual>();
                            for(int sk = 0; sk<jsonArraySchedual.length();sk++){
                                Schedual schedual = new Schedual();
                                schedual.setProgram_days_int(jsonArraySchedual.getJSONObject(sk).getString("program_days_int"));
                                schedual.setProgram_starts(jsonArraySchedual.getJSONObject(sk).getString("program_starts"));
                                schedual.setProgram_ends(jsonArraySchedual.getJSONObject(sk).getString("program_ends"));
                                schedualList.add(schedual);
                                // With program_days_int "1,3,5" while building day 3, the split
                                // yields 1, 3 and 5; 3 matches, so this entry's start and end
                                // times become the program's hours for that day. When several
                                // entries match, the last one wins; a value such as "1, 3" makes
                                // parseInt throw.
                                String[] strDaysInt = schedual.getProgram_days_int().split(",");
                                for(String strDay : strDaysInt){
                                    if (Integer.parseInt(strDay) == objDay.getDay()){
                                        prgProgram.setProgram_hour_start(schedual.getProgram_starts());
                                        prgProgram.setProgram_hour_end(schedual.getProgram_ends());
                                    }
                                }
                            }
                            prgProgram.setSchedual(schedualList);
                            prgProgram.setExpanded(false);
                            // Keeps only the text before the first "|", so "Mon-Fri|extra" becomes
                            // "Mon-Fri".
                            if(prgProgram.getProgram_days().contains("|")){
                                prgProgram.setProgram_days(prgProgram.getProgram_days().substring(0,prgProgram.getProgram_days().indexOf("|")));
                            }
                            lstPrograms.add(prgProgram);
                        }
                        objDay.setPrograms(lstPrograms);
                        lstDayParting.add(objDay);
                    }
                }catch(Exception ex){

                }
                objDayParting.setDays(lstDayParting);
                if(IDayPartingResultInterface != null){
                    IDayPartingResultInterface.Success(objDayParting);
                }
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Failed is reported only for a JSON object error body; the other failure
                // overloads notify no one.
                if(IDayPartingResultInterface!=null){
                    if (errorResponse !=null){
                        IDayPartingResultInterface.Failed(errorResponse.toString());
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
            }
        });


    }

    // Obtiene el contenido para el Now Playing
    public static void GetNowPlayingContent(Country pObjCountry, final
    NowPlayingResponseHandler IGeocoderResultInterface){
        // pObjCountry must be non-null; its id is placed in the path, and the trailing "?" lets
        // processURLGetNowPlayingContent append url=android directly. The application context is
        // used, not one supplied by the caller.
        final TrackContent trackContent = new TrackContent();
        String strURLNowPlaying = "http://api.track-info.example/now_playing_api/now_playing/id_station/"+pObjCountry.getCountry_id()+"?";
        strURLNowPlaying = processURLGetNowPlayingContent(CCFMApplication.getContext(), strURLNowPlaying);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.get(strURLNowPlaying, null, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Every listed key must be present; a missing one throws, the exception is
                // swallowed and no callback fires. Only the JSON object success overload is
                // overridden, so other bodies and every failure also end without a callback, and
                // Failed is never called.
                try{
                    trackContent.setId_station(response.getString("id_station"));
                    trackContent.setId_history(response.getString("id_history"));
                    trackContent.setTrack_title(response.getString("track_title"));
                    trackContent.setArtist_name(response.getString("artist_name"));
                    trackContent.setAlbum_title(response.getString("album_title"));
                    trackContent.setImage_url(response.getString("image_url"));
                    trackContent.setImage_url_md(response.getString("image_url_md"));
                    trackContent.setImage_url_hd(response.getString("image_url_hd"));
                    trackContent.setShort_share_text(response.getString("short_share_text"));
                    trackContent.setLong_share_text(response.getString("long_share_text"));
                    trackContent.setShare_url(response.getString("share_url"));
                    if(IGeocoderResultInterface!=null){
                        IGeocoderResultInterface.Success(trackContent);
                    }
                }
                catch(Exception ex){

                }
            }
        });
    }

    // Para obtener el Bootstrap de la Url
    public static String GetBase64BootstrapUrl(Country pObjCountry){
        // Maps the country code to a fixed string; any code not listed gets the same value as BR.
        // getCountry_code must be non-null, or equals throws a NullPointerException.
        return pObjCountry.getCountry_code().equals("CL") ? "Q0NGTV9jb2NhLWNvbGFfQ0xfZXM=" :
               pObjCountry.getCountry_code().equals("PE") ? "Q0NGTV9jb2NhLWNvbGFfUEVfZXM=" :
               pObjCountry.getCountry_code().equals("AR") ? "Q0NGTV9jb2NhLWNvbGFfQVJfZXM=" :
               pObjCountry.getCountry_code().equals("CO") ? "Q0NGTV9jb2NhLWNvbGFfQ09fZXM=" :
               pObjCountry.getCountry_code().equals("EC") ? "Q0NGTV9jb2NhLWNvbGFfRUNfZXM=" :
               pObjCountry.getCountry_code().equals("MX") ? "Q0NGTV9jb2NhLWNvbGFfTVhfZXM=" :
               pObjCountry.getCountry_code().equals("BR") ? "Q0NGTV9jb2NhLWNvbGFfQlJfcHQ=" : "Q0NGTV9jb2NhLWNvbGFfQlJfcHQ=";
    }

	/**
	 * GetCountry calls only Success.
	 */
	public interface IGetCountry{
		void Success(Country objCountry);
		void Failed(String strError);
	}
	
	/**
	 * Success may receive an empty list, or a one-element list holding the backup URL after a
	 * server error.
	 */
	public interface IStreamingURLResult{
		void Success(List<StreamingURL> pLstURLs);
		void Failed(String pStrError);
	}
	
	/**
	 * Success is called only from onPostExecute once at least four lines were read; Failed is
	 * never called by the code above.
	 */
	public interface IShareInformation{
		void Success(ShareData pObjSahreData);
		void Failed(String pStrError);
	}

    /**
     * Success may carry a partial schedule when parsing stopped early.
     */
    public interface IDayPartingResult{
        void Success(DayParting objDayParting);
        void Failed(String strError);
    }

    /**
     * GetNowPlayingContent calls only Success, and only after every field was read.
     */
    public interface NowPlayingResponseHandler{
        void Success(TrackContent pObjContentResponse);
        void Failed(String strError);
    }
	
}
