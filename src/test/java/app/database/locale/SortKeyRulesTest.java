/*
 * Checks the order that SortKey keys give titles: Latin titles, whatever their case, and Chinese
 * titles fall into one alphabet, and titles starting with a digit come after all of them.
 */
package app.database.locale;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SortKeyRulesTest {

    @Test
    public void latinAndChineseTitlesShareOneAlphabetAndOthersGoLast() {
        List<String> titles = new ArrayList<>(Arrays.asList("张学友", "123", "abba", "陈奕迅", "Beatles"));
        // Only the keys are compared, so the expected list is the order toSortKey alone produces.
        titles.sort(Comparator.comparing(t -> SortKey.toSortKey(t)));
        assertEquals(Arrays.asList("abba", "Beatles", "陈奕迅", "张学友", "123"), titles);
    }
}
