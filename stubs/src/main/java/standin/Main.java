/* Part of the stand-in server (a plain stand-in for a Paper server, which no registry serves): its entry point.
 * Usage, in a run folder: java -jar horizonshomes-stubs-<version>-server.jar [STAND-IN ...]
 * loads every jar in ./plugins and the stand-in plug-ins named, then reads console lines from stdin. */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        File pluginsFolder = new File("plugins");
        StandInServer server = new StandInServer(pluginsFolder, System.out);
        for (String name : args) {
            server.loadStandIn(name);
        }
        File[] jars = pluginsFolder.listFiles((folder, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Main.class.getClassLoader()));
        }
        server.start();
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!console.execute(line)) {
                return;
            }
        }
        server.stop();
    }
}
