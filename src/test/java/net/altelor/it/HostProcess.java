package net.altelor.it;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/** A stand-in host as a child process: console lines go to its stdin, its output (stderr merged) is collected. */
public final class HostProcess implements AutoCloseable {

    private final Process process;
    private final List<String> lines = new ArrayList<>();
    private boolean ended;
    private int cursor;

    private HostProcess(Process process) {
        this.process = process;
        new Thread(this::collect, "host-output").start();
    }

    /** Runs `java -cp classPath mainClass serverDir args...` and waits up to 60 s for [ready]. */
    public static HostProcess start(String mainClass, List<Path> classPath, Path serverDir, String... args) {
        String cp = String.join(File.pathSeparator, classPath.stream().map(p -> p.toAbsolutePath().toString()).toList());
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", cp, mainClass, serverDir.toAbsolutePath().toString()));
        command.addAll(List.of(args));
        try {
            HostProcess host = new HostProcess(new ProcessBuilder(command).redirectErrorStream(true).start());
            host.await("^\\[ready\\]$", 60);
            return host;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void collect() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                synchronized (this) {
                    lines.add(line);
                    notifyAll();
                }
            }
        } catch (IOException ignored) {
            // the process is gone
        } finally {
            synchronized (this) {
                ended = true;
                notifyAll();
            }
        }
    }

    public void send(String line) {
        try {
            process.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
            process.getOutputStream().flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The first line after the cursor in which the regex is found (within 20 s); the cursor moves past it. */
    public String await(String regex) {
        return await(regex, 20);
    }

    private synchronized String await(String regex, long seconds) {
        Pattern pattern = Pattern.compile(regex);
        long deadline = System.currentTimeMillis() + seconds * 1000;
        while (true) {
            while (cursor < lines.size()) {
                String line = lines.get(cursor++);
                if (pattern.matcher(line).find()) {
                    return line;
                }
            }
            long left = deadline - System.currentTimeMillis();
            if (left <= 0 || ended) {
                throw new AssertionError("No line matching " + regex + " in " + seconds + " s; recent output:\n"
                        + String.join("\n", lines.subList(Math.max(0, lines.size() - 40), lines.size())));
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                throw new AssertionError("Interrupted waiting for " + regex, e);
            }
        }
    }

    public synchronized int mark() {
        return lines.size();
    }

    public synchronized List<String> linesSince(int mark) {
        return new ArrayList<>(lines.subList(mark, lines.size()));
    }

    /** Sends stop and waits up to 20 s for the host to exit; else destroys it. */
    @Override
    public void close() {
        try {
            send("stop");
            if (!process.waitFor(20, TimeUnit.SECONDS)) {
                process.destroyForcibly();
            }
        } catch (UncheckedIOException | InterruptedException e) {
            process.destroyForcibly();
        }
    }
}
