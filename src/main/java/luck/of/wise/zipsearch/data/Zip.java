/*
 * Holds one postal result's code, address and reading. toString joins them with newlines, and
 * ZipView uses that text for sharing, copying and selecting the whole entry.
 */
package luck.of.wise.zipsearch.data;

public class Zip {
    String code;
    String address;
    String yomi;

    public Zip(String code, String address, String yomi) {
        this.code = code;
        this.address = address;
        this.yomi = yomi;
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

    public String toString() {
        return code + "\n" + address + "\n" + yomi;
    }
}
