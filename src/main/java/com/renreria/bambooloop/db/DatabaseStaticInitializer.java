package com.renreria.bambooloop.db;

/**
 * Made once, when LoopDatabase is loaded. It keeps no state; nothing is read from it.
 */
final class DatabaseStaticInitializer {

    DatabaseStaticInitializer() {
    }
}
