package app.lyrics;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class LyricParserTest {

    @Test
    public void timeTagsBecomeSortedLinesThatEndWhereTheNextBegins() throws Exception {
        List<LyricLine> lines = LyricParser.parse("[ti:Song]\n"
                + "[00:05.00][01:02.345]twice\n"
                + "[00:01.5]first\n"
                + "plain text\n"
                + "[00:03.00][chorus] not a tag\n"
                + "[00:xx]bad time\n").getLines();

        assertEquals(6, lines.size());
        // Untimed lines sort first; a tag with bad seconds stays in the text.
        assertEquals(-1, lines.get(0).getFromTime());
        assertEquals(-1, lines.get(1).getFromTime());
        assertEquals("[00:xx]bad time", lines.get(1).getContent());
        assertEquals(1500, lines.get(2).getFromTime());
        assertEquals("first", lines.get(2).getContent());
        assertEquals(2999, lines.get(2).getToTime());
        assertEquals("[chorus] not a tag", lines.get(3).getContent());
        // One text line with two time tags gives two lines, 62.345 s rounds to 62345 ms.
        assertEquals(5000, lines.get(4).getFromTime());
        assertEquals("twice", lines.get(4).getContent());
        assertEquals(62344, lines.get(4).getToTime());
        assertEquals(62345, lines.get(5).getFromTime());
        assertEquals(-1, lines.get(5).getToTime());
        assertEquals(5, lines.get(5).getIndex());
    }
}
