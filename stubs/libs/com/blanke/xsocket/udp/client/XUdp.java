/*
 * A start does nothing while a socket is open, and a failed bind is reported through onError
 * without starting any thread. Sends run one at a time on a single-thread executor in call order,
 * and each uses the socket that was open when it was queued. A send or receive failure is reported
 * only while that socket is still open. Each received datagram is copied out of the shared 64 KiB
 * buffer before it is handed on.
 */
package com.blanke.xsocket.udp.client;

import android.os.Handler;
import android.os.Looper;

import com.blanke.xsocket.tcp.client.bean.TargetInfo;
import com.blanke.xsocket.tcp.client.bean.TcpMsg;
import com.blanke.xsocket.udp.client.bean.UdpMsg;
import com.blanke.xsocket.udp.client.listener.UdpClientListener;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the xsocket library's UDP client (not served): one DatagramSocket bound to the
 * configured local port, used both to send and to receive. Each received datagram goes to every
 * listener; callbacks run on the main looper. Stopping closes the socket and waits for the receiving
 * thread to end (the JVM frees a socket that a thread is reading from only then), so the port can be
 * bound again at once; a stop is no error.
 */
public class XUdp {
    private final List<UdpClientListener> listeners = new CopyOnWriteArrayList<UdpClientListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UdpClientConfig config = new UdpClientConfig.Builder().create();
    private ExecutorService sender;
    private volatile DatagramSocket socket;
    private Thread receiver;

    public static XUdp getUdpClient() {
        return new XUdp();
    }

    public void addUdpClientListener(UdpClientListener listener) {
        listeners.add(listener);
    }

    public void removeUdpClientListener(UdpClientListener listener) {
        listeners.remove(listener);
    }

    public void config(UdpClientConfig config) {
        this.config = config;
    }

    public synchronized void startUdpServer() {
        if (socket != null) {
            return;
        }
        try {
            socket = new DatagramSocket(config.getLocalPort());
        } catch (Exception e) {
            postError("bind " + config.getLocalPort(), e);
            return;
        }
        sender = Executors.newSingleThreadExecutor();
        final DatagramSocket s = socket;
        receiver = new Thread(new Runnable() {
            @Override
            public void run() {
                receive(s);
            }
        }, "XUdp-" + config.getLocalPort());
        receiver.setDaemon(true);
        receiver.start();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (UdpClientListener l : listeners) {
                    l.onStarted(XUdp.this);
                }
            }
        });
    }

    public synchronized void stopUdpServer() {
        if (socket == null) {
            return;
        }
        socket.close();
        socket = null;
        sender.shutdown();
        try {
            receiver.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (UdpClientListener l : listeners) {
                    l.onStoped(XUdp.this);
                }
            }
        });
    }

    public synchronized void sendMsg(final UdpMsg msg, boolean isReply) {
        final DatagramSocket s = socket;
        if (s == null) {
            postError("not started", null);
            return;
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    TargetInfo target = msg.getTarget();
                    byte[] data = msg.getSourceDataBytes();
                    s.send(new DatagramPacket(data, data.length, InetAddress.getByName(target.getIp()), target.getPort()));
                } catch (Exception e) {
                    if (!s.isClosed()) {
                        postError("send", e);
                    }
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (UdpClientListener l : listeners) {
                            l.onSended(XUdp.this, msg);
                        }
                    }
                });
            }
        });
    }

    private void receive(DatagramSocket s) {
        byte[] buf = new byte[65536];
        while (!s.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                s.receive(packet);
            } catch (Exception e) {
                if (!s.isClosed()) {
                    postError("receive", e);
                }
                return;
            }
            final UdpMsg msg = new UdpMsg(Arrays.copyOf(packet.getData(), packet.getLength()),
                    new TargetInfo(packet.getAddress().getHostAddress(), packet.getPort()), TcpMsg.MsgType.Receive);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (UdpClientListener l : listeners) {
                        l.onReceive(XUdp.this, msg);
                    }
                }
            });
        }
    }

    private void postError(final String msg, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (UdpClientListener l : listeners) {
                    l.onError(XUdp.this, msg, e);
                }
            }
        });
    }
}
