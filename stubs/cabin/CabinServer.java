/*
 * Stand-in for the cabin controller, a device that cannot be had here: a TCP server on loopback
 * that speaks the app's framing (a 5-digit length, then the payload, one frame each way per
 * connection) and encryption (the app's own CryptoGraphyUtils). It keeps a cabin's state, read
 * from a JSON data file (stubs/cabin/cabin.json), answers every message code from that state and
 * changes it on the set, update and command messages. Bad input gets a non-zero return code of the
 * app's reply_codes array. It keeps the last request, so that a test can read what the app sent.
 * Start it with: mvn -q compile exec:java -Dcabin.port=5203
 */
package cabin;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prime.guardiancabin.util.CryptoGraphyUtils;

public class CabinServer implements Closeable {
    // Message codes, as in src/main/res/values/integers.xml.
    static final int GET_DEVICE_INFO = 1;
    static final int GET_NETWORK_INFO = 2;
    static final int SET_NETWORK_INFO = 3;
    static final int GET_SIGNAL_LEVEL = 4;
    static final int GET_WIRELESS_DEVICES = 5;
    static final int GET_DUMMY_WIRELESS_DEVICES = 6;
    static final int SET_WIRELESS_STATE = 7;
    static final int UPDATE_WIRELESS_DEVICE = 8;
    static final int START_WIFI_DEVICE_OTA_UPDATE = 9;
    static final int REQUEST_ALL_PARAMETERS = 10;
    static final int RESTART_DEVICE = 11;
    static final int RESET_FACTORY_SETTINGS = 12;
    static final int SET_LOCATION = 13;
    static final int DISABLE_SIM_PIN = 14;
    static final int UNLOCK_SIM_PIN = 15;
    static final int GET_AC_LIST = 16;
    static final int CONTROL_AC = 17;
    static final int SET_AC_TYPE = 18;
    static final int START_CONTROL_AC = 19;
    static final int LEARN_CONTROL_AC = 20;
    static final int DONE_CONTROL_AC = 21;

    // Return codes, as in the reply_codes array.
    static final int OK = 0;
    static final int WRONG_PIN = 1;
    static final int WRONG_PUK = 2;
    static final int UNKNOWN_DEVICE = 3;
    static final int UNKNOWN_MODEL = 4;
    static final int INVALID_VALUE = 5;

    private static final String[] NETWORK_KEYS = {"AutoIp", "IpAddress", "SubnetMask", "DefaultGateway",
            "AutoDns", "Dns1", "Dns2", "EthernetMac", "GprsIpAddress"};
    private static final String[] AC_KEYS = {"Fan", "Mode", "Temp", "Power", "AcModelId"};
    private static final String DOTTED_QUAD = "((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)";

    private final ServerSocket serverSocket;
    private final CryptoGraphyUtils crypto = new CryptoGraphyUtils();
    private final String initialState;
    private JSONObject state;
    private JSONObject lastRequest;

    /**
     * Listens on loopback on the given port (0: a free one) with the state read from the data file.
     */
    public CabinServer(int port, File dataFile) throws IOException, JSONException {
        initialState = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        state = new JSONObject(initialState);
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "cabin-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5203;
        File data = new File(args.length > 1 ? args[1] : "stubs/cabin/cabin.json");
        CabinServer server = new CabinServer(port, data);
        System.out.println("Cabin stand-in listening on " + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getPort());
        Thread.currentThread().join();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** The live state: a test may read what changed or change it. */
    public synchronized JSONObject state() {
        return state;
    }

    public synchronized JSONObject lastRequest() {
        return lastRequest;
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    private void serve() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] length = new byte[5];
                in.readFully(length);
                byte[] payload = new byte[Integer.parseInt(new String(length, StandardCharsets.US_ASCII))];
                in.readFully(payload);
                byte[] body = crypto.encryptInBA(answer(crypto.decryptInBA(payload, "")), "");
                byte[] frame = new byte[5 + body.length];
                System.arraycopy(String.format("%05d", body.length).getBytes(StandardCharsets.US_ASCII), 0, frame, 0, 5);
                System.arraycopy(body, 0, frame, 5, body.length);
                socket.getOutputStream().write(frame);
                socket.getOutputStream().flush();
            } catch (Exception e) {
                if (!serverSocket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    synchronized String answer(String message) throws JSONException {
        JSONObject reply = new JSONObject().put("RC", OK);
        int returnCode;
        try {
            JSONObject request = new JSONObject(message);
            lastRequest = request;
            returnCode = handle(request.optInt("MessageCode", -1), request, reply);
        } catch (JSONException e) {
            returnCode = INVALID_VALUE;
        }
        return reply.put("RC", returnCode).toString();
    }

    private int handle(int messageCode, JSONObject request, JSONObject reply) throws JSONException {
        switch (messageCode) {
            case GET_DEVICE_INFO:
                copy(state, reply, "CabinId", "IpAddress", "GprsIpAddress", "Devices", "FirmwareVersion", "CpuTime");
                return OK;
            case GET_NETWORK_INFO:
                copy(state, reply, NETWORK_KEYS);
                return OK;
            case SET_NETWORK_INFO:
                return setNetwork(request, reply);
            case GET_SIGNAL_LEVEL:
                return signalLevel(request, reply);
            case GET_WIRELESS_DEVICES:
                reply.put("RfDevices", new JSONObject().put("RfDevice", state.getJSONArray("RfDevices")));
                return OK;
            case GET_DUMMY_WIRELESS_DEVICES:
                reply.put("RfDevices", new JSONObject().put("RfDevice", state.getJSONArray("DummyRfDevices")));
                return OK;
            case SET_WIRELESS_STATE:
                return setWirelessState(request);
            case UPDATE_WIRELESS_DEVICE:
                return updateWirelessDevice(request);
            case START_WIFI_DEVICE_OTA_UPDATE:
                if (findRfDevice(request.getLong("DeviceId")) == null) {
                    return UNKNOWN_DEVICE;
                }
                if (request.getInt("LocalLoad") == 0 && request.getString("Address").isEmpty()) {
                    return INVALID_VALUE;
                }
                state.put("OtaUpdate", request);
                return OK;
            case REQUEST_ALL_PARAMETERS:
                return request.optInt("FunctionCode") == 1 ? OK : INVALID_VALUE;
            case RESTART_DEVICE:
                state.put("Restarts", state.optInt("Restarts") + 1);
                return OK;
            case RESET_FACTORY_SETTINGS:
                state = new JSONObject(initialState);
                return OK;
            case SET_LOCATION:
                double latitude = request.getDouble("Latitude");
                double longitude = request.getDouble("Longitude");
                if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
                    return INVALID_VALUE;
                }
                state.put("Latitude", latitude).put("Longitude", longitude);
                return OK;
            case DISABLE_SIM_PIN:
                if (!state.getString("SimPin").equals(request.getString("PIN"))) {
                    return WRONG_PIN;
                }
                state.put("SimPinEnabled", false);
                return OK;
            case UNLOCK_SIM_PIN:
                if (!state.getString("SimPuk").equals(request.getString("PUK"))) {
                    return WRONG_PUK;
                }
                if (!request.getString("PIN").matches("\\d{4}")) {
                    return INVALID_VALUE;
                }
                state.put("SimPin", request.getString("PIN")).put("SimPinEnabled", true);
                return OK;
            case GET_AC_LIST:
                copy(state, reply, "AcList", "SelectedAcModelId");
                return OK;
            case CONTROL_AC:
                if (request.getInt("AcModelId") != -1 && acModelName(request.getInt("AcModelId")) == null) {
                    return UNKNOWN_MODEL;
                }
                state.put("AcControl", copy(request, new JSONObject(), AC_KEYS));
                return OK;
            case SET_AC_TYPE:
                if (acModelName(request.getInt("AcModelId")) == null) {
                    return UNKNOWN_MODEL;
                }
                state.put("SelectedAcModelId", request.getInt("AcModelId"));
                state.put("AcControl", copy(request, new JSONObject(), AC_KEYS));
                return OK;
            case START_CONTROL_AC:
                return startLearning(request.getString("AcModelId"));
            case LEARN_CONTROL_AC:
            case DONE_CONTROL_AC:
                return learn(messageCode, request);
            default:
                return INVALID_VALUE;
        }
    }

    private int setNetwork(JSONObject request, JSONObject reply) throws JSONException {
        if (request.getInt("AutoIp") == 0) {
            for (String key : new String[]{"IpAddress", "SubnetMask", "DefaultGateway"}) {
                if (!request.getString(key).matches(DOTTED_QUAD)) {
                    return INVALID_VALUE;
                }
            }
        }
        if (request.getInt("AutoDns") == 0 && !request.getString("Dns1").matches(DOTTED_QUAD)) {
            return INVALID_VALUE;
        }
        // The Ethernet MAC is the cabin's own: it is not set from outside.
        copy(request, state, "AutoIp", "IpAddress", "SubnetMask", "DefaultGateway", "AutoDns", "Dns1", "Dns2", "GprsIpAddress");
        copy(state, reply, NETWORK_KEYS);
        return OK;
    }

    private int signalLevel(JSONObject request, JSONObject reply) throws JSONException {
        JSONArray devices = state.getJSONArray("Devices");
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = devices.getJSONObject(i);
            if (device.getLong("DeviceId") != request.getLong("DeviceId")) {
                continue;
            }
            JSONArray types = device.getJSONArray("DeviceTypes");
            for (int j = 0; j < types.length(); j++) {
                JSONObject type = types.getJSONObject(j);
                JSONArray sensors = type.getJSONArray("SensorList");
                for (int k = 0; type.getInt("DeviceType") == request.getInt("DeviceType") && k < sensors.length(); k++) {
                    if (sensors.getJSONObject(k).getInt("SensorType") == request.getInt("SensorType")) {
                        reply.put("Value", sensors.getJSONObject(k).get("Value"));
                        return OK;
                    }
                }
            }
        }
        return UNKNOWN_DEVICE;
    }

    private int setWirelessState(JSONObject request) throws JSONException {
        JSONObject device = findRfDevice(request.getLong("DeviceId"));
        if (device == null) {
            return UNKNOWN_DEVICE;
        }
        int functionCode = request.getInt("FunctionCode");
        if (functionCode < 0 || functionCode > 3) {
            return INVALID_VALUE;
        }
        device.put("FunctionCode", functionCode);
        return OK;
    }

    private int updateWirelessDevice(JSONObject request) throws JSONException {
        JSONObject device = findRfDevice(request.getLong("DeviceId"));
        if (device == null) {
            return UNKNOWN_DEVICE;
        }
        switch (request.getInt("FunctionCode")) {
            case 1:
                device.put("Name", request.getString("DeviceName")).put("UsageType", request.getInt("UsageType"));
                return OK;
            case 2:
                // Binds a defined peripheral to an undefined radio device, which leaves the undefined list.
                JSONArray undefined = state.getJSONArray("DummyRfDevices");
                int index = indexOf(undefined, "RfDeviceMac", request.getString("RfDeviceMac"));
                if (indexOf(state.getJSONArray("RfDevices"), "Id", device.get("Id")) < 0 || index < 0) {
                    return UNKNOWN_DEVICE;
                }
                device.put("RfDeviceMac", request.getString("RfDeviceMac"));
                undefined.remove(index);
                return OK;
            default:
                return INVALID_VALUE;
        }
    }

    private int startLearning(String name) throws JSONException {
        JSONArray models = state.getJSONArray("AcList");
        if (name.trim().isEmpty() || indexOf(models, "ArrayValue", name) >= 0) {
            return INVALID_VALUE;
        }
        state.put("Learning", new JSONObject().put("Name", name).put("Commands", new JSONArray()));
        return OK;
    }

    private int learn(int messageCode, JSONObject request) throws JSONException {
        JSONObject learning = state.optJSONObject("Learning");
        if (learning == null || !learning.getString("Name").equals(request.getString("AcModelId"))) {
            return UNKNOWN_MODEL;
        }
        if (messageCode == LEARN_CONTROL_AC) {
            learning.getJSONArray("Commands").put(copy(request, new JSONObject(), "Fan", "Mode", "Temp", "Power"));
            return OK;
        }
        JSONArray models = state.getJSONArray("AcList");
        int key = 0;
        for (int i = 0; i < models.length(); i++) {
            key = Math.max(key, models.getJSONObject(i).getInt("ArrayKey"));
        }
        models.put(new JSONObject().put("ArrayKey", key + 1).put("ArrayValue", learning.getString("Name")));
        state.remove("Learning");
        return OK;
    }

    private String acModelName(int key) throws JSONException {
        JSONArray models = state.getJSONArray("AcList");
        int index = indexOf(models, "ArrayKey", key);
        return index < 0 ? null : models.getJSONObject(index).getString("ArrayValue");
    }

    private JSONObject findRfDevice(long id) throws JSONException {
        for (String list : new String[]{"RfDevices", "DummyRfDevices"}) {
            JSONArray devices = state.getJSONArray(list);
            int index = indexOf(devices, "Id", id);
            if (index >= 0) {
                return devices.getJSONObject(index);
            }
        }
        return null;
    }

    /** The index of the first element whose key holds the value (numbers compared as longs, text ignoring case). */
    private static int indexOf(JSONArray array, String key, Object value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            Object held = array.getJSONObject(i).get(key);
            boolean same = held instanceof Number && value instanceof Number
                    ? ((Number) held).longValue() == ((Number) value).longValue()
                    : held.toString().equalsIgnoreCase(value.toString());
            if (same) {
                return i;
            }
        }
        return -1;
    }

    private static JSONObject copy(JSONObject from, JSONObject to, String... keys) throws JSONException {
        for (String key : keys) {
            if (from.has(key)) {
                to.put(key, from.get(key));
            }
        }
        return to;
    }
}
