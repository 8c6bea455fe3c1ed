/*
 * Wraps the list parsed from the x0402 lookup; unlike Response, the getter can return null.
 */
package luck.of.wise.zipsearch.data;

import java.util.List;

public class ResponseX0402 {
    List<X0402> x0402s;

    public List<X0402> getX0402s() {
        return x0402s;
    }

    public void setX0402s(List<X0402> x0402s) {
        this.x0402s = x0402s;
    }
}
