package com.rd.xpkuisdk.data;

/**
 * The editor session's task runner. The editor releases it when it closes, and the next session
 * gets a fresh one.
 */
public final class TaskRunner {
    private static TaskRunner instance;

    private TaskRunner() {
    }

    public static synchronized TaskRunner getInstance() {
        if (instance == null) {
            instance = new TaskRunner();
        }
        return instance;
    }

    public void release() {
        synchronized (TaskRunner.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
