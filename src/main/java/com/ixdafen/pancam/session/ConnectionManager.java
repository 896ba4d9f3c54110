/*
 * Keeps one process-wide current camera connection behind a lazily created singleton.
 * createConnection builds a CameraDevice from protocol, address, pass code and two ports, stores
 * it and returns it, while setConnection and getConnection write and read that same field.
 */
package com.ixdafen.pancam.session;

// 管理相机与应用程序的的连接信息
public class ConnectionManager {

    private final String tag = ConnectionManager.class.getSimpleName();
    private static ConnectionManager instance;

    /**
     * Null until createConnection or setConnection is called, so getConnection returns null before
     * then.
     */
    private CameraDevice connection;

    // 实现单例模式
    public static ConnectionManager getInstance() {

        if (instance == null) {
            synchronized (ConnectionManager.class) {
                // The second check inside the class lock stops a thread that waited on the lock
                // from replacing a manager another thread just created.
                if (instance == null) {
                    instance = new ConnectionManager();
                }
            }
        }

        return instance;
    }

    public CameraDevice getConnection() {

        return this.connection;
    }

    public void setConnection(CameraDevice connection) {

        this.connection = connection;
    }

    // 创建新的连接并保存为当前连接
    public synchronized CameraDevice createConnection(int protocol,
                                                      String serverAddress,
                                                      String passCode,
                                                      int streamingPort,
                                                      int controlPort) {
        // Each call replaces any earlier connection held here.
        this.connection =
                new CameraDevice(protocol,
                                 serverAddress,
                                 passCode,
                                 streamingPort,
                                 controlPort);

        return connection;
    }
}
