/*
 * Checks the static helpers that turn router page text into values and display strings:
 * HttpCall.getValueVarName reads one script variable, and MainActivity.formatUsage and formatTime
 * format the comma lists it returns.
 */
package com.ralmetra.routerinfo.slidingtabsbasic;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void getValueVarNameReadsArraysAndPlainValues() {
        // statusParaOld comes first, so the lookup must match the whole name, not a prefix. Array
        // items come back trimmed, unquoted and comma-joined, and the inner comma of "a, b" and
        // the empty "" item survive, giving "1,a, b,,7".
        String page = "var statusParaOld = new Array(9);\nvar statusPara = new Array(\n1,\n \"a, b\" ,\n\"\",\n7 );\nvar user_cnt = 3;\n";
        assertEquals("1,a, b,,7", HttpCall.getValueVarName(page, "statusPara"));
        assertEquals("3", HttpCall.getValueVarName(page, "user_cnt"));
        // A missing variable and a null page both give an empty string, not null.
        assertEquals("", HttpCall.getValueVarName(page, "wanPara"));
        assertEquals("", HttpCall.getValueVarName(null, "wanPara"));
    }

    @Test
    public void formatUsageAddsBothCountersInMbOrGb() {
        // The two counters are added: 400000000 + 12345678 = 412345678 bytes, shown as 412.35 in
        // decimal megabytes.
        assertEquals("412.35 MB", MainActivity.formatUsage("400000000,12345678", null, false));
        // Summing 1000000000 and 750000000 gives 1.75e9 bytes, which switches the unit to GB. The
        // third field plays no part.
        assertEquals("1.75 GB", MainActivity.formatUsage("1000000000,750000000,0", null, false));
        // With the flag set, only the first counter shows, in MB with no unit (400000000 gives
        // 400.0), not the sum.
        assertEquals("400.0", MainActivity.formatUsage("400000000,12345678", null, true));
        assertEquals("NA", MainActivity.formatUsage("400000000", null, false));
        assertEquals("NA", MainActivity.formatUsage("", null, false));
    }

    @Test
    public void formatTimeShowsLargestUnitOrFullTime() {
        // The fifth field is seconds. 93784 = 86400 + 7200 + 180 + 4, so the short form keeps only
        // the day and the long form lists every unit.
        assertEquals("1 D", MainActivity.formatTime("0,0,0,0,93784", false));
        assertEquals("1 Days 2H 3M 4S", MainActivity.formatTime("0,0,0,0,93784", true));
        assertEquals("2 H", MainActivity.formatTime("0,0,0,0,7300", false));
        // Minutes carry a trailing period, unlike the other units: 61 s gives "1 M.".
        assertEquals("1 M.", MainActivity.formatTime("0,0,0,0,61", false));
        assertEquals("5 S", MainActivity.formatTime("0,0,0,0,\n5", false));
        assertEquals("NA", MainActivity.formatTime("0,0,0,0,0", false));
        assertEquals("NA", MainActivity.formatTime("", false));
    }
}
