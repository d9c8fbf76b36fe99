package net.altelor.core.importer;

/** Reads another punishment plug-in's data and stores it in AlteLor's database. */
public interface PunishmentImporter {

    ImportResult runImport() throws Exception;

    /** The source plug-in's name, as shown in logs and used in default paths. */
    String getSourceName();
}
