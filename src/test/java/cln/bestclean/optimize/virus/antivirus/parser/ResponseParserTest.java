/*
 * Plain JUnit checks of ResponseParser.toVirusResponse on two report JSON strings, one with a
 * scans map and one with only a response code.
 */
package cln.bestclean.optimize.virus.antivirus.parser;

import static org.junit.Assert.*;

import cln.bestclean.optimize.virus.antivirus.entity.VirusResponse;

import org.junit.Test;

public class ResponseParserTest {

    @Test
    public void reportWithScansGivesCodePositivesAndVerdicts() {
        // Each engine name becomes a map key whose entry keeps its result text, whether the engine
        // detected the file or not.
        VirusResponse r = ResponseParser.toVirusResponse("{\"response_code\":1,\"resource\":\"ab\",\"positives\":1,\"total\":2,"
                + "\"scans\":{\"EngineA\":{\"detected\":true,\"result\":\"Trojan.X\"},\"EngineB\":{\"detected\":false,\"result\":\"safe\"}}}");
        assertEquals(1, r.getResponse_code());
        assertEquals(1, r.getPositives());
        assertEquals(2, r.getScans().size());
        assertEquals("Trojan.X", r.getScans().get("EngineA").getResult());
        assertEquals("safe", r.getScans().get("EngineB").getResult());
    }

    @Test
    public void reportWithoutScansGivesCodeZeroAndNoScans() {
        VirusResponse r = ResponseParser.toVirusResponse("{\"response_code\":0,\"resource\":\"ab\"}");
        assertEquals(0, r.getResponse_code());
        assertEquals(0, r.getPositives());
        // Without a scans object, the map stays null rather than empty, and the missing positives
        // field reads as 0.
        assertNull(r.getScans());
    }
}
