/*
 * Checks clsQrParse's refusal of malformed order codes, the JSON round trip between instances and
 * into clsQrNotes, and the rule that an order is pickupable only once every one of its own serials
 * is confirmed.
 */
package com.brariza.support.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class clsQrParseTest {

    /**
     * An empty second address line, a COD of 25.50 and two boxes.
     */
    private static final String ORDER = "QRPICKUP|L12|ORD-1001|12 Main St||4321|25.50|SN-1|SN-2";

    @Test
    public void codesThatAreNotOrdersAreRefusedWithAReason() {
        clsQrParse oQr = new clsQrParse();
        // In order: wrong tag, too few fields, a COD that is not a number, a NaN COD, only a blank
        // serial, and a note tag in place of the pickup tag.
        String[] aBad = {"HELLO", "QRPICKUP|L12|ORD-1001|12 Main St||4321", "QRPICKUP|L12|ORD-1|A||1|cheap|SN-1",
                "QRPICKUP|L12|ORD-1|A||1|NaN|SN-1", "QRPICKUP|L12|ORD-1|A||1|2.00|", "QRNOTE|L12|ORD-1|A||1|2.00|SN-1"};
        for (String cBad : aBad) {
            assertFalse(cBad, oQr.parseRawData(cBad));
            assertFalse(cBad, oQr.getcparseerror().isEmpty());
            assertFalse(cBad, oQr.getlIsConfirmed());
        }
        // The same object is reused, which shows that a good parse clears the earlier error.
        assertTrue(oQr.parseRawData(ORDER));
        assertTrue(oQr.getlIsConfirmed());
        assertEquals("", oQr.getcparseerror());
        // With the second address line empty, the address takes one line, and COD keeps two
        // decimals.
        assertEquals("Location: L12\nOrder: ORD-1001\nAddress:\n12 Main St\nEntry Code: 4321\nBoxes: 2\nCOD: 25.50\n",
                oQr.getFormatInfo(false));
        oQr.resetData();
        assertFalse(oQr.getlIsConfirmed());
        assertEquals(0, (int) oQr.getnBoxcnt());
    }

    @Test
    public void jsonRoundTripKeepsTheOrderAndSerialStates() {
        clsQrParse oQr = new clsQrParse();
        oQr.parseRawData(ORDER);
        oQr.setcSendapp("X");
        oQr.ConfirmSerial("SN-2", 1);
        clsQrParse oCopy = new clsQrParse();
        oCopy.setJson(oQr.getJson());
        // Serializing the copy must give back exactly the same JSON, confirm states included.
        assertEquals(oQr.getJson(), oCopy.getJson());
        assertEquals("SN-1: not yet\nSN-2: typed\n", oCopy.getFormataSerial());

        clsQrNotes oNote = new clsQrNotes();
        // clsQrNotes reads the same keys, so it can load a pickup's JSON.
        oNote.parseJson(oQr.getJson());
        assertEquals("ORD-1001", oNote.getcOrderNum());
        assertEquals("L12", oNote.getcLocNum());
        assertEquals(25.5, oNote.getnCod(), 0.0);
    }

    @Test
    public void pickupableOnlyOnceEveryOwnSerialIsConfirmed() {
        clsQrParse oQr = new clsQrParse();
        oQr.parseRawData(ORDER);
        // A serial that is not in the order is refused and changes nothing.
        assertFalse(oQr.ConfirmSerial("SN-3"));
        assertEquals("SN-1: not yet\nSN-2: not yet\n", oQr.getFormataSerial());
        assertTrue(oQr.ConfirmSerial("SN-1"));
        // One box confirmed out of two is not enough.
        assertFalse(oQr.getlIsPickupable());
        assertTrue(oQr.ConfirmSerial("SN-2", 1));
        assertTrue(oQr.getlIsPickupable());
        assertEquals("SN-1: scanned\nSN-2: typed\n", oQr.getFormataSerial());
    }
}
