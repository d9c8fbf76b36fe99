package net.altelor.it;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpServer;

/**
 * Runs a stand-in host (stubs/) as a child process the way the README starts it, feeds it
 * console lines and waits for what it prints; and prepares its server folder.
 */
public final class HostProcess implements AutoCloseable {

    static final Path ROOT = Path.of(System.getProperty("altelor.root"));
    static final String VERSION = System.getProperty("altelor.version");
    /** Stands in for Modrinth's version API: the latest version is 9.9.9. Started once, for all tests. */
    private static HttpServer updates;

    private final Process process;
    private final PrintWriter in;
    private final List<String> lines = new ArrayList<>();
    private int cursor;
    private int syncs;

    private HostProcess(Process process) {
        this.process = process;
        this.in = new PrintWriter(process.getOutputStream(), true, StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> {
            try (BufferedReader out = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = out.readLine()) != null; ) {
                    synchronized (lines) { lines.add(line); lines.notifyAll(); }
                }
            } catch (IOException ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Copies plugin/target/altelor-VERSION{flavour}.jar into serverDir/plugins and starts the host
     * of the first stub module named in stubs ("bukkit,folia", "bungee", "velocity") with their
     * jars on the class path.
     */
    public static HostProcess start(Path serverDir, String flavour, String stubs, String... args) throws IOException {
        Files.createDirectories(serverDir.resolve("plugins"));
        Files.copy(ROOT.resolve("plugin/target/altelor-" + VERSION + flavour + ".jar"), serverDir.resolve("plugins/altelor.jar"));
        String[] names = stubs.split(",");
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", Stream.of(names).map(s -> ROOT.resolve("stubs/" + s + "/target/stub-" + s + "-" + VERSION + ".jar")
                        .toAbsolutePath().toString()).collect(Collectors.joining(java.io.File.pathSeparator)),
                "net.altelor.stub." + names[0] + (names[0].equals("bukkit") ? ".StandInServer" : ".StandInProxy"),
                serverDir.toAbsolutePath().toString()));
        cmd.addAll(List.of(args));
        HostProcess host = new HostProcess(new ProcessBuilder(cmd).redirectErrorStream(true).start());
        host.await("^\\[ready\\]", 60);
        return host;
    }

    public void send(String line) {
        in.println(line);
    }

    /** Sends a console line and returns what it printed: each text in some line; one starting with "!" in none. */
    public List<String> expect(String line, String... expected) {
        int mark = mark();
        send(line);
        send("sync" + ++syncs);
        await("^\\[unknown\\] sync" + syncs + "$");
        List<String> out = linesSince(mark);
        for (String e : expected) {
            boolean absent = e.startsWith("!");
            String text = absent ? e.substring(1) : e;
            if (absent == out.stream().anyMatch(l -> l.contains(text))) {
                throw new AssertionError(line + ": " + (absent ? "unexpected " : "missing ") + text + " in\n" + String.join("\n", out));
            }
        }
        return out;
    }

    /** Waits for a line after the cursor that matches; the cursor moves past it. */
    public String await(String regex) {
        return await(regex, 20);
    }

    private String await(String regex, int seconds) {
        Pattern p = Pattern.compile(regex);
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        synchronized (lines) {
            while (true) {
                for (int i = cursor; i < lines.size(); i++) {
                    if (p.matcher(lines.get(i)).find()) {
                        cursor = i + 1;
                        return lines.get(i);
                    }
                }
                long left = TimeUnit.NANOSECONDS.toMillis(end - System.nanoTime());
                if (left <= 0) {
                    throw new AssertionError("No line matching " + regex + " in:\n"
                            + String.join("\n", lines.subList(Math.max(0, lines.size() - 40), lines.size())));
                }
                try { lines.wait(left); } catch (InterruptedException e) { throw new AssertionError(e); }
            }
        }
    }

    public int mark() {
        synchronized (lines) { return lines.size(); }
    }

    public List<String> linesSince(int mark) {
        synchronized (lines) { return new ArrayList<>(lines.subList(mark, lines.size())); }
    }

    /** Whether a line holding the text has been printed since the start, waiting up to 10 s for one. */
    public boolean logged(String text) throws InterruptedException {
        for (int i = 0; i < 200 && linesSince(0).stream().noneMatch(l -> l.contains(text)); i++) Thread.sleep(50);
        return linesSince(0).stream().anyMatch(l -> l.contains(text));
    }

    @Override
    public void close() throws Exception {
        if (process.isAlive()) send("stop");
        if (!process.waitFor(20, TimeUnit.SECONDS)) process.destroyForcibly();
    }

    /** Replaces each pair of texts (old, new) in the file. */
    static void edit(Path file, String... pairs) throws IOException {
        String text = Files.readString(file);
        for (int i = 0; i < pairs.length; i += 2) text = text.replace(pairs[i], pairs[i + 1]);
        Files.writeString(file, text);
    }

    /** Writes serverDir/plugins/AlteLor/config.yml: the shipped one asking the local update server, then edited. */
    static void config(Path serverDir, String... pairs) throws IOException {
        if (updates == null) {
            updates = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            updates.createContext("/", ex -> {
                byte[] body = "[{\"version_number\":\"9.9.9\"}]".getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            });
            updates.start();
        }
        Path file = Files.createDirectories(serverDir.resolve("plugins/AlteLor")).resolve("config.yml");
        Files.copy(ROOT.resolve("src/main/resources/config.yml"), file);
        edit(file, "https://api.modrinth.com/v2/project/altelor/version", "http://127.0.0.1:" + updates.getAddress().getPort());
        edit(file, pairs);
    }

    /** Packs a test plug-in class into serverDir/plugins with a plugin.yml: it depends on AlteLor and supports Folia. */
    static void plugin(Path serverDir, Class<?> main) throws IOException {
        String cls = main.getName().replace('.', '/') + ".class";
        Files.createDirectories(serverDir.resolve("plugins"));
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(serverDir.resolve("plugins/" + main.getSimpleName() + ".jar")))) {
            jar.putNextEntry(new JarEntry("plugin.yml"));
            jar.write(("name: " + main.getSimpleName().replace("Plugin", "") + "\nversion: '1'\nmain: " + main.getName()
                    + "\nfolia-supported: true\ndepend: [AlteLor]\n").getBytes(StandardCharsets.UTF_8));
            jar.putNextEntry(new JarEntry(cls));
            jar.write(main.getClassLoader().getResourceAsStream(cls).readAllBytes());
        }
    }
}
