package com.blanke.xsocket.udp.client;

/**
 * Stand-in for the xsocket library (not served): the local UDP port an XUdp binds.
 */
public class UdpClientConfig {
    private int localPort;

    public int getLocalPort() {
        return localPort;
    }

    public static class Builder {
        private final UdpClientConfig config = new UdpClientConfig();

        public Builder setLocalPort(int localPort) {
            config.localPort = localPort;
            return this;
        }

        public UdpClientConfig create() {
            return config;
        }
    }
}
