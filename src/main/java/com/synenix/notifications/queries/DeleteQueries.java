package com.synenix.notifications.queries;

/**
 * Class That holds the Collection of all Queries used to Delete values from SQLite
 */
public class DeleteQueries {
    private static final String TAG = "DeleteQueries";

    /**
     * Static holder only, so it cannot be instantiated.
     */
    private DeleteQueries() {
    }


}
