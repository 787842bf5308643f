package app.database.locale;

import static org.junit.Assert.assertEquals;

import app.music.util.PinyinUtils;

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
        titles.sort(Comparator.comparing(t -> SortKey.toSortKey(t)));
        assertEquals(Arrays.asList("abba", "Beatles", "陈奕迅", "张学友", "123"), titles);
    }

    @Test
    public void letterIndexAndGroupFollowTheFirstSpeltLetter() {
        LanguageConstants lc = LanguageConstants.getInstance();
        assertEquals(2, lc.getLetterIndex("beatles"));
        assertEquals(26, lc.getLetterIndex("张学友"));
        assertEquals(27, lc.getLetterIndex("123"));
        assertEquals('C', PinyinUtils.getGroupChar("陈奕迅"));
        assertEquals('#', PinyinUtils.getGroupChar("!!"));
        // a collected title's letter skips a leading article
        assertEquals(lc.getLetterIndex("day"), app.music.util.TrackUtils.getSortIndex("A Day"));
        assertEquals(lc.getLetterIndex("moon"), app.music.util.TrackUtils.getSortIndex("An Moon"));
    }
}
