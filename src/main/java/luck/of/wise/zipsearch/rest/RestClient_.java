/*
 * Makes the RestClient requests with a Spring RestTemplate. Each method puts its arguments in a
 * map keyed by placeholder name and appends the path template to the root URL. RestTemplate then
 * expands and encodes the placeholders and sends a GET, and Gson turns the JSON body into the
 * result type. Every method handles RestClientException the same way: with restErrorHandler set,
 * it is told and null is returned; while it is null, the exception reaches the caller.
 */
package luck.of.wise.zipsearch.rest;

import java.util.HashMap;

import luck.of.wise.zipsearch.data.Response;
import luck.of.wise.zipsearch.data.ResponseX0402;

import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.http.HttpMethod;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public final class RestClient_ implements RestClient {

    private RestErrorHandler restErrorHandler;

    /**
     * Every template starts with a slash and is appended here, so this base must not end with one.
     */
    private String rootUrl = "http://api.postal-lookup.example/api/v0/zips";
    private RestTemplate restTemplate;

    public RestClient_() {
        restTemplate = new RestTemplate();
        // This converter reads JSON response bodies into Response and ResponseX0402; the requests
        // send no body.
        restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
    }

    public Response searchByWord(String word, String type, int page) {
        Response result;
        // Keys must match the braces in the template, and put order does not matter because
        // placeholders are looked up by name. For example, word "abc", type "t" and page 2 give
        // .../search.json?word=abc&type=t&page=2.
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("page", page);
        urlVariables.put("word", word);
        urlVariables.put("type", type);
        try {
            // A null request entity sends a GET with no body or extra headers. getBody() returns
            // null if the reply has no content.
            result = restTemplate.exchange(rootUrl + "/search.json?word={word}&type={type}&page={page}", HttpMethod.GET, null, Response.class, urlVariables).getBody();
        } catch (RestClientException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                // When a handler is installed, callers must check the result for null.
                result = null;
            } else throw e;
        }
        return result;
    }

    public ResponseX0402 searchX0402(String x0401) {
        ResponseX0402 result;
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("x0401", x0401);
        try {
            // Same pattern as the word search, with x0401 as the only placeholder.
            result = restTemplate.exchange(rootUrl + "/x0402.json?x0401={x0401}", HttpMethod.GET, null, ResponseX0402.class, urlVariables).getBody();
        } catch (RestClientException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                result = null;
            } else throw e;
        }
        return result;
    }

    public Response searchByWord(String x0401, String x0402, String word, String type, int page) {
        Response result;
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        // The order here differs from the template's, which is harmless because values are matched
        // by placeholder name.
        urlVariables.put("x0402", x0402);
        urlVariables.put("page", page);
        urlVariables.put("x0401", x0401);
        urlVariables.put("word", word);
        urlVariables.put("type", type);
        try {
            result = restTemplate.exchange(rootUrl + "/search.json?x0401={x0401}&x0402={x0402}&word={word}&type={type}&page={page}", HttpMethod.GET, null, Response.class, urlVariables).getBody();
        } catch (RestClientException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                result = null;
            } else throw e;
        }
        return result;
    }

    public Response searchByCode(String code, String type, int page) {
        Response result;
        HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("page", page);
        urlVariables.put("code", code);
        urlVariables.put("type", type);
        try {
            // The code is expanded and encoded like a word, so it reaches the server as one query
            // value.
            result = restTemplate.exchange(rootUrl + "/search.json?code={code}&type={type}&page={page}", HttpMethod.GET, null, Response.class, urlVariables).getBody();
        } catch (RestClientException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                result = null;
            } else throw e;
        }
        return result;
    }

}
