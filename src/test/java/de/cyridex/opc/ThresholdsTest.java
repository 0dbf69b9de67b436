/*
 * Checks merging Thresholds and classifying a value against the merged limits.
 */
package de.cyridex.opc;

import static de.cyridex.opc.TagStatus.ALARM;
import static de.cyridex.opc.TagStatus.OK;
import static de.cyridex.opc.TagStatus.WARN;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;

import org.junit.jupiter.api.Test;

class ThresholdsTest {

    @Test
    void mergeAllKeepsLimitsTheOtherLeavesUnset() {
        Thresholds mine = new Thresholds();
        mine.setMin(ALARM, 0d);
        mine.setMax(ALARM, 100d);
        Thresholds other = new Thresholds();
        other.setMax(ALARM, 90d);
        other.setValue(WARN, 50d);
        // The other's ALARM max 90 replaces 100, its unset ALARM min leaves 0 in place, and its
        // WARN value 50 is added.
        mine.mergeAll(other);
        assertEquals(new ThresholdValues(ALARM, 0d, 90d, null), mine.get(ALARM));
        assertEquals(50d, mine.getIst(WARN));

        // -1 is below ALARM min 0; 50 equals WARN value 50; 60 matches no limit, giving OK.
        assertEquals(ALARM, mine.getWorstStateForValue(-1));
        assertEquals(WARN, mine.getWorstStateForValue(50));
        assertEquals(OK, mine.getWorstStateForValue(60));
        mine.setMax(WARN, 40d);
        // 95 exceeds both ALARM max 90 and the new WARN max 40, so both states are reported.
        assertEquals(Set.of(ALARM, WARN), mine.getAllStatesForValue(95));
    }
}
