/*
 * Runs an Android service whose background thread acts as a local HTTP proxy on loopback port
 * 2013. It parses each connection's first read as a GET request and copies its headers, except
 * host and connection, onto a GET to the storage URL. That URL is the OpenstackConnector full URL
 * plus the encoded path, and authentication headers from the connector are added. The upstream
 * status line and headers go back through sendResponse, then the body is streamed and the socket
 * closed. Each request reads path and acc as they are when it arrives, so bound callers set them
 * through RSLocalBinder first.
 */
package service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import hubic.Access;
import hubic.OpenstackConnector;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MediaRedirection extends Service {

    /**
     * Returned by onBind so components in the same process can reach this instance and call
     * setPath and setAccess on it.
     */
    private IBinder localBinder = new RSLocalBinder();

    private String path;

    /**
     * The request is taken from a single read of at most 8192 bytes, so header bytes beyond that,
     * or arriving in a later packet, are never parsed.
     */
    private static final int BUFFER_SIZE = 1024 * 8;

    private Access acc;

    public MediaRedirection(String path, Access acc, List<NameValuePair> headersFromUPNP) {
        setPath(path);
        setAccess(acc);
    }

    public MediaRedirection() {
        this("", null, null);
    }


    @Override
    public void onCreate() {
        // The accept loop never returns, so it must run off the main thread; an IOException from
        // binding the server socket ends the thread after printing the trace.
        new Thread() {
            @Override
            public void run() {
                try {
                    runServer("", 80, 2013);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Connections are handled one at a time: the next accept happens only after the current
     * response is relayed and the client socket closed.
     */
    public void runServer(String serverHost, int serverPort, int localPort) throws IOException {
        // server net part, reached only from this device
        ServerSocket serversocket = new ServerSocket(localPort, 50, InetAddress.getLoopbackAddress());
        Log.d("testserv", "thread");
        // Reused for relaying response bodies across all connections; it is separate from the
        // per-request header buffer.
        byte[] buffer = new byte[4096];
        while (true) {
            Socket client = null, s = null;

            try {
                Log.d("testserv", "waiting");
                client = serversocket.accept();

                new OneConnection(client);

                Log.d("testserv", "accepted");
                InputStream streamFromClient = client.getInputStream();

                if (streamFromClient != null) {
                    Log.d("testserv", "not null");
                    byte[] buf = new byte[BUFFER_SIZE];
                    // If the client closes without sending, read returns -1, the
                    // ByteArrayInputStream reports end at once, readLine gives null and
                    // decodeHeader returns false, so the socket is just closed.
                    int requestLength = streamFromClient.read(buf, 0, buf.length);
                    // Create a BufferedReader for parsing the header.
                    ByteArrayInputStream hbis = new ByteArrayInputStream(buf, 0, requestLength);
                    BufferedReader hin = new BufferedReader(new InputStreamReader(hbis));
                    Properties headers = new Properties();

                    // Non-GET requests get no reply at all; the finally block closes the socket.
                    if (decodeHeader(client, hin, headers)) {
                        OpenstackConnector osc = new OpenstackConnector(acc);
                        Log.d("testserv", "true" + osc.getFullURL() + path);
                        // The HttpGet URL below is read after setRoot, so it reflects the
                        // "default" root even though the log line above does not.
                        osc.setRoot("default");
                        HttpGet hg = new HttpGet(osc.getFullURL() + path);
                        Log.d("testserv", "httpget" + osc.getFullURL() + path);

                        // add header

                        for (Map.Entry<Object, Object> e : headers.entrySet()) {
                            Log.d("testserv", (String) e.getKey());
                            // The proxy's own host and connection headers are not the storage's
                            if (e.getKey().equals("host") || e.getKey().equals("connection"))
                                continue;
                            hg.addHeader((String) e.getKey(), (String) e.getValue());
                        }

                        // addHeader appends, so if the client sent a header with the same name as
                        // an authentication header, both are sent upstream.
                        for(NameValuePair nvp : osc.getAuthentificationHeaders()) {
                            hg.addHeader(nvp.getName(), nvp.getValue());
                            Log.d("testserv", nvp.getName());
                        }

                        HttpClient httpclient = new DefaultHttpClient();
                        Log.d("testserv", "execute");
                        HttpResponse hr = httpclient.execute(hg);

                        Log.d("testserv", "response");

                        InputStream streamFromServer = hr.getEntity().getContent();
                        Log.d("testserv", "error " + hr.getStatusLine().getStatusCode());
                        OutputStream streamToClient = client.getOutputStream();
                        // For an upstream 206 with reason "Partial Content", the client receives
                        // "HTTP/1.0 206 Partial Content \r\n" followed by every upstream header
                        // unchanged, including any Content-Length.
                        sendResponse(streamToClient, hr.getStatusLine().getStatusCode() + " " + hr.getStatusLine().getReasonPhrase(), "", hr.getAllHeaders(), streamFromServer, 0, buf);

                        int read;
                        // A read or write failure partway through, such as the player
                        // disconnecting, is only logged, so the close and shutdown below still
                        // run.
                        try {
                            while ((read = streamFromServer.read(buffer)) != -1) {
                                Log.d("testserv", "receiving");
                                streamToClient.write(buffer, 0, read);
                                streamToClient.flush();
                            }
                        } catch (IOException ioe) {
                            Log.d("testserv", "receiving error" + ioe.toString());
                        }
                        Log.d("testserv", "closing");


                        streamToClient.close();
                        // A new DefaultHttpClient is made per request; shutting down its
                        // connection manager releases the upstream connection.
                        httpclient.getConnectionManager().shutdown();
                    }
                }
            } catch (IOException e) {
                // IOExceptions are only logged; any other exception also closes the sockets, and
                // the finally block closes the client in every case.
                Log.d("testserv", "error1" + e.toString());
            } catch (Exception e) {
                Log.d("testserv", "error2" + e.toString());
                try {
                    if (s != null)
                        s.close();
                    if (client != null)
                        client.close();
                } catch (IOException e2) {
                }
            } finally {
                try {
                    if (client != null)
                        client.close();
                } catch (IOException e2) {
                }
            }
        }
    }

    /**
     * Returns true only when the first token of the first line is GET. Each later line is split at
     * its first colon into a trimmed, lowercased name and a trimmed value, e.g. "Range: bytes=0-"
     * becomes ("range", "bytes=0-"). Lines without a colon, including the blank line ending the
     * header block, are skipped, and reading stops only when the buffered bytes run out.
     */
    private boolean decodeHeader(Socket socket, BufferedReader in, Properties headers) throws InterruptedException {
        try {
            String inLine = in.readLine();
            if (inLine == null) return false;
            // An empty first line makes nextToken throw NoSuchElementException, which reaches
            // runServer's generic catch and closes the socket.
            StringTokenizer st = new StringTokenizer(inLine);

            // Only GET requests are forwarded
            if (!st.nextToken().equals("GET")) return false;

            while (true) {
                inLine = in.readLine();
                if (inLine == null) return true;
                int p = inLine.indexOf(':');
                if (p >= 0) {
                    String atr = inLine.substring(0, p).trim().toLowerCase();
                    String val = inLine.substring(p + 1).trim();
                    // Properties.put replaces, so with duplicate header names only the last value
                    // is forwarded.
                    headers.put(atr, val);
                }
            }
        } catch (IOException ioe) {
        }
        // Reached only after an IOException, which treats whatever headers were read so far as a
        // complete GET.
        return true;
    }

    /**
     * Connects to the proxy port and sends the four bytes "test"; the server reads "test" as the
     * first line, decodeHeader returns false, and the connection closes without a reply.
     */
    public void second() {
        //local net part
        try {
            Log.d("testserv", "waitingw");
            Socket s = new Socket("127.0.0.1", 2013);
            Log.d("testserv", "waitingw3");
            byte[] test = "test".getBytes();
            s.getOutputStream().write(test, 0, test.length);
            Log.d("testserv", "waitingw2");
            s.getOutputStream().flush();
            s.close();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            Log.d("testserv", "waitingf");
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("testserv", "waitingio");
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return localBinder;
    }

    /**
     * Writes the HTTP status line and the given headers to the client stream.
     *
     * @param status   HTTP status code as a string, e.g. "200 OK"
     * @param mimeType not used
     * @param headers  header values which shall be sent to the client
     * @param isInput  not used
     * @param size     not used
     */
    private void sendResponse(OutputStream streamToClient, String status, String mimeType, Header[] headers,
                              InputStream isInput, long size, byte[] buf) throws IOException {
        // The writer is flushed but not closed, which leaves streamToClient open for the body the
        // caller writes next.
        PrintWriter pw = new PrintWriter(streamToClient);

        // The status line always says HTTP/1.0, whatever version the upstream response used.
        String retLine = "HTTP/1.0 " + status + " \r\n";
        pw.print(retLine);
        if (headers != null) {
            for (Header header : headers) {
                String key = header.getName();
                String value = header.getValue();
                String l = key + ": " + value + "\r\n";
                pw.print(l);
                Log.d("testserv", key + "ret");
            }
        }
        // The blank line ends the header block and must be written before any body bytes.
        pw.print("\r\n");
        pw.flush();
    }

    /**
     * Copies at most maxSize bytes, stopping early at end of stream; with maxSize 10000 and an
     * 8192-byte buffer it reads up to 8192 and then up to 1808.
     */
    private void copyStream(InputStream in, OutputStream out, byte[] tmpBuf, long maxSize) throws IOException {
        while (maxSize > 0) {
            int count = (int) Math.min(maxSize, tmpBuf.length);
            count = in.read(tmpBuf, 0, count);
            if (count < 0) break;
            out.write(tmpBuf, 0, count);
            out.flush();
            maxSize -= count;
        }
    }

    /**
     * Reads to end of stream line by line and appends "\n" after each line, so CRLF endings become
     * LF and a last line without a newline gains one.
     */
    private StringBuilder inputStreamToString(InputStream is) throws IOException {

        StringBuilder total = new StringBuilder();
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));

        String line;
        while ((line = rd.readLine()) != null) {
            total.append(line + "\n");
        }
        Log.d("testserv", total.toString());
        return total;
    }

    /**
     * The whole path is encoded, slashes included, and the '+' that URLEncoder makes for spaces
     * becomes %20, so "a b/c" is stored as "a%20b%2Fc". A literal '+' becomes %2B and is
     * unaffected by the replace. If UTF-8 is unavailable the raw path from the line above remains.
     */
    public void setPath(String path) {
        this.path = path;
        try {
            this.path = URLEncoder.encode(path, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void setAccess(Access acc) {
        this.acc = acc;
    }

    /**
     * Hands out the outer service object directly, which works only for callers in the same
     * process.
     */
    public class RSLocalBinder extends Binder {
        public MediaRedirection getService() {
            return MediaRedirection.this;
        }
    }

    class OneConnection {
        Socket sock;
        BufferedReader in = null;
        DataOutputStream out = null;

        // construct new OneConnection
        OneConnection(Socket clnt_sock) throws Exception {
            sock = clnt_sock;
            // open streams required for communication
            in = new BufferedReader(new InputStreamReader(sock.getInputStream()));
            out = new DataOutputStream(sock.getOutputStream());
        }

        /**
         * Reads until the stream ends rather than at the blank line after the headers, so it
         * blocks while the client keeps the connection open.
         */
        String getRequest() {
            // read the whole request
            String s;
            String ret = "";
            try {
                while ((s = in.readLine()) != null) {
                    System.out.println("got: " + s);
                    ret += s + "\n";
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return ret;

        }
    }

}
