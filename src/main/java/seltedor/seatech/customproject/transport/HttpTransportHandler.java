/*
 * Base for one HTTP request. It holds a URL built from one of two fixed roots plus an optional
 * path, a fixed-size table of key/value parameters, an optional list of extra parameters, and the
 * context and UiHandler that results are reported to. The constructor overload decides the root.
 * Subclasses fill the parameter slots by index and implement handle to process the raw response
 * bytes.
 */
package seltedor.seatech.customproject.transport;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

/**
 * Abstract Http handler to handle HTTP.
 */
public abstract class HttpTransportHandler {
    private ArrayList<String[]> iAdditionalParams;
    private String[][] iParam;
    private String iUrl;
    private String iUserAgent;
    private UiHandler iUiHandler;
    private Context iContext;


    /* ROOT for WEB SERVICE*/
    public static final String ROOT = "https://service.example/ws";
    public final static String ROOT_PRIVATE = "https://service.example/private/callfunc";


    protected Context getContext() {
        return iContext;
    }

    public void setContext(Context context) {
        iContext = context;
    }


    protected HttpTransportHandler(String url, int maxParam) {
        // Each row is a [key, value] pair, and every slot starts with both set to null. Indices
        // from 0 to maxParam - 1 are valid.
        iParam = new String[maxParam][2];

        iUrl = ROOT;
        Log.d("URL-ROOT", iUrl);

        // With url "login", the URL becomes ROOT + "/login". A null or empty url leaves the bare
        // root.
        if (url != null && url.length() > 0) {
            iUrl +=  "/" + url;

        }
        Log.d("URL", iUrl);
    }

    protected HttpTransportHandler(String url, int maxParam, String isPrivateServer) {
        iParam = new String[maxParam][2];

        iUrl = ROOT_PRIVATE;
        Log.d("URL-ROOT", iUrl);

        if (url != null && url.length() > 0) {
            iUrl +=  "/" + url;

        }
        Log.d("URL", iUrl);
    }

    protected void addParam(String key, String value) {
        // The list is created on first use. Duplicate keys are kept as separate entries.
        if (iAdditionalParams == null) {
            iAdditionalParams = new ArrayList<String[]>();
        }

        String[] aParam = new String[2];
        aParam[0] = key;
        aParam[1] = value;

        iAdditionalParams.add(aParam);
    }


    /**
     * Clear all additional parameters of this request.
     */
    protected void clearAdditionalParam() {
        // After this, getParam returns the fixed table alone again.
        iAdditionalParams = null;
    }


    public String getUserAgent() {
        return iUserAgent;
    }

    public String getUrl() {
        return iUrl;
    }

    public static String getRootURL() {
        return null;
    }

    protected void setParam(int index, String key, String value) {
        iParam[index][0] = key;
        iParam[index][1] = value;
    }

    public void setParam(int index, String param) {
        // Replaces only the value; the key stays whatever was set before, or null if none was.
        iParam[index][1] = param;
    }

    public String[][] getParam() {
        // Without extra parameters, the internal array itself is returned, so changes a caller
        // makes to it also change this handler.
        String[][] result = iParam;

        if (iAdditionalParams != null) {
            int size = iAdditionalParams.size();
            // Fixed rows come first, then the extras in the order they were added. For example, 3
            // slots plus 2 extras give 5 rows. The row arrays are shared, not copied.
            result = new String[iParam.length + size][2];

            int index = 0;
            for (String[] aParam : iParam) {
                result[index++] = aParam;
            }
            for (String[] aParam : iAdditionalParams) {
                result[index++] = aParam;
            }
        }

        return result;
    }


    public void setUiHandler(UiHandler uiHandler) {
        iUiHandler = uiHandler;
    }

    public UiHandler getUiHandler() {
        return iUiHandler;
    }

    public abstract boolean handle(byte[] response);
}
