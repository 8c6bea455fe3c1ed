/*
 * Keeps a copied postal entry (code, address, reading) as an ORMLite row. The row is built from a
 * Zip and turned back into a fresh Zip by getZip.
 */
package luck.of.wise.zipsearch.data;

import com.j256.ormlite.field.DatabaseField;

public class Favorite {

    @DatabaseField
    String code;
    @DatabaseField
    String address;
    @DatabaseField
    String yomi;

    /**
     * ORMLite needs a no-argument constructor to build objects for rows it reads back.
     */
    public Favorite() {
    }

    public Favorite(Zip zip) {
        code = zip.getCode();
        address = zip.getAddress();
        yomi = zip.getYomi();
    }

    public String getCode() {
        return code;
    }

    public String getAddress() {
        return address;
    }

    public String getYomi() {
        return yomi;
    }

    public Zip getZip() {
        return new Zip(code, address, yomi);
    }
}
