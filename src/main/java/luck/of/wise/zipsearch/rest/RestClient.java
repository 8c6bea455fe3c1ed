/*
 * Declares the GET requests to the postal lookup service for AndroidAnnotations, and RestClient_
 * implements it. Each brace in a path is filled from the parameter of the same name. Gson turns
 * the JSON body into Response or ResponseX0402.
 */
package luck.of.wise.zipsearch.rest;

import luck.of.wise.zipsearch.data.Response;
import luck.of.wise.zipsearch.data.ResponseX0402;

import org.androidannotations.annotations.rest.Get;
import org.androidannotations.annotations.rest.Rest;
import org.springframework.http.converter.json.GsonHttpMessageConverter;

@Rest(rootUrl = "http://api.postal-lookup.example/api/v0/zips", converters = GsonHttpMessageConverter.class)
public interface RestClient {
    @Get("/search.json?word={word}&type={type}&page={page}")
    public Response searchByWord(String word, String type, int page);

    /**
     * Overload that adds the x0401 and x0402 values to the word search, narrowing the results.
     */
    @Get("/search.json?x0401={x0401}&x0402={x0402}&word={word}&type={type}&page={page}")
    public Response searchByWord(String x0401, String x0402, String word, String type, int page);

    @Get("/search.json?code={code}&type={type}&page={page}")
    public Response searchByCode(String code, String type, int page);

    @Get("/x0402.json?x0401={x0401}")
    public ResponseX0402 searchX0402(String x0401);
}
