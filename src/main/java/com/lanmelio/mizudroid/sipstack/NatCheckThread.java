package com.lanmelio.mizudroid.sipstack;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * NAT check: a STUN binding request (RFC 5389) to the STUN server ConfigLoader loaded (key
 * stunserveraddress, default port 3478); logs the public address the server saw.
 */
final class NatCheckThread extends Thread {
    final SipSettings engine;

    NatCheckThread(SipSettings engine) {
        this.engine = engine;
        setName("NatCheck");
    }

    @Override
    public void run() {
        try {
            CrashHandler.install();
            String server = engine.stunServerAddress.trim();
            if (server.length() <= 0) {
                engine.log(4, "EVENT, nat check skipped: no stun server");
                return;
            }
            DatagramSocket sock = new DatagramSocket();
            try {
                String mapped = query(engine, sock);
                engine.log(4, "EVENT, nat check: public address " + (mapped.length() > 0 ? mapped : "unknown")
                        + ", local " + sock.getLocalPort());
            } finally {
                sock.close();
            }
        } catch (Throwable e) {
            engine.log(3, "nat check", e);
        }
    }

    /** The ip:port the STUN server (stunserveraddress) sees for sock, "" when it has none; sock's timeout is kept. */
    static String query(SipSettings engine, DatagramSocket sock) throws Exception {
        String server = engine.stunServerAddress.trim();
        String host = SipSettings.getHost(server, server);
        int port = SipSettings.getPort(server, 3478);
        byte[] req = new byte[20];
        req[1] = 1; // binding request, no attributes
        req[4] = 0x21; req[5] = 0x12; req[6] = (byte) 0xA4; req[7] = 0x42; // magic cookie
        for (int i = 8; i < 20; i++) req[i] = engine.nextRandom(0, 255);
        int timeout = sock.getSoTimeout();
        try {
            sock.setSoTimeout(3000);
            sock.send(new DatagramPacket(req, req.length, InetAddress.getByName(host), port));
            byte[] buf = new byte[512];
            DatagramPacket resp = new DatagramPacket(buf, buf.length);
            sock.receive(resp);
            return mappedAddress(buf, resp.getLength());
        } finally {
            sock.setSoTimeout(timeout);
        }
    }

    /** ip:port from XOR-MAPPED-ADDRESS (0x0020) or MAPPED-ADDRESS (0x0001), "" when absent. */
    static String mappedAddress(byte[] b, int len) {
        int pos = 20;
        while (pos + 4 <= len) {
            int type = ((b[pos] & 0xff) << 8) | (b[pos + 1] & 0xff);
            int alen = ((b[pos + 2] & 0xff) << 8) | (b[pos + 3] & 0xff);
            int v = pos + 4;
            if ((type == 0x0020 || type == 0x0001) && alen >= 8 && v + 8 <= len && b[v + 1] == 1) {
                boolean x = type == 0x0020;
                int p = ((b[v + 2] & 0xff) << 8) | (b[v + 3] & 0xff);
                if (x) p ^= 0x2112;
                StringBuilder ip = new StringBuilder();
                for (int i = 0; i < 4; i++) {
                    int o = b[v + 4 + i] & 0xff;
                    if (x) o ^= b[4 + i] & 0xff;
                    if (i > 0) ip.append('.');
                    ip.append(o);
                }
                return ip + ":" + p;
            }
            pos = v + ((alen + 3) & ~3);
        }
        return "";
    }
}
