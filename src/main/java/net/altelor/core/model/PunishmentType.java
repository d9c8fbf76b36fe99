package net.altelor.core.model;

/** The names match the type literals of the union queries and the stored appeal type. */
public enum PunishmentType {
    BAN, MUTE, KICK, WARN
}
