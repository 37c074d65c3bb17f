/*
 * Exercises the app's request path to the cabin end to end: a JSON request built from resource
 * values goes through MainActivity.SendMessage or updateResult to a cabin server on loopback, and
 * the reply is checked either as parsed JSON or as the result dialog's text. The tests rely on
 * CabinTestBase having started the cabin and pointed the app at it; the last test points the
 * command port at its own socket instead, to control how the answer arrives.
 */
package prime.guardiancabin;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;

import org.json.JSONObject;
import org.junit.Test;

import prime.guardiancabin.util.CryptoGraphyUtils;
import prime.guardiancabin.util.GlobalApplication;

/** The cabin link: MainActivity.SendMessage through TcpIpUtils and CryptoGraphyUtils to the cabin and back. */
public class CabinLinkTest extends CabinTestBase {

    /**
     * The request holds only the message code, keyed by the MessageCode string resource; the value
     * is parsed as an integer from the given resource, so that resource must hold a number.
     */
    private String request(int code) throws Exception {
        return new JSONObject().put(activity.getString(R.string.MessageCode), Integer.parseInt(activity.getString(code))).toString();
    }

    @Test
    public void aMessageReachesTheCabinAndItsAnswerComesBack() throws Exception {
        JSONObject reply = new JSONObject(activity.SendMessage(request(R.integer.MSGCODE_GET_NETWORK_INFO), 10000));

        // Return code 0 marks success, and the MAC must be the cabin state's own; the cabin must
        // have received code 2, which ties the resource value to what goes on the wire.
        assertEquals(0, reply.getInt(activity.getString(R.string.ReturnCode)));
        assertEquals(cabin.state().getString("EthernetMac"), reply.getString(activity.getString(R.string.EthernetMac)));
        assertEquals(2, cabin.lastRequest().getInt("MessageCode"));
    }

    @Test
    public void failuresShowTheCodeAndItsDescription() throws Exception {
        String failed = activity.getString(R.string.info_failed);
        // A PIN of 0000 with function code 1 is refused by the cabin, and the dialog shows the
        // code followed by its description in brackets.
        JSONObject wrongPin = new JSONObject(request(R.integer.MSGCODE_DISABLE_SIM_PIN)).put("FunctionCode", 1).put("PIN", "0000");
        activity.updateResult(wrongPin.toString(), "SIM", 10000);
        assertEquals("SIM|" + failed + "|1(Wrong PIN)", dialogText());

        // With nothing listening on the command port, the failure is reported as code 99.
        unplugCabin();
        activity.updateResult(request(R.integer.MSGCODE_RESTART_DEVICE), "Restart", 10000);
        assertEquals("Restart|" + failed + "|99(Cabin unreachable)", dialogText());

        // A code with no known description falls back to the plain label and the number.
        assertEquals("Return code:7", GlobalApplication.getReplyCodeDesc(7));
    }

    /** A cabin that sends its answer in two parts, then waits until the app closes the connection. */
    @Test
    public void anAnswerInPartsIsReadWholeAndTheConnectionIsClosed() throws Exception {
        // Port 0 lets the system pick a free loopback port, which then becomes the app's command
        // port; a backlog of 1 is enough for one connection.
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            GlobalApplication.setCommandPort(slow.getLocalPort());
            // Runs the cabin side on another thread, since SendMessage blocks the test thread
            // until the reply is read.
            CompletableFuture<Integer> closed = CompletableFuture.supplyAsync(() -> {
                try (Socket socket = slow.accept()) {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    // Requests are framed as a five-digit ASCII length and then that many bytes,
                    // both read fully so the app's whole write is consumed.
                    byte[] length = new byte[5];
                    in.readFully(length);
                    in.readFully(new byte[Integer.parseInt(new String(length))]);
                    byte[] body = new CryptoGraphyUtils().encryptInBA("{\"RC\":0,\"CabinId\":\"CAB-7\"}", "");
                    OutputStream out = socket.getOutputStream();
                    out.write((String.format("%05d", body.length)).getBytes());
                    // Ten bytes, a flush and a 200 ms pause before the rest make the app's first
                    // read return a partial body, so it must keep reading.
                    out.write(body, 0, 10);
                    out.flush();
                    Thread.sleep(200);
                    out.write(body, 10, body.length - 10);
                    // After the answer, read blocks until the app closes its end and then returns
                    // -1; the 5 s timeout turns a connection left open into an exception instead
                    // of a hang.
                    socket.setSoTimeout(5000);
                    return in.read();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            assertEquals("CAB-7", new JSONObject(activity.SendMessage(request(R.integer.MSGCODE_GET_DEVICE_INFO), 10000)).getString("CabinId"));
            assertEquals(-1, (int) closed.get());
        }
    }
}
