/*
 * ORMLite-mapped row holding a code, prefecture and name, of which only the code and name can be
 * read.
 */
package luck.of.wise.zipsearch.data;

import com.j256.ormlite.field.DatabaseField;

public class City {
    @DatabaseField
    String code;
    @DatabaseField
    String prefecture;
    @DatabaseField
    String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
