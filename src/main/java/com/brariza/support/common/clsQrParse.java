/*
 * Holds one pickup order. parseRawData fills it from the scanned QR text, ConfirmSerial marks each
 * box serial as scanned or typed as the boxes are checked, and getJson and setJson carry the whole
 * state, serial states included, to another screen. Serials and their confirm states sit in two
 * lists read by index, and parseRawData adds to both together. The box count is always the serial
 * list's size. resetData runs at the start of both parseRawData and setJson, so each load starts
 * from the defaults instead of merging with earlier data.
 */
package com.brariza.support.common;

import android.util.JsonReader;
import android.util.JsonWriter;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

/**
 * Pickup order read from its QR code and passed between screens as JSON. The keys it shares with
 * clsQrNotes (Locno, Ordernum, Add1, Cod, Sendapp) must stay the same, as clsQrNotes.parseJson
 * reads this JSON too.
 *
 * QR code text: QRPICKUP|location|order|address 1|address 2|entry code|COD|serial|serial...
 * with one serial per box.
 */
public class clsQrParse {
    private static final String CVERSION = "1.0";
    private static final String CVERDATE = "June 7, 2019";
    private static final String CCOMMENT = "QR Code - Pickup Document";

    private static final String LOG_TAG = "CLS_QRPARSE";

    /**
     * Serves both as the required first field of the QR text and as the Docctrl value that getJson
     * writes.
     */
    private static final String CJSONTAG ="QRPICKUP";
    /**
     * Written as Docver by getJson; setJson skips it.
     */
    private static final int    NJSONVER = 2 ;

    // Constants: how a serial was confirmed.
    private static final int CONF_NONE = -1 ;
    /**
     * These values are what aConfirms holds and what the JSON carries under Confirm; CONF_NONE
     * means the box has not been checked yet.
     */
    private static final int CONF_SCANNED = 0 ;
    private static final int CONF_TYPED = 1 ;
    /**
     * The tag plus location, order, two address lines, entry code and COD make seven fields, so
     * serials start at index 7; this is also the smallest field count accepted.
     */
    private static final int NFIELDS_BEFORE_SERIALS = 7 ;

    // Working Copy
    private boolean lWorkCopy = false;

    // Data Elements.
    private Long nEntDate = 0L ;
    /**
     * resetData sets the default; setcUserId can replace it.
     */
    private String cUserId = "" ;
    private String cLocNum = "" ;
    private String cOrderNum = "" ;
    private String cAdd1 = "" ;
    private String cAdd2 = "" ;
    private String cEntr = "" ;
    private Double nCod = 0.0 ;
    /**
     * aSerials and aConfirms are read by index, so the confirm state of aSerials.get(i) is
     * aConfirms.get(i).
     */
    private ArrayList<String> aSerials = new ArrayList<>() ;
    private ArrayList<Integer> aConfirms = new ArrayList<>() ;

    /**
     * Stays empty until setcUid is called; setJson does not read it back.
     */
    private String cUid = "" ;
    private String cSendapp = "P" ;
    /**
     * Empty after a successful parse; set together with each false return of parseRawData.
     */
    private String cParseError = "" ;
    /**
     * Set to true only by a successful parseRawData; resetData and setJson leave it false.
     */
    private boolean lIsConfirmed = false ;

    // Constructor
    public clsQrParse ( ) { };

    // Parse the raw text of the QR code. Returns false, with the reason in getcparseerror, when it
    // is not an order code.
    public boolean parseRawData ( String cRaw ) {
        // Resetting first means a failed parse leaves defaults plus the reason, never fields from
        // a previous order.
        resetData();

        // The -1 limit keeps trailing empty fields: "QRPICKUP|L12|ORD-1|A||1|2.00|" splits into 8
        // fields whose last one is empty.
        String[] aFields = cRaw.trim().split( "\\|", -1 ) ;
        // split always returns at least one element, so aFields[0] exists even for text without
        // any "|".
        if ( !aFields[0].equals( CJSONTAG ) || aFields.length < NFIELDS_BEFORE_SERIALS ) {
            cParseError = "Not an order code: " + cRaw ;
            return false ;
        }

        try {
            // Double.valueOf also accepts "NaN" and "Infinity", which is why the next line rejects
            // them separately.
            nCod = Double.valueOf( aFields[6].trim() ) ;
            // JsonWriter rejects NaN and infinite numbers, so getJson needs a finite COD.
            if ( nCod.isNaN() || nCod.isInfinite() ) { throw new NumberFormatException(); }
        } catch ( NumberFormatException nfe ) {
            cParseError = "COD is not a number: " + aFields[6] ;
            // Cleared because Double.valueOf may already have stored NaN or an infinity before the
            // check threw.
            nCod = 0.0 ;
            return false ;
        }

        // Blank serial fields are skipped, so "SN-1||SN-2" gives two boxes, not three.
        for ( int i = NFIELDS_BEFORE_SERIALS ; i < aFields.length ; i++ ) {
            if ( !aFields[i].trim().isEmpty() ) {
                aSerials.add( aFields[i].trim() ) ;
                aConfirms.add( CONF_NONE ) ;
            }
        }
        // An order must name at least one box; text such as "...|2.00|" passes the field count but
        // ends here.
        if ( aSerials.isEmpty() ) {
            cParseError = "The order code has no box serial." ;
            return false ;
        }

        // The text fields are set only after every check has passed, so a refused code leaves them
        // empty.
        cLocNum   = aFields[1].trim() ;
        cOrderNum = aFields[2].trim() ;
        cAdd1     = aFields[3].trim() ;
        cAdd2     = aFields[4].trim() ;
        cEntr     = aFields[5].trim() ;
        // The entry date is the time of reading, in milliseconds, not a value taken from the code.
        nEntDate  = System.currentTimeMillis() ;
        lIsConfirmed = true ;

        return true ;
    }

    // Input Function to set the JSON written by getJson.
    public void setJson ( String cJson ) {
        resetData();

        StringReader oStringReader = new StringReader(cJson);
        JsonReader oReader = new JsonReader( oStringReader) ;

        try {

            String cName = "" ;

            oReader.beginObject();

            while ( oReader.hasNext() ) {

                cName = oReader.nextName();

                // Keys are matched by exact name and may come in any order; note that the date
                // travels under "Endate".
                if ( cName.equals( "Endate") ) {
                    nEntDate = oReader.nextLong();

                } else if ( cName.equals( "Sendapp") ) {
                    cSendapp = oReader.nextString();

                } else if ( cName.equals( "Userid") ) {
                    cUserId = oReader.nextString();

                } else if ( cName.equals( "Locno") ) {
                    cLocNum = oReader.nextString() ;

                } else if ( cName.equals( "Ordernum")) {
                    cOrderNum = oReader.nextString() ;

                } else if ( cName.equals( "Add1")) {
                    cAdd1 = oReader.nextString() ;

                } else if ( cName.equals( "Add2")) {
                    cAdd2 = oReader.nextString() ;

                } else if ( cName.equals( "Entry")) {
                    cEntr = oReader.nextString() ;

                } else if ( cName.equals( "Cod")) {
                    nCod = oReader.nextDouble();

                } else if ( cName.equals( "Serials")) {
                    // Serials is an array of objects; each Serial value is appended to aSerials
                    // and each Confirm value to aConfirms, in the order they appear.
                    oReader.beginArray();
                    while ( oReader.hasNext() ) {
                        oReader.beginObject();
                        while ( oReader.hasNext() ) {
                            cName = oReader.nextName();
                            if ( cName.equals( "Serial") ) {
                                aSerials.add( oReader.nextString() );
                            } else if ( cName.equals( "Confirm") ) {
                                aConfirms.add( oReader.nextInt() );
                            } else {
                                // Unknown keys inside a serial object are skipped, so extra keys
                                // do not stop the read.
                                oReader.skipValue();
                            }
                        }
                        oReader.endObject();
                    }
                    oReader.endArray();

                } else {
                    // Any tag does not recognized (Boxcnt comes from the serials), move on.
                    oReader.skipValue();
                }

            }
            oReader.endObject();
        } catch (IOException e) {
            // On malformed JSON the read stops; fields read before the error keep their values,
            // and the rest keep their defaults. The message is logged only for a work copy.
            if ( lWorkCopy ) { Log.d ( LOG_TAG, "JSON Error: " + e.getMessage() );}
        }

    }

    // Output Function to get the JSON
    public String getJson ( ) {
        StringWriter oStringWriter = new StringWriter();
        JsonWriter oWriter = new JsonWriter(oStringWriter) ;

        try {

            oWriter.beginObject();

            // Docctrl, Docver, Docuid and Boxcnt are written for the receiving side; setJson reads
            // none of them back.
            oWriter.name("Docctrl").value ( CJSONTAG );
            oWriter.name("Docver").value ( NJSONVER );
            oWriter.name("Docuid").value ( cUid );
            oWriter.name("Sendapp").value ( cSendapp );
            oWriter.name("Userid").value ( cUserId );
            oWriter.name("Endate").value ( nEntDate );
            oWriter.name("Locno").value ( cLocNum );
            oWriter.name("Ordernum").value ( cOrderNum );
            oWriter.name("Add1").value ( cAdd1 );
            oWriter.name("Add2").value ( cAdd2 );
            oWriter.name("Entry").value ( cEntr );
            oWriter.name("Cod").value ( nCod );
            // The box count is derived from the serial list rather than stored separately.
            oWriter.name("Boxcnt").value ( getnBoxcnt() );
            oWriter.name("Serials").beginArray();
            // One object per serial, with its confirm state taken from the same index.
            for ( int i = 0 ; i < aSerials.size() ; i++ ) {
                oWriter.beginObject();
                oWriter.name("Serial").value ( aSerials.get(i) );
                oWriter.name("Confirm").value ( aConfirms.get(i) );
                oWriter.endObject();
            }
            oWriter.endArray();

            oWriter.endObject();

        } catch (IOException e) {

        }

        // Only a work copy logs the JSON.
        if ( lWorkCopy ) { Log.d ( LOG_TAG, oStringWriter.toString()  );}

        return  oStringWriter.toString();
    }; // Generate JSON Doc.


    // Reset Data
    public void resetData ( ) {
        // Restores every default, as clsQrNotes.resetData does.
        cUserId   = "ACMEDRIV" ;
        nEntDate  = 0l ;
        cLocNum   = "" ;
        cOrderNum = "" ;
        cAdd1     = "" ;
        cAdd2     = "" ;
        cEntr     = "" ;
        nCod      = 0.0 ;
        // Both lists are cleared together so their indexes stay matched.
        aSerials.clear() ;
        aConfirms.clear() ;
        cUid = "" ;
        cSendapp = "P" ;
        cParseError = "" ;
        lIsConfirmed = false ;

    }; // Zap and reset data.

    // A scanned serial.
    public boolean ConfirmSerial ( String cSerial ) {
        // A serial confirmed without a mode counts as scanned.
        return ConfirmSerial( cSerial, CONF_SCANNED ) ;
    }

    // nHow: 0 scanned, 1 typed. False, and nothing changed, when the serial is not the order's.
    public boolean ConfirmSerial ( String cSerial, int nHow ) {
        // The lookup uses the trimmed value; if a serial appears twice, only its first occurrence
        // is updated.
        int nAt = aSerials.indexOf( cSerial.trim() ) ;
        if ( nAt < 0 ) {
            return false ;
        }
        // Confirming again overwrites the mode, so a serial first typed and then scanned ends up
        // as scanned.
        aConfirms.set( nAt, nHow ) ;
        return true ;
    }

    public boolean getlIsPickupable ( ) {
        // An order with no serials is never pickupable. With SN-1 scanned and SN-2 still at
        // CONF_NONE the result is false; once SN-2 is confirmed it becomes true.
        return !aConfirms.isEmpty() && !aConfirms.contains( CONF_NONE ) ;
    }

    public String getFormataSerial ( ) {
        StringBuilder oText = new StringBuilder();
        for ( int i = 0 ; i < aSerials.size() ; i++ ) {
            // Each line reads "serial: state". For example, SN-1 scanned and SN-2 unchecked give
            // "SN-1: scanned\nSN-2: not yet\n".
            int nHow = aConfirms.get(i) ;
            oText.append( aSerials.get(i) ).append( nHow == CONF_SCANNED ? ": scanned"
                    : nHow == CONF_TYPED ? ": typed" : ": not yet" ).append( "\n" ) ;
        }
        return oText.toString();
    }

    public String getFormatAdrs ( ) {
        // Both lines joined by a newline when both are present, otherwise whichever one is
        // non-empty, and an empty string when both are empty.
        if ( cAdd2.isEmpty() ) { return cAdd1 ; }
        return cAdd1.isEmpty() ? cAdd2 : cAdd1 + "\n" + cAdd2 ;
    }

    public String getFormatInfo ( boolean lWithSerials ) {
        // Locale.US keeps a decimal point whatever the device language; a COD of 25.5 shows as
        // "25.50".
        String cInfo = "Location: " + cLocNum + "\nOrder: " + cOrderNum + "\nAddress:\n"
                + getFormatAdrs() + "\nEntry Code: " + cEntr + "\nBoxes: " + getnBoxcnt()
                + "\nCOD: " + String.format( Locale.US, "%.2f", nCod ) + "\n" ;
        return lWithSerials ? cInfo + getFormataSerial() : cInfo ;
    }

    public String getcparseerror() {
        return cParseError;
    }

    public boolean getlIsConfirmed() {
        return lIsConfirmed;
    }

    public Double getnCod() {
        return nCod;
    }

    public Integer getnBoxcnt() {
        // Boxes are never counted separately; the count is the number of serials.
        return aSerials.size();
    }

    public String getcEntr() {
        return cEntr;
    }

    public String getcOrderNum() {
        return cOrderNum;
    }

    public String getcLocNum() {
        return cLocNum;
    }

    public void setcUserId(String cUserId) {
        this.cUserId = cUserId;
    }

    public void setlWorkCopy(Boolean lWorkCopy) {
        this.lWorkCopy = lWorkCopy;
    }

    public void setcUid ( ) {
        // A new UUID on each call, once per document.
        this.cUid = UUID.randomUUID().toString();
    }

    public void setcSendapp ( String cSendapp ) {
        this.cSendapp = cSendapp ;
    }

}
