package prime.guardiancabin.util;

import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import prime.guardiancabin.R;

public class TcpIpUtils {

    Boolean encrypted = true;
    public TcpIpUtils() {

    }

    public String SendMessageToServer(TcpIpUtilsParams...params) {

        StringBuilder total = new StringBuilder();

        try {

            String response =
                    new SendMessageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,params).get(params[0].time_out, TimeUnit.MILLISECONDS);
            if (response != null) {
                if (response.isEmpty())
                    return "";
                else
                    return response;

            } else
                return "";
        } catch(InterruptedException e) {
            total.append("{\"RC\" : 97}");
        }  catch( ExecutionException e) {
            total.append("{\"RC\" : 96}");
        } catch( TimeoutException e) {
            total.append("{\"RC\" : 95}");
        }
        return "";
    }

    /* Execute Async Task Based on Android Version */
    public static <T> AsyncTask<T, ?, ?> executeAsyncTask(AsyncTask<T, ?, ?> asyncTask, T... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            return asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        else
            return asyncTask.execute(params);
    }

    public static class TcpIpUtilsParams {

        String server_ip;
        int server_port;
        int time_out;
        String out_message;
        View view;

        /**
         * Constructor
         */
        public TcpIpUtilsParams(
                String server_Ip,
                int port,
                int time_out,
                String out_msg) {
            this.server_ip = server_Ip;
            this.server_port = port;
            this.time_out = time_out;
            this.out_message = out_msg;
        }
        /**
         * Constructor with a view
         */
        public TcpIpUtilsParams(
                String server_Ip,
                int port,
                int time_out,
                String out_msg,
                View v) {
            this.server_ip = server_Ip;
            this.server_port = port;
            this.time_out = time_out;
            this.out_message = out_msg;
            this.view = v;
        }
    }

    //  Class for Sending message to server and read message from server.
    class SendMessageTask extends AsyncTask<TcpIpUtilsParams, String, String> {

        private Socket socket;

        ProgressBar progressBar;

        @Override
        protected void onPreExecute() {
            if ( progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
            }
        }

        @Override
        protected String doInBackground(TcpIpUtilsParams... params) {

            if(progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }

            /* Calling a method to send out_msg to server. */
            return SendMessage(params);
        }

        protected void onProgressUpdate(Integer... values) {
        }

        /* Executes on the UI thread after the background work is finished and
        hides the progress bar if present. */

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        /**
         * This method uses the socket variable to get the outputStream object and uses this to copy
         * the passed byte array to the server.  At the end, it flushes the DataOutputStream.
         */
        public void sendBytes(byte[] myByteArray) throws IOException {
            sendBytes(myByteArray, 0, myByteArray.length);
        }

        public void sendBytes(byte[] myByteArray, int start, int len) throws IOException {
            if (len < 0) {
                throw new IllegalArgumentException("Negative length not allowed");
            }

            if (start < 0 || start >= myByteArray.length) {
                throw new IndexOutOfBoundsException("Out of bounds: " + start);
            }

            // Get the outputstream and write a byte array to Target
            OutputStream out = socket.getOutputStream();
            DataOutputStream dos = new DataOutputStream(out);

            if (len > 0) {
                dos.write(myByteArray, start, len);
            }

            dos.flush();

        }

        /**
         * This method creates a byte array and copies to it the data from the server.  The length
         * is taken from the first 5 bytes of the inbound message.
         */
        public byte[] readBytes() throws IOException {

            // the server will use an outputstream to send the bytes to the device running this app.
            // therefore to get the bytes, a socket inputstream is needed
            byte[] messageByte = new byte[12000];
            byte[] dmyData = new byte[16000];
            byte[] msgLenInMsg = new byte[5];
            int expectedLen = 0;

            try {
                // create object of type DataInputStream
                DataInputStream inDIS = new DataInputStream(socket.getInputStream());
                inDIS.readFully(msgLenInMsg, 0, 5);

                // Extract Length of Message from first 5 characters.
                String sExpectedLen = new String(msgLenInMsg).replace("\0", "");
                int parsedLen = Integer.parseInt(sExpectedLen);
                if (parsedLen < 0 || parsedLen >= messageByte.length) {
                    throw new IOException("Invalid message length: " + parsedLen);
                }
                expectedLen = parsedLen;

                // read the inbound stream into a byte array, over as many reads as it takes
                inDIS.readFully(messageByte, 0, expectedLen);
                System.arraycopy(messageByte, 0, dmyData, 0, expectedLen);

            } catch (Exception e) {
                e.printStackTrace();
            }

            byte[] data = new byte[expectedLen];
            System.arraycopy(dmyData, 0, data, 0, expectedLen);
            return data;
        }

        private String SendMessage(TcpIpUtilsParams...params) {

            /*  Declares CryptoGraphy */
            CryptoGraphyUtils cryptoGraphyUtils = null;

            /* Response returned to the caller; defaults to an error code. */
            String outmsg = "{\"RC\" : 98}";

            /* If encrypted is true, the app uses CryptoGraphyUtils Object. */
            if ( encrypted )  cryptoGraphyUtils = new CryptoGraphyUtils();

            /*  If progressBar is present, it is taken from the view and initialized.  */
            if ( progressBar != null) {
                progressBar = params[0].view.findViewById(R.id.progressBar);
                progressBar.setMax(10);
            }

            try {

                //  Connects to the server.
                this.socket = new Socket(params[0].server_ip, params[0].server_port);

                /*  If encryption is enabled, the outbound string is encrypted using CryptoGraphy
                 *  object, which is then sent to the server.
                 */
                if ( encrypted ) {

                    /* Encrypt Outbound message and copy to byte[]. */
                    byte[] encryptedOutMsg = cryptoGraphyUtils.encryptInBA(params[0].out_message, "");

                    /* Creates a byte[] for length of outmessage + Length. */
                    byte[] baOutMsg = new byte[encryptedOutMsg.length + 5];

                    /* Extracts length of the out_message payload and stores in Len_Field */
                    String sMsgLen = String.format("%05d", encryptedOutMsg.length);
                    byte[] baLen = sMsgLen.getBytes();
                    System.arraycopy(baLen, 0, baOutMsg, 0, baLen.length);

                    /* Append byte array */
                    System.arraycopy(encryptedOutMsg, 0, baOutMsg, 5, encryptedOutMsg.length);

                    /* Send Bytes */
                    sendBytes(baOutMsg);

                } else {

                    /* Clear text form: add length of payload in front. */
                    String sMsgLen = String.format("%05d", params[0].out_message.length());
                    String outMsg = sMsgLen + params[0].out_message;

                    sendBytes(outMsg.getBytes());
                }

                /*  Read returned message */
                // Format of the message from the server:
                // 5-digit length followed by the payload
                byte[] inMsg = readBytes();

                /* Decrypt the returned message. */
                if (encrypted) {
                    outmsg = cryptoGraphyUtils.decryptInBA(inMsg, "");
                } else {
                    outmsg = new String(inMsg);
                }

            } catch (IOException e) {
                outmsg = "{\"RC\" : 99}";
            } catch (Exception e) {
            } finally {
                try {
                    if (socket != null) socket.close();
                } catch (IOException e) {
                }
            }

            return outmsg;
        }
    }

}
