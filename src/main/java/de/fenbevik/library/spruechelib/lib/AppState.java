/*
 * An eagerly created singleton whose two public flags any class sets directly; both start false in
 * each process.
 */
package de.fenbevik.library.spruechelib.lib;

/**
 * Process-wide state: active while TimerService runs, paused once LevelCompleteActivitiy pauses.
 */
public class AppState {
    private static final AppState instance = new AppState();

    public boolean active = false;
    public boolean paused = false;

    public static AppState getInstance() {
        return instance;
    }
}
