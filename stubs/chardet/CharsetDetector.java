// Stand-in: jchardet's nsDetector under the name the code uses, with dataEnd() spelt lower-case.
package chardet;

import org.mozilla.intl.chardet.nsDetector;

public class CharsetDetector extends nsDetector {
    public void dataEnd() {
        DataEnd();
    }
}
