/*
 * Main screen of the pickup flow: the user scans a QR code, the raw text is parsed into the shared
 * clsQrParse record oQrScan, and that record is handed as JSON to either the pickup screen or the
 * notes screen. Each child screen is started for a result under its own request code, and
 * onActivityResult dispatches on that code. resetEntry moves the widgets between the named states
 * NEW, READ, NOTE and PICKUP, enabling only the buttons that fit the next step. onCreate does not
 * call resetEntry, so the first state comes from the layout.
 */
package com.brariza.support.puapp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.brariza.support.barcd.QrcodeCaptureActivity;
import com.brariza.support.common.clsQrParse;

public class MainActivity extends Activity implements View.OnClickListener {
    private static final String CVERSION = "1.1";
    private static final String CVERDATE = "June 7, 2019";
    private static final String CCOMMENT = "Main Activity For Acme QR Pickup";

    // Log tag;
    private static final String LOG_TAG = "ACT_MAIN";
    /**
     * Set from the app_devtype string resource in onCreate and passed to oQrScan, so one flag
     * controls debug logging here and in the parser.
     */
    private boolean lWorkCopy = false;

    // Set Up Constants.
    private static final int RC_BARCODE_CAPTURE = 9001;
    private static final int RC_PICKUP_DONE     = 9002 ;
    private static final int RC_NOTES_ADD       = 9003 ;
    private static final int RC_CAMERA_PERMISSION = 9004 ;

    // UI References.
    private TextView oTxtContent ;
    private TextView oTxtMessage ;

    private CompoundButton ochkAutoFocus;
    private CompoundButton ochkUseFlash;
    private CheckBox ochkNote ;
    private CheckBox ochkAutoScan ;

    /**
     * The one parsed record shared by every handler: filled by a scan, serialised for the child
     * screens and reset by resetEntry("NEW").
     */
    private clsQrParse oQrScan = new clsQrParse() ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_main);

        // Get Necessary Permissions

        if ( Build.VERSION.SDK_INT >= 23) {
            checkAppPermissions();
        }

        // Get Debug from Resources,
        // Just Code for Developer's convenience.

        String cBuildType = getString(R.string.app_devtype).toUpperCase();
        if (cBuildType.equals("DEBUG") ) { lWorkCopy = true ; }
        oQrScan.setlWorkCopy( lWorkCopy );
        oQrScan.setcSendapp( getResources().getString( R.string.app_send_app) );

        oTxtContent = findViewById( R.id.txtContent );
        oTxtMessage = findViewById( R.id.txtMessage );

        ochkAutoFocus = findViewById(R.id.chkAutoFocus);
        ochkUseFlash  = findViewById(R.id.chkUseFlash);
        ochkNote      = findViewById( R.id.chkNote );
        ochkAutoScan  = findViewById( R.id.chkAutoScan );


        findViewById(R.id.cmdprocess ).setOnClickListener( this );
        findViewById(R.id.cmdpickup ).setOnClickListener( this );
        findViewById( R.id.cmdabandon).setOnClickListener(this);
        findViewById( R.id.txtMessage ).setOnClickListener(this);

        // Only the note box gets a listener, since ticking it changes the screen state; the other
        // boxes are read only when a screen is launched.
        findViewById(R.id.chkNote ).setOnClickListener( this );

    }


    @Override
    public void onClick(View view ) {

        if (view.getId() == R.id.chkNote ) {

            // A CompoundButton toggles before its click listener runs, so isChecked already gives
            // the new state.
            CheckBox chk = (CheckBox ) view;

            if ( chk.isChecked() ) {
                resetEntry( "NOTE" ) ;
            } else {
                resetEntry( "NEW" );
            }

            return ;
        }

        if (view.getId() == R.id.cmdprocess ) {
            // launch QR Scan activity.

            Intent scanner = new Intent( this, QrcodeCaptureActivity.class );
            scanner.putExtra( "TFAUTOFOCUS", ochkAutoFocus.isChecked() ) ;
            scanner.putExtra( "TFUSEFLASH", ochkUseFlash.isChecked() ) ;
            scanner.putExtra( "TFAUTOSCAN", ochkAutoScan.isChecked() ) ;

            startActivityForResult( scanner, RC_BARCODE_CAPTURE ) ;
            return ;
        };

        if (view.getId() == R.id.cmdabandon ) {
            // resetEntry upper-cases its argument, so "new" selects the NEW branch; no return
            // follows, but the later id checks cannot match this view.
            resetEntry( "new" );
        }

        if (view.getId() == R.id.cmdpickup ) {

            // With the note box ticked the record goes to the notes screen instead; each child
            // reads it under its own extra name, and the pickup screen gets focus and flash under
            // keys that differ from the scanner's.
            if ( ochkNote.isChecked() ) {

                Intent oNotes = new Intent(this, activity_addnotes.class);
                oNotes.putExtra("ADDNOTE", oQrScan.getJson());
                startActivityForResult(oNotes, RC_NOTES_ADD);
                return ;
            }

            Intent oPickup = new Intent( this, PickupActivity.class);
            oPickup.putExtra( "PICKINFO", oQrScan.getJson());
            oPickup.putExtra( "TFFOCUS", ochkAutoFocus.isChecked() );
            oPickup.putExtra( "TFFLASH", ochkUseFlash.isChecked() );
            startActivityForResult(oPickup, RC_PICKUP_DONE);

            return ;

        }

        if (view.getId() == R.id.txtMessage ) {

            // Settings open without a request code, so no result comes back here.
            Intent oSettings = new Intent( this, activity_settings.class);
            startActivity(oSettings);

        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if ( requestCode == RC_BARCODE_CAPTURE ) {

            // The scanner reports success as CommonStatusCodes.SUCCESS, not Activity.RESULT_OK.
            if ( resultCode == CommonStatusCodes.SUCCESS) {

                if ( data == null ) {
                    oTxtContent.setText(R.string.barcode_read_error);

                    if ( lWorkCopy ) {
                        Log.d ( LOG_TAG,
                            String.format( getString(R.string.barcode_error_log),
                                CommonStatusCodes.getStatusCodeString(resultCode))
                        );
                    }; return;
                };

                String cBarCode = data.getStringExtra("TFBARCODE") ;

                // A good parse switches to READ, which locks the options and shows the formatted
                // record; a failed one shows the parser's message in the colorBadDistance colour,
                // which resetEntry later replaces.
                if ( oQrScan.parseRawData( cBarCode ) ) {

                    resetEntry("read");

                } else {
                    oTxtContent.setText( oQrScan.getcparseerror() );

                    oTxtContent.setTextColor( getResources().getColor( R.color.colorBadDistance));
                }

                return;

            } else if ( resultCode == CommonStatusCodes.CANCELED ) {

                // Scan cancelled, nothing to show.

            } else {
                oTxtContent.setText(R.string.barcode_error);
                if ( lWorkCopy ) {
                    Log.d ( LOG_TAG,
                        String.format( getString(R.string.barcode_error_log),
                            CommonStatusCodes.getStatusCodeString(resultCode))
                    ) ;
                };

            };
            return ;
        };

        // Handle for Notes Add activity

        if ( requestCode == RC_NOTES_ADD ) {

            // Only a cancelled result carrying CMDACTION "NEW" starts a fresh entry; any other
            // result leaves the current entry as it is.
            if ( resultCode == RESULT_CANCELED) {

                if ( data == null ) {
                    // User Done, Do Nothing..
                    return;
                } ;

                if ( data.getStringExtra( "CMDACTION").equals("NEW") ) {
                    resetEntry( "new" );
                }

            }

            return ;
        }

        // Handle for Pickup Done Resultcode..

        if ( requestCode == RC_PICKUP_DONE ) {

            // Same handling as the notes screen: a cancelled result carrying CMDACTION "NEW"
            // starts a fresh entry.
            if ( resultCode == RESULT_CANCELED ) {
                if ( data == null ) {
                    // User Done, Do Nothin.
                    return ;
                };

                if ( data.getStringExtra( "CMDACTION").equals("NEW") ) {
                    resetEntry( "new" );
                }
            }
            return;
        }

        // Any other request code goes to the default handling.

        super.onActivityResult( requestCode, resultCode, data);


    }

    protected void checkAppPermissions() {
        // android.Manifest, as this package's Manifest holds only C2D_MESSAGE.
        if ( checkSelfPermission( android.Manifest.permission.CAMERA ) != PackageManager.PERMISSION_GRANTED ) {
            requestPermissions( new String[] { android.Manifest.permission.CAMERA }, RC_CAMERA_PERMISSION );
        }
    }

    /**
     * Each branch compares the upper-cased action, so "new" and "NEW" behave alike, and an unknown
     * action changes nothing.
     */
    protected void resetEntry( String cAction ) {
        // Reset All Entry Fields and ready for new Entry.

        if (cAction.toUpperCase().equals( "NEW" ) ){
            // The user id comes from the "user_id" preference with the app_userid string as
            // fallback, and is set after resetData because that call restores the default id.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String cUserId = prefs.getString("user_id", getString(R.string.app_userid) );

            oQrScan.resetData() ;
            oQrScan.setcUserId( cUserId );

            oTxtContent.setText(R.string.txt_content);
            // Copying oTxtMessage's colours undoes the error colour a failed parse leaves on
            // oTxtContent.
            oTxtContent.setTextColor( oTxtMessage.getTextColors() );

            ochkAutoFocus.setEnabled(true);
            ochkUseFlash.setEnabled( true );
            ochkNote.setEnabled( true );
            ochkNote.setChecked( false );
            ochkAutoScan.setEnabled( true );

            findViewById( R.id.cmdprocess ).setEnabled( true );
            findViewById( R.id.cmdabandon).setEnabled( false );

            Button oPickupButton = findViewById(R.id.cmdpickup);

            oPickupButton.setText(R.string.cmd_pickup);
            oPickupButton.setEnabled( false );

        } else if ( cAction.toUpperCase().equals( "READ" ) ) {
            findViewById( R.id.cmdprocess ).setEnabled( false );
            findViewById( R.id.cmdabandon).setEnabled( true );
            findViewById( R.id.cmdpickup ).setEnabled( true );

            ochkAutoFocus.setEnabled(false);
            ochkUseFlash.setEnabled( false );
            ochkNote.setEnabled( false );
            ochkAutoScan.setEnabled( false );


            oTxtContent.setText( oQrScan.getFormatInfo( false ) );
            oTxtContent.setTextColor( oTxtMessage.getTextColors() );

        } else if ( cAction.toUpperCase().equals( "NOTE" ) ) {

            // NOTE relabels the pickup button and re-enables scanning but keeps pickup disabled
            // until a scan moves the screen to READ; it does not reset oQrScan.
            oTxtContent.setText(R.string.txt_notes_content);
            oTxtContent.setTextColor( oTxtMessage.getTextColors() );
            Button oPickupButton = findViewById(R.id.cmdpickup);

            oPickupButton.setText(R.string.cmd_pickup_note);
            oPickupButton.setEnabled( false );

            findViewById(R.id.cmdprocess ).setEnabled( true );
            findViewById( R.id.cmdabandon).setEnabled( false );

        } else if ( cAction.toUpperCase().equals( "PICKUP" ) ) {

            // Pickup and abandon are enabled only when the parser reports the record confirmed;
            // otherwise nothing changes.
            if ( oQrScan.getlIsConfirmed() ) {

                findViewById(R.id.cmdpickup).setEnabled(true);
                findViewById(R.id.cmdabandon).setEnabled(true);

            }

        }

    }
}
