package stubhost;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Host part, not app code: starts the stand-in server (stubs/server, stubserver.StubServer) as its
 * own process, on this machine only, unless it already answers. Its log (where the SMS codes it
 * "sends" appear) is target/stub-server.log.
 */
public final class ServerProcess {

    public static final File LOG = new File(System.getProperty("stub.log", "target/stub-server.log"));

    private static final int[] PORTS = {80, 9810};

    private ServerProcess() {
    }

    public static synchronized void ensureStarted() {
        if (running()) {
            return;
        }
        try {
            LOG.getAbsoluteFile().getParentFile().mkdirs();
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            final Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                    "stubserver.StubServer")
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(LOG))
                    .start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            for (int i = 0; i < 200 && !running(); i++) {
                if (!process.isAlive()) {
                    throw new IllegalStateException("stand-in server exited: " + log());
                }
                Thread.sleep(100);
            }
            if (!running()) {
                throw new IllegalStateException("stand-in server did not start: " + log());
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the server has logged so far. */
    public static String log() {
        try {
            return LOG.exists() ? new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean running() {
        for (int port : PORTS) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", port), 300);
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }
}
