// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/**
 * The host run: starts the host with the mod and the player Alice, then reads one action per line from
 * standard input (see README) and prints what the players see and hear, each line prefixed with the game tick.
 * Arguments: [seed] (default 0). The server config is read from serverconfig/ when present.
 */
public final class HostRun {
    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        Host host = Host.start(args.length > 0 ? Long.parseLong(args[0]) : 0L, Path.of("serverconfig"), out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) host.run(line);
        host.stop();
        out.flush();
    }
}
