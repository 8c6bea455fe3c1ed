/*
 * Holds a code, address and reading parsed from the x0402 lookup. toString puts the three on
 * separate lines, in that order.
 */
package luck.of.wise.zipsearch.data;

public class X0402 {
    String code;
    String address;
    String yomi;

    public X0402(String code, String address, String yomi) {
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
