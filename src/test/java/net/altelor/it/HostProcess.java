package net.altelor.it;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Runs a stand-in host (stubs/) as a child process the way the README starts it, feeds it
 * console lines and waits for what it prints.
 */
public final class HostProcess implements AutoCloseable {

    private final Process process;
    private final PrintWriter in;
    private final List<String> lines = new ArrayList<>();
    private int cursor;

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

    public static HostProcess start(String mainClass, List<Path> classPath, Path serverDir, String... args)
            throws IOException {
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classPath.stream().map(p -> p.toAbsolutePath().toString())
                        .collect(Collectors.joining(java.io.File.pathSeparator)),
                mainClass, serverDir.toAbsolutePath().toString()));
        cmd.addAll(List.of(args));
        HostProcess host = new HostProcess(new ProcessBuilder(cmd).redirectErrorStream(true).start());
        host.await("^\\[ready\\]", 60);
        return host;
    }

    public void send(String line) {
        in.println(line);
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

    @Override
    public void close() throws Exception {
        if (process.isAlive()) send("stop");
        if (!process.waitFor(20, TimeUnit.SECONDS)) process.destroyForcibly();
    }
}
