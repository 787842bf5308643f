// Stand-in for a helper library's argument check (kept under its obfuscated name): the value itself, or a NullPointerException for null.
package b.d.a.f;

import java.util.Objects;

public class a_2 {
    public static <T> T a(T value) {
        return Objects.requireNonNull(value);
    }
}
