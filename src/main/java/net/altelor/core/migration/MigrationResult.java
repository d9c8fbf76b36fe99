/*
 * Holds mutable per-kind success counts and one shared error count for a migration, filled by
 * MigrationManager on its single migrator thread and read by callbacks.
 */
package net.altelor.core.migration;

public class MigrationResult {

    private int players;
    private int bans;
    private int mutes;
    private int kicks;
    private int warnings;
    private int errors;

    public void addPlayers(int n)  { players += n; }
    public void addBans(int n)     { bans += n; }
    public void addMutes(int n)    { mutes += n; }
    public void addKicks(int n)    { kicks += n; }
    public void addWarnings(int n) { warnings += n; }
    /**
     * One counter for failed records of every kind.
     */
    public void addErrors(int n)   { errors += n; }

    public int getPlayers()  { return players; }
    public int getBans()     { return bans; }
    public int getMutes()    { return mutes; }
    public int getKicks()    { return kicks; }
    public int getWarnings() { return warnings; }
    public int getErrors()   { return errors; }
}
