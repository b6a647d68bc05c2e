package app.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void albumNameWithAForbiddenCharacterIsRefused() {
        for (String name : new String[]{"a/b", "a\\b", "a:b", "a*b", "a?b", "a\"b", "a<b", "a>b", "a|b", "[x]"}) {
            assertNotNull(name, StringUtils.findIllegalChars(name));
        }
        assertNull(StringUtils.findIllegalChars("Holiday 2024 (Rome) #1"));
    }

    @Test
    public void likePatternEscapesWildcards() {
        assertEquals("%5\\%\\_x%", StringUtils.escapeLikePattern("5%_x"));
        assertEquals("%", StringUtils.escapeLikePattern(null));
    }
}
