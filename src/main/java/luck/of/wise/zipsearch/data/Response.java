/*
 * Holds one page of search results. Gson fills it from JSON by matching field names to response
 * keys such as current_page and total_pages.
 */
package luck.of.wise.zipsearch.data;

import java.util.ArrayList;
import java.util.List;

public class Response {
    List<Zip> zips;
    int count;
    int current_page;
    int total_pages;

    public List<Zip> getZips() {
        // A missing zips array gives a new empty list, so callers can loop without a null check,
        // but additions to that list are not kept.
        return zips != null ? zips : new ArrayList<Zip>();
    }

    public int getCount() {
        return count;
    }

    public int getCurrentPage() {
        return current_page;
    }

    public int getTotalPages() {
        return total_pages;
    }
}
