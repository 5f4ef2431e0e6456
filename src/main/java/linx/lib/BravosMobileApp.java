package linx.lib;

import linx.lib.db.DatabaseManager;

/**
 * What the screens need from the Application: its name, the settings and login screens, and the
 * local database.
 */
public interface BravosMobileApp {

    String getAppName();

    Class<?> getConfigClass();

    Class<?> getLoginClass();

    DatabaseManager getDatabaseManager();

    /**
     * Drops the local database and opens a new, empty one. False when it could not be dropped.
     */
    boolean createDatabase();
}
