package cln.bestclean.optimize.virus.antivirus.parser;

import cln.bestclean.optimize.virus.antivirus.entity.PostFileResponse;
import cln.bestclean.optimize.virus.antivirus.entity.VirusResponse;

import com.google.gson.Gson;

/**
 * Turns the scan API's JSON bodies into entities. Malformed JSON throws Gson's unchecked
 * JsonSyntaxException, which the HTTP callback turns into its error path.
 */
public class ResponseParser {

    private static final Gson GSON = new Gson();

    /**
     * @param json one report object (the callback has already taken off the enclosing array brackets)
     */
    public static VirusResponse toVirusResponse(String json) {
        return GSON.fromJson(json, VirusResponse.class);
    }

    public static PostFileResponse toPostFileResponse(String json) {
        return GSON.fromJson(json, PostFileResponse.class);
    }
}
