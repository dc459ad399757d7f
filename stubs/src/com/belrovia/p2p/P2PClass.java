// Stand-in for the native Xigua P2P engine (a peer-to-peer network, not rebuilt here): keeps its
// data folder and a task table, without any transfer.
package com.belrovia.p2p;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class P2PClass {

    private static final Charset GBK = Charset.forName("GBK");

    private final Map<String, Task> tasks = new ConcurrentHashMap<>();
    private int nextId = 1;
    private String path;

    /** Starts the engine on path; its data goes to path/xigua. */
    public void P2PdoxStart(String path) {
        this.path = path;
        new File(path, "xigua").mkdirs();
    }

    /** Starts (or resumes) the task for url (GBK bytes) and returns its id. */
    public synchronized int P2Pdoxstart(byte[] url) {
        String key = new String(url, GBK);
        Task task = tasks.get(key);
        if (task == null) {
            task = new Task(nextId++);
            tasks.put(key, task);
        }
        return task.id;
    }

    /** Tasks transfer nothing, so there is nothing to pause. */
    public void P2Pdoxpause(byte[] url) {
    }

    public void P2Pdoxdel(byte[] url) {
        tasks.remove(new String(url, GBK));
    }

    private static class Task {
        final int id;

        Task(int id) {
            this.id = id;
        }
    }
}
