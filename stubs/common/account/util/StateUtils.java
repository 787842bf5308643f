// Stand-in for the account library's sign-in state helper: a new random state for each request.
package common.account.util;

import java.util.UUID;

public class StateUtils {
    public static String newState() {
        return UUID.randomUUID().toString();
    }
}
