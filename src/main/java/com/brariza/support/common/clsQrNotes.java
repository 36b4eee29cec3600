/*
 * Holds one pickup note record and converts it to and from JSON with the Android JsonReader and
 * JsonWriter. parseJson fills the order fields from a scan payload and stamps the entry time with
 * the current clock, while setJson restores a stored document including its entry time, notes and
 * email setting. Both readers call resetData first, so any field absent from the input keeps its
 * reset default, and neither reads Userid. getJson writes every field under fixed names behind a
 * document header, with cUid left empty until setcUid is called.
 */
package com.brariza.support.common;

import android.util.JsonReader;
import android.util.JsonWriter;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.UUID;

public class clsQrNotes {    private static final String CVERSION = "1.0";
    private static final String CVERDATE = "September 17, 2018";
    private static final String CCOMMENT = "QR Code - Note Document";

    private static final String LOG_TAG = "CLS_QRNOTE";

    /**
     * Header values written as Docctrl and Docver by getJson; neither reader checks them.
     */
    private static final String CJSONTAG ="QRNOTE";
    private static final int    NJSONVER = 2 ;

    // Constants
    private static final int CONT_EMAIL_STOREONLY = 0 ;
    private static final int CONT_EMAIL_INTERNAL = 1 ;
    private static final int CONT_EMAIL_CALEA = 2 ;
    private static final int CONT_EMAIL_ALL = 3 ;

    // Working Copy
    private boolean lWorkCopy = false;

    // Data Elements.
    private Long nEntDate = 0L ;
    private String cUserId = "" ;
    private String cLocNum = "" ;
    private String cOrderNum = "" ;
    private String cAdd1 = "" ;
    private Double nCod = 0.0 ;
    private String cNotes = "" ;
    private int    nSendEmail = 0 ;

    private String cUid = "" ;
    private String cSendapp = "P" ;

    // Constructor
    public clsQrNotes ( ) { };

    // Resets the data and parses the given JSON, if any.
    public void clsQrNotes( String cJson) {
        resetData();

        if ( cJson.isEmpty() ) {
            return;
        }

        // parse the Json
        parseJson( cJson ) ;

    };

    // Public Function to parse only part of the data.
    public void parseJson ( String cJson ) {
        resetData();
        // Set after resetData, which zeroes it, so the entry time is the moment of parsing; any
        // Endate in the payload is skipped.
        nEntDate =System.currentTimeMillis() ;

        StringReader oStringReader = new StringReader(cJson);
        JsonReader oReader = new JsonReader( oStringReader) ;

        try {

            String cName = "" ;

            oReader.beginObject();

            while ( oReader.hasNext() ) {

                cName = oReader.nextName();

                if ( cName.equals( "Locno") ) {
                    cLocNum = oReader.nextString() ;

                } else if ( cName.equals( "Ordernum")) {
                    cOrderNum = oReader.nextString() ;

                } else if ( cName.equals( "Add1")) {
                    cAdd1 = oReader.nextString() ;

                } else if ( cName.equals( "Cod")) {
                    nCod = oReader.nextDouble();

                } else if ( cName.equals( "Sendapp") ) {
                    // Received JSON will have an app code.
                    cSendapp = oReader.nextString();

                } else {
                    // Any tag does not recognized, read the value and move on.
                    oReader.skipValue();
                }

            }
            oReader.endObject();
        } catch (IOException e) {

        }


    }


    // Input Function to set the JSON, if cSource is JSON
    public void setJson ( String cJson ) {
        // Unlike parseJson, this keeps the stored Endate instead of the current time, leaving 0
        // when it is absent, and skips Sendapp, so cSendapp stays at the reset "P".
        resetData();

        StringReader oStringReader = new StringReader(cJson);
        JsonReader oReader = new JsonReader( oStringReader) ;

        try {

            String cName = "" ;

            oReader.beginObject();

            while ( oReader.hasNext() ) {

                cName = oReader.nextName();

                if ( cName.equals( "Endate") ) {
                    nEntDate = oReader.nextLong();

                } else if ( cName.equals( "Locno") ) {
                    cLocNum = oReader.nextString() ;

                } else if ( cName.equals( "Ordernum")) {
                    cOrderNum = oReader.nextString() ;

                } else if ( cName.equals( "Add1")) {
                    cAdd1 = oReader.nextString() ;

                } else if ( cName.equals( "Notes")) {
                    cNotes = oReader.nextString();

                } else if ( cName.equals( "Sendemail")) {
                    nSendEmail = oReader.nextInt();

                } else if ( cName.equals( "Cod")) {
                    nCod = oReader.nextDouble();

                } else {
                    // Any tag does not recognized, read the value and move on.
                    oReader.skipValue();
                }

            }
            oReader.endObject();
        } catch (IOException e) {

        }

    }

    // Output Function to get the JSON
    public String getJson ( ) {
        // Writes compact JSON in a fixed order, so a freshly reset record begins
        // {"Docctrl":"QRNOTE","Docver":2,"Docuid":"","Sendapp":"P",...}.
        StringWriter oStringWriter = new StringWriter();
        JsonWriter oWriter = new JsonWriter(oStringWriter) ;

        try {

            oWriter.beginObject();

            oWriter.name("Docctrl").value ( CJSONTAG );
            oWriter.name("Docver").value ( NJSONVER );
            oWriter.name("Docuid").value ( cUid );
            oWriter.name("Sendapp").value ( cSendapp );
            oWriter.name("Userid").value ( cUserId );
            oWriter.name("Endate").value ( nEntDate );
            oWriter.name("Locno").value ( cLocNum );
            oWriter.name("Ordernum").value ( cOrderNum );
            oWriter.name("Add1").value ( cAdd1 );
            oWriter.name("Cod").value (nCod );
            oWriter.name("Notes").value ( cNotes );
            oWriter.name("Sendemail").value ( nSendEmail );

            oWriter.endObject();

        } catch (IOException e) {

        }

        if ( lWorkCopy ) { Log.d ( LOG_TAG, oStringWriter.toString()  );}

        return  oStringWriter.toString();
    }; // Generate JSON Doc.


    // Reset Data
    public void resetData ( ) {
        // Both readers and this method restore the default user id, so a caller wanting another id
        // must call setcUserId after each of them.
        cUserId   = "ACMEDRIV" ;
        nEntDate  = 0l ;
        cLocNum   = "" ;
        cOrderNum = "" ;
        cAdd1     = "" ;
        nCod      = 0.0 ;
        cNotes    = "" ;
        nSendEmail = 0 ;
        cUid = "" ;
        cSendapp = "P" ;


    }; // Zap and reset data.

    public Double getnCod() {
        return nCod;
    }


    public Integer getnSendEmail() {
        return nSendEmail;
    }


    public String getcAdd1() {
        return cAdd1;
    }


    public String getcOrderNum() {
        return cOrderNum;
    }


    public String getcLocNum() {
        return cLocNum;
    }


    public String getcNotes() {
        return cNotes;
    }

    public void setcUserId(String cUserId) {
        this.cUserId = cUserId;
    }

    public void setcNotes(String cNotes) {
        this.cNotes = cNotes;
    }

    public void setnSendEmail ( int nSendEmail ) { this.nSendEmail = nSendEmail ; }

    public void setlWorkCopy(Boolean lWorkCopy) {
        this.lWorkCopy = lWorkCopy;
    }

    /**
     * Draws a new random UUID on each call, so calling it again gives the document a different
     * Docuid.
     */
    public void setcUid ( ) {
        this.cUid = UUID.randomUUID().toString();
    }

    public void setcSendapp ( String cSendapp ) {
        this.cSendapp = cSendapp ;
    }

}
