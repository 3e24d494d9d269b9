package dev.telvitor.common.cobblemonsafari.reset;

/**
 * Moment où une carte échue est réinitialisée.
 */
public enum ResetMode {

    /** Au prochain démarrage du serveur. */
    START,
    /** En cours de jeu: les joueurs sont prévenus, évacués, puis la carte est fermée. */
    LIVE
}
