package com.ixmelio.TarotCardPlus.api;

/** Internal accessor for API instance. Set during mod construction. */
public class InternalAccessor {
    /**
     * Package-visible so only the API interface reads it directly; starts null until construction.
     */
    static ITarotCardAPI INSTANCE = null;

    public static void setInstance(ITarotCardAPI api) {
        INSTANCE = api;
    }
}
