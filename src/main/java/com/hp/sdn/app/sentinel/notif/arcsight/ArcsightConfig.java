package com.hp.sdn.app.sentinel.notif.arcsight;

import java.net.InetAddress;
import java.util.Objects;

/**
 * Represents ArcSight Logger configuration. Used for {@link ArcsightLogService}.
 */
public class ArcsightConfig {
    /**
     * This is the only mutable field. Because equals and hashCode include it, toggling it changes
     * the hash of a config already held in a hash-based collection.
     */
    private boolean isEnabled;
    private final InetAddress serverIp;
    private final ReceiverTypes receiverType;
    private final int receiverPort;

    /**
     * Enumeration for receiver types
     */
    public enum ReceiverTypes {
        /**
         * Transmission Control Protocol (TCP)
         */
        TCP("TCP"),
        /**
         * User Datagram Protocol (UDP)
         */
        UDP("UDP");

        private final String receiverTypeName;

        private ReceiverTypes(String name) {
            this.receiverTypeName = name;
        }

        /**
         * Returns name of receiver type.
         *
         * @return name of receiver type
         */
        @Override
        public String toString() {
            return receiverTypeName;
        }

        /**
         * Compares the display name exactly and case-sensitively. Null or unknown text throws
         * IllegalArgumentException, never returns null.
         */
        public static ReceiverTypes receiverTypeFromString(final String type) {
            for (ReceiverTypes rt : ReceiverTypes.values()) {
                if (rt.receiverTypeName.equals(type)) return rt;
            }
            throw new IllegalArgumentException("Unable to parse receiver type.");
        }
    }

    /**
     * Constructor for ArcsightConfig with defined parameters.
     *
     * @param isEnabled     flag true, false
     * @param serverIp      IP of server
     * @param receiverType  receiver type
     * @param receiverPort  receiver port
     */
    public ArcsightConfig(final boolean isEnabled, final InetAddress serverIp, ReceiverTypes receiverType, int receiverPort) {
        this.isEnabled = isEnabled;
        this.serverIp = serverIp;
        this.receiverType = receiverType;
        this.receiverPort = receiverPort;
    }

    /**
     * Checks if it has requested Server's IP and Port.
     *
     * @return boolean true, false
     */
    public boolean isConfigComplete() {
        // A zero port counts as unset. The enabled flag and receiver type play no part in
        // completeness.
        return serverIp != null && receiverPort != 0;
    }

    /**
     * Returns flag true, false.
     *
     * @return boolean true, false
     */
    public final boolean isEnabled() {
        return isEnabled;
    }

    /**
     * Returns Server IP.
     *
     * @return Server IP
     */
    public final InetAddress getServerIp() {
        return serverIp;
    }

    /**
     * Returns type of receiver.
     *
     * @return type of receiver
     */
    public final ReceiverTypes getReceiverType() {
        return receiverType;
    }

    /**
     * Sets flag true, false.
     *
     * @param isEnabled Boolean true, false
     */
    public void setIsEnabled(final boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    /**
     * Returns port of receiver.
     *
     * @return port id
     */
    public final int getReceiverPort() {
        return receiverPort;
    }

    @Override
    public int hashCode() {
        // Mixes the same four fields that equals compares, so equal configs always hash alike.
        int hash = 5;
        hash = 97 * hash + (this.isEnabled ? 1 : 0);
        hash = 97 * hash + Objects.hashCode(this.serverIp);
        hash = 97 * hash + Objects.hashCode(this.receiverType);
        hash = 97 * hash + this.receiverPort;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class match, so an instance of a subclass never equals a base instance.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ArcsightConfig other = (ArcsightConfig) obj;
        if (this.isEnabled != other.isEnabled) {
            return false;
        }
        if (!Objects.equals(this.serverIp, other.serverIp)) {
            return false;
        }
        // Enum constants are singletons, so reference comparison is sufficient.
        if (this.receiverType != other.receiverType) {
            return false;
        }
        if (this.receiverPort != other.receiverPort) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "ArcsightConfig{" + "isEnabled=" + isEnabled + ", serverIp=" + serverIp + ", receiverType=" + receiverType + ", receiverPort=" + receiverPort + '}';
    }
}
