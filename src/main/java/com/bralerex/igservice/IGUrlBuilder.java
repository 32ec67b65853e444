package com.bralerex.igservice;

import android.util.Pair;

import com.bralerex.igservice.utils.PicstagrabServicePrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a fully functional URL for the Instagram API.
 */
public class IGUrlBuilder {

    private static final String LOG_TAG = "PicstagrabUrlBuilder";

    private IGUrlBuilder() {
    }

    /**
     * Build action url by passing in a vargs pair for request params
     * This is necessary because the normal buildActionUrl takes in a list object, i.e. most of the time you
     * have to convert your arguments into a an arraylist<Pair<String, String>> from a Pair[] first.
     *
     * @param action The action to append to the base URL
     * @param params Params to append to the URL.
     *
     * @return A full URL.
     */
    public static String buildActionUrl(String action, Pair<String, String>... params) {
        // Null array entries are dropped here, and the fresh ArrayList lets the token be appended
        // even when no params were given.
        List<Pair<String, String>> paramList = convertArrayToList(params);
        return buildActionUrl(action, paramList);
    }

    /**
     * Get the action base url, build url with middle of it, and append parameters
     *
     * @param action The action to append to the base URL
     * @param params Params to append to the URL.
     *
     * @return A full URL.
     */
    public static String buildActionUrl(String action, List<Pair<String, String>> params) {
        final String actionBaseUrl = getActionBaseUrl();
        return buildActionUrl(actionBaseUrl, action, params);
    }

    private static String buildActionUrl(final String actionBaseUrl, String action, List<Pair<String, String>> params) {
        // This mutates the caller's list, so a list reused across calls gains another access_token
        // entry each time.
        params.add(new Pair<>("access_token", PicstagrabServicePrefs.currentApiToken));
        StringBuilder sb = new StringBuilder(actionBaseUrl);
        // The action is joined straight onto the host, so it must begin with "/".
        sb.append(action);
        appendParameters(params, sb);
        return sb.toString();
    }

    private static void appendParameters(List<Pair<String, String>> params, StringBuilder sb) {
        // Example: params a=1, b=null and token t give "/x?a=1&b&access_token=t".
        boolean firstParameter = true;
        for (Pair<String, String> param : params) {
            appendUrlParameter(firstParameter, sb, param);
            firstParameter = false;
        }
    }

    private static void appendUrlParameter(boolean firstParameter, StringBuilder sb, Pair<String, String> param) {
        if (firstParameter) {
            sb.append("?");
        } else {
            sb.append("&");
        }
        String parameterTag = param.first;
        String parameterValue = param.second;
        sb.append(parameterTag);
        // A null value emits the bare tag with no "=", e.g. "&flag".
        if (parameterValue != null) {
            // Values are appended as given with no URL encoding, so callers must pass
            // already-encoded text.
            sb.append("=" + parameterValue);
        }
    }

    private static ArrayList<Pair<String, String>> convertArrayToList(Pair<String, String>[] params) {
        ArrayList<Pair<String, String>> list = new ArrayList<>();
        if (params != null) {
            for (Pair<String, String> param : params) {
                if (param != null)
                    list.add(param);
            }
        }
        return list;
    }

    /**
     * Get the action end point.
     *
     * @return The action end point.
     */
    private static String getActionBaseUrl() {
        return PicstagrabServicePrefs.apiBaseUrl;
    }
}
