package Wolf.utils;

import Wolf.WolfBase;
import Wolf.WolfDevelopment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JFileChooser;

/** This class implements a communication project between just launched applications.  Only one
 * instance should/would be running as acting as THE TCP/IP server.  Others would "look for" the server
 * and send their "command" to it.  If the server has apparently quit unexpectedly, new communications
 * would start the cycle over again.  A new thread would be spawned in this class and it
 * would have a variable as to whther or not it was "running".  It would take consisely formatted commands
 * on a local port.  There would be minimal security in place here, as these would be trivial commands.
 */
public class SingleLaunchApplication implements Runnable {

    private static int START_BASE_PORT = 51000;
    private static int basePort = START_BASE_PORT;
    private static final int PORT_INCREMENT = 6;
    private int devPort = basePort;
    private int devHandshakePort;
    private int playerPort;
    private int playerHandshakePort;
    private int playerAppletPort;
    private int playerAppletHandshakePort;

    private static final String PROJECT = "PROJECT";
    private String RUMB = "RUMB";
    private static final String IAMMB = "IAMMB";

    private volatile boolean done = true;    //is server loop complete
    private volatile boolean running = false;  //loop as long as running
    private volatile boolean responseFromMediaBlender = false; //has some MB app responded
    private ServerSocket server;
    private boolean serverStarted = false;
    private WolfBase wolf;

    /** Default Constructor for SingleLaunchApplication **/
    public SingleLaunchApplication() {
        RUMB += System.getProperty("user.name");
        basePort = getBasePort();
        initPorts();
    }

    private int getBasePort() {
        int basePort = START_BASE_PORT;

        try {
            File f = getBasePortFile();
            InputStream in = new FileInputStream(f);
            StringBuffer portName = new StringBuffer();
            int ch = in.read();
            while (Character.isDigit((char) ch)) {
                portName.append((char) ch);
                ch = in.read();
            }

            in.close();

            basePort = Integer.parseInt(portName.toString());
        } catch (Throwable ex) {
        }
        return basePort;
    }

    private File getBasePortFile() {
        File f = null;
        if (Platform.getOS() != Platform.osWindows && Platform.getOS() != Platform.osOSX) {
            JFileChooser fc = new JFileChooser();
            f = fc.getCurrentDirectory();
        } else {
            String tempPath = System.getProperty("java.io.tmpdir");
            f = new File(tempPath);
        }

        String userName = System.getProperty("user.name");
        if (userName != null && userName.length() > 0) {
            f = new File(f, "mbport_" + userName);
        } else {
            f = new File(f, "mbport_default");
        }
        return f;
    }

    /** Gets the handshake port for the program
     *  @returns the handshake port of the program
     */
    public int getHandshakePort() {
        if (WolfDevelopment.isPlayer()) {
            if (WolfBase.isApplet()) {
                return playerAppletHandshakePort;
            } else {
                return playerHandshakePort;
            }

        } else {
            return devHandshakePort;
        }
    }

    /** Gets the Port for the program
     *  @returns the port of the program
     */
    public int getPort() {
        if (WolfDevelopment.isPlayer()) {
            if (WolfBase.isApplet()) {
                return playerAppletPort;
            } else {
                return playerPort;
            }
        } else {
            return devPort;
        }
    }

    private void initPorts() {
        devPort = basePort;
        devHandshakePort = basePort + 1;
        playerPort = basePort + 2;
        playerHandshakePort = basePort + 3;
        playerAppletPort = basePort + 4;
        playerAppletHandshakePort = basePort + 5;
    }

    private void recordBasePort() {
        try {
            File f = getBasePortFile();
            f.delete();
            PrintStream out = new PrintStream(new FileOutputStream(f));
            out.println(basePort);
            out.close();
        } catch (Throwable ex) {
        }
    }

    /** Sends a command on a certain port
     * @param port to send the information
     * @param command being sent
     * @param msg optional information attached to the information
     */
    private boolean sendCommand(int port, String command, String msg) {
        try {
            Socket socket = new Socket("localhost", port);
            OutputStreamWriter out = new OutputStreamWriter(socket.getOutputStream());

            out.write(command + "\n");
            out.write(msg + "\n");
            out.flush();
            out.close();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /** Sends a file on the development/player port
     * @param name of the file to send
     */
    public void sendFile(String name) {
        sendCommand(getPort(), PROJECT, name);
    }

    /** Returns if the server is running
     * @returns is the server running
     */
    public boolean serverRunning() {
        return serverStarted;
    }

    /**Sets a WolfBase for the development program
     * @param wolf is a WolfBase
     */
    public void setApplication(WolfBase wolf) {
        this.wolf = wolf;
    }

    /** Starts the server if not already going**/
    public void startServer() {
        try {
            server = new ServerSocket(getPort(), 50, InetAddress.getByName("localhost"));

            running = true;
            new Thread(this).start();
            serverStarted = true;

            recordBasePort();

        } catch (java.io.IOException io) {
            try {
                server = new ServerSocket(getHandshakePort(), 50, InetAddress.getByName("localhost"));

                running = true;
                new Thread(this).start();

                //send handshake and see if we get a response.
                sendCommand(getPort(), RUMB, getHandshakePort() + "");

                try {
                    long time = System.currentTimeMillis() + 2000;
                    while (!responseFromMediaBlender && System.currentTimeMillis() < time) {
                        Thread.sleep(100);
                    }
                } catch (InterruptedException ie) {
                }

                if (!responseFromMediaBlender) {
                    running = false;
                    try {
                        server.close();
                    } catch (Throwable ignore) {
                    }
                    while (true) {
                        if (done) {
                            basePort += PORT_INCREMENT;
                            initPorts();

                            if (basePort > (START_BASE_PORT + 30)) {
                                serverStarted = true;
                            } else {
                                startServer();
                            }
                            break;
                        } else {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException wakeUp) {
                            }
                        }
                    }
                }
            } catch (java.io.IOException io2) {
                serverStarted = true;
            } finally {
                if (responseFromMediaBlender && server != null) {
                    running = false;
                    try {
                        server.close();
                    } catch (java.io.IOException io2) {
                    }
                }
            }
        }
    }

    /** Executes the Thread for the SingleLaunchApplication*/
    public void run() {

        done = false;
        while (running) {
            try {

                Socket socket = server.accept();
                InputStreamReader in = new InputStreamReader(socket.getInputStream());

                StringBuffer buffer = new StringBuffer();
                char[] buff = new char[256];

                while (true) {
                    int length = in.read(buff);
                    if (length < 0) {
                        break;
                    }
                    buffer.append(buff, 0, length);

                }
                socket.close();

                String[] results = buffer.toString().split("\\n");

                if (PROJECT.equals(results[0])) {
                    try {
                        if (results.length < 2 || results[1].length() == 0) {
                            wolf.toFront();
                        } else {
                            wolf.open(new File(results[1]), true);
                        }
                    } catch (MyException me) {
                        me.reportError(wolf.getRootPane());
                    }
                } else if (RUMB.equals(results[0])) {
                    try {

                        // reply to the handshake port that was sent
                        sendCommand(Integer.parseInt(results[1]), IAMMB, "MediaBlender");
                    } catch (Exception ex) {
                    }
                } else if (IAMMB.equals(results[0])) {
                    responseFromMediaBlender = true;
                }
            } catch (java.io.IOException ioe) {
            }

        }
        done = true;
    }
}
