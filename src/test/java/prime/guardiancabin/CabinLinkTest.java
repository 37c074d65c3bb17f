package prime.guardiancabin;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import prime.guardiancabin.util.GlobalApplication;

/** The cabin link: MainActivity.SendMessage through TcpIpUtils and CryptoGraphyUtils to the cabin and back. */
public class CabinLinkTest extends CabinTestBase {

    private String request(int code) throws Exception {
        return new JSONObject().put(activity.getString(R.string.MessageCode), Integer.parseInt(activity.getString(code))).toString();
    }

    @Test
    public void aMessageReachesTheCabinAndItsAnswerComesBack() throws Exception {
        JSONObject reply = new JSONObject(activity.SendMessage(request(R.integer.MSGCODE_GET_NETWORK_INFO), 10000));

        assertEquals(0, reply.getInt(activity.getString(R.string.ReturnCode)));
        assertEquals(cabin.state().getString("EthernetMac"), reply.getString(activity.getString(R.string.EthernetMac)));
        assertEquals(2, cabin.lastRequest().getInt("MessageCode"));
    }

    @Test
    public void failuresShowTheCodeAndItsDescription() throws Exception {
        String failed = activity.getString(R.string.info_failed);
        JSONObject wrongPin = new JSONObject(request(R.integer.MSGCODE_DISABLE_SIM_PIN)).put("FunctionCode", 1).put("PIN", "0000");
        activity.updateResult(wrongPin.toString(), "SIM", 10000);
        assertEquals("SIM|" + failed + "|1(Wrong PIN)", dialogText());

        unplugCabin();
        activity.updateResult(request(R.integer.MSGCODE_RESTART_DEVICE), "Restart", 10000);
        assertEquals("Restart|" + failed + "|99(Cabin unreachable)", dialogText());

        assertEquals("Return code:7", GlobalApplication.getReplyCodeDesc(7));
    }
}
