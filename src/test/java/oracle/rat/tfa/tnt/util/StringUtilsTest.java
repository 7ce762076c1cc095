/*
 * Expects trimSRNoise to drop the "SR 3-1234: " prefix and the paragraph tags, keeping only the
 * text between them.
 */
package oracle.rat.tfa.tnt.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StringUtilsTest {

    @Test
    void trimSRNoiseKeepsTheParagraphText() {
        assertEquals("Disk full on node1", StringUtils.trimSRNoise("SR 3-1234: <p>Disk full on node1</p>"));
    }
}
