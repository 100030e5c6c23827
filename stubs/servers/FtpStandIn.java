// Stand-in: this file stands in for the app's FTP server (the Firebase node app_ftp: host, connexion, pass), where
// notifier.BanqueNotifier uploads the backups that sqlite_back_restore's RestoreTask downloads. Apache FtpServer
// (org.apache.ftpserver:ftpserver-core, served) on 127.0.0.1, one user with app_ftp's name and password, its root a
// temp folder.
package servers;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * The app connects with commons-net's FTPClient.connect(gerant_main.ftpHost), which always uses port 21 and reads no
 * port. So that the server may take a free port and nothing needs privileges or clashes between test JVMs, a
 * JVM-wide ProxySelector answers, for socket://<app_ftp host>:21 only, a SOCKS proxy: a small loopback relay that
 * carries the connection to the server's real port (the JDK's plain sockets ask the ProxySelector; every other
 * connection is answered "no proxy"). Passive data connections go straight to the server, on 127.0.0.1.
 */
final class FtpStandIn {

    static int start(File root, final String appHost, String user, String password) throws Exception {
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(0);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress("127.0.0.1");
        data.setPassiveExternalAddress("127.0.0.1");
        listenerFactory.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        Listener listener = listenerFactory.createListener();
        serverFactory.addListener("default", listener);
        BaseUser account = new BaseUser();
        account.setName(user);
        account.setPassword(password);
        account.setHomeDirectory(root.getAbsolutePath());
        account.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        users.save(account);
        serverFactory.setUserManager(users);
        serverFactory.createServer().start();
        final int ftpPort = listener.getPort();

        final ServerSocket relay = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (true) {
                try {
                    Socket client = relay.accept();
                    daemon(() -> socks(client, ftpPort));
                } catch (IOException e) {
                    return;
                }
            }
        });
        final ProxySelector previous = ProxySelector.getDefault();
        final List<Proxy> toRelay = Collections.singletonList(new Proxy(Proxy.Type.SOCKS,
                new InetSocketAddress(InetAddress.getLoopbackAddress(), relay.getLocalPort())));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if ("socket".equals(uri.getScheme()) && appHost.equals(uri.getHost()) && uri.getPort() == 21) return toRelay;
                return previous != null ? previous.select(uri) : Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
                if (previous != null) previous.connectFailed(uri, sa, ioe);
            }
        });
        return ftpPort;
    }

    /** SOCKS 5 without authentication, CONNECT only: answers success and pipes the connection to the FTP port. */
    private static void socks(Socket client, int ftpPort) {
        try (Socket c = client; Socket server = new Socket(Proxy.NO_PROXY)) {
            DataInputStream in = new DataInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            // If the first byte is not 5, no method list is read, yet a version 5 answer is still
            // sent.
            in.readFully(new byte[in.readUnsignedByte() == 5 ? in.readUnsignedByte() : 0]); // version, methods
            out.write(new byte[] {5, 0});
            byte[] head = new byte[4]; // version, CONNECT, reserved, address type
            in.readFully(head);
            // Whatever address and port the client asks for are read and dropped; every connection
            // goes to the FTP port.
            in.readFully(new byte[head[3] == 1 ? 4 : head[3] == 4 ? 16 : in.readUnsignedByte()]);
            in.readUnsignedShort(); // the port asked for (21)
            server.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), ftpPort));
            out.write(new byte[] {5, 0, 0, 1, 127, 0, 0, 1, 0, 21});
            out.flush();
            Thread back = daemon(() -> pipe(server, c));
            pipe(c, server);
            back.join();
        } catch (Exception e) {
            // the app closed the connection
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // closed
        }
    }

    private static Thread daemon(Runnable task) {
        Thread t = new Thread(task, "ftp-stand-in");
        t.setDaemon(true);
        t.start();
        return t;
    }
}
