package net.altelor.core.importer;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Logger;

/** Runs the import named by /altelor import on a background thread. */
public class ImportManager {

    private static final Logger LOG = Logger.getLogger("AlteLor-Importer");

    /**
     * At most one daemon thread, so imports run one after another and an unfinished one does not
     * keep the JVM alive; the thread ends after a minute without work.
     */
    private final ExecutorService executor = new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), r -> {
                Thread t = new Thread(r, "AlteLor-Importer");
                t.setDaemon(true);
                return t;
            });

    /**
     * The name is matched in any case. An unknown name reaches onError at once, on the caller's
     * thread; otherwise both callbacks run on the importer thread.
     */
    public void runImport(String pluginName, Consumer<ImportResult> onDone, Consumer<String> onError) {
        PunishmentImporter importer = switch (pluginName.toLowerCase(Locale.ROOT)) {
            case "litebans"    -> new LiteBansImporter();
            case "advancedban" -> new AdvancedBanImporter();
            case "banmanager"  -> new BanManagerImporter();
            default            -> null;
        };
        if (importer == null) {
            onError.accept("Unknown plug-in '" + pluginName + "'. Use litebans, advancedban or banmanager.");
            return;
        }
        executor.execute(() -> {
            ImportResult result;
            try {
                result = importer.runImport();
            } catch (Exception e) {
                LOG.severe("[AlteLor-Import] Import from " + importer.getSourceName() + " failed: " + e);
                onError.accept("Import from " + importer.getSourceName() + " failed: "
                        + (e.getMessage() != null ? e.getMessage() : e.toString()));
                return;
            }
            onDone.accept(result);
        });
    }
}
