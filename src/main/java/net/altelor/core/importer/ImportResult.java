package net.altelor.core.importer;

/**
 * Counts of one import. Skipped rows are those not stored: already imported, or not mappable
 * onto AlteLor's model. Errors are rows the database refused. Updated only from the importer
 * thread.
 */
public class ImportResult {

    private int bans;
    private int mutes;
    private int kicks;
    private int warnings;
    private int players;
    private int skipped;
    private int errors;

    public void addBans(int n)     { bans += n; }
    public void addMutes(int n)    { mutes += n; }
    public void addKicks(int n)    { kicks += n; }
    public void addWarnings(int n) { warnings += n; }
    public void addPlayers(int n)  { players += n; }
    public void addSkipped(int n)  { skipped += n; }
    public void addErrors(int n)   { errors += n; }

    public int getBans()     { return bans; }
    public int getMutes()    { return mutes; }
    public int getKicks()    { return kicks; }
    public int getWarnings() { return warnings; }
    public int getPlayers()  { return players; }
    public int getSkipped()  { return skipped; }
    public int getErrors()   { return errors; }
}
