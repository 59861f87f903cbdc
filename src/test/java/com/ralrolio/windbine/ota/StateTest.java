/*
 * Pins the numeric codes of two State enum constants and the chain of read-block steps, where XLST
 * leads to IDENTITY_ROOT and ENCRYPTION_ROOT has no successor. It also checks that an OTA state
 * set through State's static setter is read back by its getter.
 */
package com.ralrolio.windbine.ota;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class StateTest {

    @Test
    public void codesAndNextStepAreAsDeclared() {
        assertEquals(0x04, State.ConnectionState.STATE_CONNECTED.valueOf());
        assertEquals(0x1D, State.OtaState.STATE_OTA_RECONNECT_GATT.valueOf());
        assertEquals(State.ReadCsBlockState.READ_CS_BLOCK_IDENTITY_ROOT, State.ReadCsBlockState.READ_CS_BLOCK_XLST.getNext());
        assertEquals(0x11, State.ReadCsBlockState.READ_CS_BLOCK_XLST.getNext().valueOf());
        assertNull(State.ReadCsBlockState.READ_CS_BLOCK_ENCRYPTION_ROOT.getNext());
        State.setOtaState(State.OtaState.STATE_OTA_DATA_TRANSFER);
        assertEquals(State.OtaState.STATE_OTA_DATA_TRANSFER, State.getOtaState());
    }
}
