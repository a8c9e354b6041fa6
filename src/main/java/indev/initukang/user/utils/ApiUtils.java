/*
 * Builds the Retrofit clients for the endpoint interfaces in Engine, resolving their paths against
 * base URLs read from string resources through the application context.
 */
package indev.initukang.user.utils;

import indev.initukang.user.IniTukang;
import indev.initukang.user.R;

public class ApiUtils {
    /**
     * Read once when the class loads, so the application context must already exist at that moment
     * or the getString call throws.
     */
    public final static String baseURL = IniTukang.getAppContext().getString(R.string.baseUrl);

    /**
     * Keeps the text before the first dot of the version: "1.5" becomes "1-5", splits to
     * ["1","5"], giving the base plus "v1/user/". It is rebuilt on every call.
     */
    public static String apiURL(){
        String appVersion = "1.5";
        appVersion = appVersion.replace(".", "-");
        String[] versionArray = appVersion.split("-");
        return IniTukang.getAppContext().getString(R.string.baseURLAPI)+"v"+versionArray[0]+"/user/";
    }

    private static String generalURL(){
        String appVersion = "1.5";
        appVersion = appVersion.replace(".", "-");
        String[] versionArray = appVersion.split("-");
        return IniTukang.getAppContext().getString(R.string.baseURLAPI)+"v"+versionArray[0]+"/general/";
    }

    /**
     * Uses the bare baseURL rather than the versioned path.
     */
    static Engine.POSTService tokenService() {
        return RetroClient.getTokenClient(baseURL).create(Engine.POSTService.class);
    }

    public static Engine.GETService getService() {
        return RetroClient.getClient(apiURL()).create(Engine.GETService.class);
    }

    public static Engine.GETGeneral getGeneral() {
        return RetroClient.getClient(generalURL()).create(Engine.GETGeneral.class);
    }

    public static Engine.POSTService postService() {
        return RetroClient.getClient(apiURL()).create(Engine.POSTService.class);
    }

    public static Engine.DELETEService deleteService() {
        return RetroClient.getClient(apiURL()).create(Engine.DELETEService.class);
    }
}
