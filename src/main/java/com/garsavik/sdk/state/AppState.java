/*
 * Static flags held in memory only, with no locking. A new process starts them all at false again,
 * unlike the flags PreferencesUtil keeps.
 */
package com.garsavik.sdk.state;

/** State shared by the parts for the running game. */
public class AppState {
    public static boolean IsNonOrganicUser = false;
    public static boolean IsGameMain = false;
    // OnNoWithTheWind has been sent to Unity.
    public static boolean IsYjOnNoWithTheWind = false;
    public static boolean IsDebugMode = false;
}
