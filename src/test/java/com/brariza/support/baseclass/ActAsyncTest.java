/*
 * Checks ActAsync's POST result codes against a local test server and against sockets that never
 * answer, then checks which server address it posts to and how it reports connectivity. The first
 * test covers the success reply, the empty and error replies, a malformed URL, a silent server and
 * a closed port; the second covers the preference override and a missing active network.
 */
package com.brariza.support.baseclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.brariza.support.puapp.PickupActivity;
import com.brariza.support.puapp.PostServer;
import com.brariza.support.puapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class ActAsyncTest {

    @Test
    public void postAnswersWithTheCodesItDocuments() throws Exception {
        try (PostServer oServer = new PostServer()) {
            oServer.cReply = "{\"Docctrl\":\"RPOSTINFO\"}";
            // A good reply comes back prefixed with "001-" and ends with a newline; the body
            // contains a non-ASCII character so the charset matters.
            assertEquals("001-{\"Docctrl\":\"RPOSTINFO\"}\n", ActAsync.POST(oServer.url() + "postinfo.php", "{\"Notes\":\"é\"}", false));
            // The server records each post as its path followed by its body.
            assertEquals("/postinfo.php {\"Notes\":\"é\"}", oServer.aPosts.get(0));
            assertEquals("application/json; charset=UTF-8", oServer.cContentType);
            oServer.cReply = "";
            // Both an empty reply and an HTTP error status map to 999.
            assertEquals("999", ActAsync.POST(oServer.url(), "{}", false));
            oServer.cReply = "gone";
            oServer.nStatus = 404;
            assertEquals("999", ActAsync.POST(oServer.url(), "{}", false));
        }
        // A string that is not a URL also gives 999.
        assertEquals("999", ActAsync.POST("not a url", "{}", false));
        // A backlog of 1 lets the connection be queued while the socket never accepts or answers,
        // so the request waits and POST returns 998.
        try (ServerSocket oSilent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            String cUrl = "http://localhost:" + oSilent.getLocalPort() + "/";
            assertEquals("998", ActAsync.POST(cUrl, "{}", false));
            // Once the socket is closed, nothing listens on the port, and the refused connection
            // gives 997.
            oSilent.close();
            assertEquals("997", ActAsync.POST(cUrl, "{}", false));
        }
    }

    @Test
    public void postUrlAndConnectivity() {
        ActAsync oActivity = Robolectric.buildActivity(PickupActivity.class).get();
        // Without a data_url preference, the app's built-in address is used as the prefix.
        assertEquals(oActivity.getString(R.string.app_posturl) + "addnote.php", oActivity.getPostUrl("addnote.php"));
        PreferenceManager.getDefaultSharedPreferences(oActivity).edit().putString("data_url", "http://localhost:9/").commit();
        // A saved data_url replaces the built-in prefix.
        assertEquals("http://localhost:9/postinfo.php", oActivity.getPostUrl("postinfo.php"));

        assertTrue(oActivity.isConnected());
        ConnectivityManager oManager = (ConnectivityManager) oActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network, isConnected is false.
        shadowOf(oManager).setActiveNetworkInfo(null);
        assertFalse(oActivity.isConnected());
    }
}
