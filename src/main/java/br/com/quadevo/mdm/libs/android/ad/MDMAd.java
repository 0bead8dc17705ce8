/*
 * Reads ad-placement settings from an XML asset and uses them to configure and load ads through
 * the Smart AdServer library, tagged with the current user's audiences. start asks the backend
 * through MDMCore, and its callback parses the config into the shared static nodes list and then
 * sets the library base URL from it. The private lookup helpers walk that list for the server,
 * publisher, screen and format entries. Both loadAd overloads combine those values with an
 * audience target string and a response handler. Lookups fall back to "" or 0 while nodes is still
 * null.
 */
package br.com.quadevo.mdm.libs.android.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import br.com.quadevo.mdm.libs.android.core.LogHandler;
import br.com.quadevo.mdm.libs.android.core.MDMCore;
import br.com.quadevo.mdm.libs.android.core.http.PermissionResponse;
import br.com.quadevo.mdm.libs.android.core.models.MDMAudience;
import br.com.quadevo.mdm.libs.android.core.models.MDMUser;

import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASRotatingImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Classe de inicializacao do modulo de Propaganda / SmartAds
 */

public final class MDMAd {

    /**
     * Module tag passed to LogHandler when an ad load throws.
     */
    public static final String MODULE_NAME = "mdm-ad";
    /**
     * Children of the first config element, set by parseConfigXML and read by every lookup helper;
     * stays null until a parse succeeds, so until then each lookup returns its default.
     */
    private static NodeList nodes;


    private MDMAd() { }

    public static void start(final Context applicationContext) {

        // Inside the callback the parse must come before startAdServerModule, because getBaseUrl
        // reads the nodes that parseConfigXML sets.
        MDMCore.askBackendPermissionToStartService(applicationContext, new PermissionResponse() {
            @Override
            public void onFinished(Boolean canRun) {
                MDMAd.parseConfigXML(applicationContext);
                MDMAd.startAdServerModule();
            }
        });
    }


    /**
     * Starts from an empty list and replaces it only with a non-null user list, so callers get an
     * empty list when there is no user, the user has no audiences, or reading the user throws.
     */
    public static List<MDMAudience> getAudiences(Context context){
        List<MDMAudience> audiences = new ArrayList<MDMAudience>();
        try {
            MDMUser user = MDMCore.getUser(context);
            if (user != null && user.getAudiences() != null) {
                audiences = user.getAudiences();
            }
        }catch (Exception e){
            audiences = new ArrayList<MDMAudience>();
        }

        return audiences;
    }


    /**
     * Monta uma string com as audiences que serão enviadas para buscar o anuncio
     * @param context
     * @return String
     */
    private static String loadAudiencesForTargetAds(Context context) {

        // Stays empty when the user is missing or has no audiences, so the ad request then carries
        // no targeting.
        String targets = "";

        MDMUser mdmUser = MDMCore.getUser(context);

        if (mdmUser != null && mdmUser.getAudiences() != null && mdmUser.getAudiences().size() != 0) {

            List<MDMAudience> audiences = mdmUser.getAudiences();

            // Null entries are skipped and each other audience appends "mdm=<id>;", so ids 12 and
            // 40 give "mdm=12;mdm=40;", trailing semicolon included.
            for (MDMAudience mdmAudience : audiences) {
                if (mdmAudience == null) continue;

                targets += "mdm=" + mdmAudience.getAudienceId() + ";";
            }

            if(MDMCore.isInDebugMode()){
                Log.d("HANDS/loadAudiencesForT","Targets: " + targets);
            }
        }
        return targets;
    }


    /**
     * Realiza o parse do arquivo XML
     * @param context
     */
    private static void parseConfigXML(Context context){
        XPath xPath =  XPathFactory.newInstance().newXPath();
        String expression = "//config";

        InputSource inputSource;
        InputStream asset;
        try {
            // A missing or unreadable asset logs and returns before nodes is touched, so any
            // earlier parse result stays in place.
            asset = context.getAssets().open("MDMAdServerConfig.xml");
            inputSource = new InputSource(asset);
        } catch (IOException e) {
            Log.e("parseConfigXML", "Configuration file MDMAdServerConfig.xml does not exists or is invalid. To start Smart ADs suport MDMAdServerConfig.xml file must be configured correctly", e);
            return;
        }

        try {
            // Keeps the children of the first element matching "//config"; that child list can
            // include text nodes, which is why each helper matches on node name rather than
            // position.
            nodes = ((NodeList) xPath.evaluate(expression, inputSource, XPathConstants.NODESET)).item(0).getChildNodes();
        } catch (XPathExpressionException e) {
            Log.e("parseConfigXML", "Error parsing XML: ", e);
        }
        try {
            // Closed after evaluation whether or not parsing failed; a close error is ignored.
            asset.close();
        } catch (IOException ignored) { }

    }

    /**
     * Seta a url base para a biblioteca de Propaganda
     */
    private static void startAdServerModule(){
        // Depends on nodes already being parsed; with no server entry the base URL is set to "".
        SASAdView.setBaseUrl(getBaseUrl());
    }

    /**
     * Retorna a base URL do XML
     * @return String
     */
    private static String getBaseUrl(){
        // Returns the value attribute of the first server child and expects that child to have
        // one.
        if (nodes != null){
            for (int i = 0; i < nodes.getLength(); i++) {
                if (nodes.item(i) == null) continue;

                if (nodes.item(i).getNodeName().equals("server")){
                    return nodes.item(i).getAttributes().getNamedItem("value").getNodeValue();
                }
            }
        }
        return "";
    }

    /**
     * Retorna o id publisher do XML
     * @return Integer
     */
    private static Integer getSite(){
        // The first publisher value is parsed with Integer.valueOf, so a non-numeric value throws
        // NumberFormatException, which loadAd catches and logs; no publisher entry gives 0.
        if (nodes != null){
            for (int i = 0; i < nodes.getLength(); i++) {
                if (nodes.item(i) == null) continue;

                if (nodes.item(i).getNodeName().equals("publisher")){
                    return Integer.valueOf(nodes.item(i).getAttributes().getNamedItem("value").getNodeValue());
                }
            }
        }
        return 0;
    }


    /**
     * Retorna o ID de uma tela especifica, de acordo com o valor de ID passado
     * @param screenId
     * @return String
     */
    private static String getScreenId(String screenId){
        // Only the first screens element is searched, since the break ends the outer loop after it
        // even without a match. A screen matches when its id attribute equals screenId, so <screen
        // id="home" value="123"/> with screenId "home" returns "123"; screens without an id
        // attribute are skipped.
        if (nodes != null){
            for (int i = 0; i < nodes.getLength(); i++) {
                if (nodes.item(i) == null) continue;

                if (nodes.item(i).getNodeName().equals("screens")){
                    NodeList childNodes =  nodes.item(i).getChildNodes();
                    if (childNodes != null){
                        for (int j = 0; j < childNodes.getLength(); j++) {
                            if (childNodes.item(j) != null &&
                                    childNodes.item(j).getNodeName().equals("screen") &&
                                    childNodes.item(j).getAttributes().getNamedItem("id") != null &&
                                    childNodes.item(j).getAttributes().getNamedItem("id").getNodeValue().equals(screenId)) {
                                return  childNodes.item(j).getAttributes().getNamedItem("value").getNodeValue();
                            }
                        }
                    }
                    break;
                }
            }
        }
        return "";
    }


    /**
     * Retorna o ID formato de uma tela especifica, de acordo com o valor de ID passado
     * @param formatId
     * @return Integer
     */
    private static Integer getFormat(String formatId){
        // Same search under the first formats element, but the matching value is parsed as an
        // integer; no formats element or no matching format returns 0.
        if (nodes != null){
            for (int i = 0; i < nodes.getLength(); i++) {
                if (nodes.item(i) == null) continue;

                if (nodes.item(i).getNodeName().equals("formats")){
                    NodeList formatsNodes =  nodes.item(i).getChildNodes();
                    if (formatsNodes != null){
                        for (int j = 0; j < formatsNodes.getLength(); j++) {
                            if (formatsNodes.item(j) != null &&
                                    formatsNodes.item(j).getNodeName().equals("format") &&
                                    formatsNodes.item(j).getAttributes().getNamedItem("id") != null &&
                                    formatsNodes.item(j).getAttributes().getNamedItem("id").getNodeValue().equals(formatId)) {
                                return  Integer.valueOf(formatsNodes.item(j).getAttributes().getNamedItem("value").getNodeValue());
                            }
                        }
                    }
                    break;
                }
            }
        }
        return 0;
    }


    /**
     * Retorna um handler com o evento de sucesso / fracasso de carregamento de uma propagando
     * @param responseHandler
     * @return AdResponseHandler
     */
    private static SASAdView.AdResponseHandler getBannerResponseHandler(SASAdView.AdResponseHandler responseHandler){
        // Sets the base URL again on each load, so every request uses the server entry from the
        // current nodes.
        SASAdView.setBaseUrl(getBaseUrl());
        SASAdView.AdResponseHandler handler;

        // With no caller handler, a default one logs success in debug mode and ignores failures; a
        // caller's handler is returned as is.
        if (responseHandler == null) {
            handler = new SASAdView.AdResponseHandler() {
                @Override
                public void adLoadingCompleted(SASAdElement sasAdElement) {
                    if(MDMCore.isInDebugMode()){
                        Log.d("startAdServerModule", "SmartAdServer: AD successfully loaded");
                    }
                }
                @Override
                public void adLoadingFailed(Exception e) {
                }
            };
        }else {
            handler = responseHandler;
        }

        return  handler;
    }


    /**
     * Carrega Anuncio Display
     * @param activity
     * @param mBannerView
     * @param showLoading
     * @param format
     * @param screenId
     * @param responseHandler
     */
    public static void loadAd(Activity activity, SASBannerView mBannerView, boolean showLoading, String format, String screenId, SASAdView.AdResponseHandler responseHandler) {
        // Any exception here, including a null view or a non-numeric config value, is logged at
        // INFO level and not rethrown, so a failed load leaves the view without an ad.
        try {
            if (showLoading) {
                View loader = new SASRotatingImageLoader(activity);
                mBannerView.setLoaderView(loader);
            }

            // Site, screen id and format are looked up by name in the parsed config, and the
            // targeting string is built from the application context's user.
            mBannerView.loadAd(getSite(), getScreenId(screenId), getFormat(format), true, loadAudiencesForTargetAds(activity.getApplicationContext()), getBannerResponseHandler(responseHandler));

        }catch (Exception e){
            LogHandler.logException(e, MODULE_NAME, Log.INFO);
        }
    }


    /**
     * Carrega Anuncio Intersticial
     * @param activity
     * @param mBannerView
     * @param showLoading
     * @param format
     * @param screenId
     * @param responseHandler
     */
    public static void loadAd(Activity activity, SASInterstitialView mBannerView, boolean showLoading, String format, String screenId, SASAdView.AdResponseHandler responseHandler) {

        // Mirrors the banner overload step for step for an interstitial view, using the same
        // config lookups, targeting string and handler.
        try {
            if (showLoading) {
                View loader = new SASRotatingImageLoader(activity);
                mBannerView.setLoaderView(loader);
            }

            mBannerView.loadAd(getSite(), getScreenId(screenId), getFormat(format), true, loadAudiencesForTargetAds(activity.getApplicationContext()), getBannerResponseHandler(responseHandler));

        }catch (Exception e){
            LogHandler.logException(e, MODULE_NAME, Log.INFO);
        }
    }
}
