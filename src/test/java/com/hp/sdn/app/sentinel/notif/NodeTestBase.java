package com.hp.sdn.app.sentinel.notif;

import com.hp.sdn.app.sentinel.json.codec.SmtpAccountsCodec;
import com.hp.sdn.app.sentinel.model.SmtpAccount;
import com.hp.sdn.app.sentinel.notif.impl.ComponentContainer;
import com.hp.sdn.system.SystemRole;
import com.hp.util.dcord.Team;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Starts nodes through the container stand-in on files that no earlier run left, and stops them. */
abstract class NodeTestBase {
    static final Path EMAIL_FILE = Paths.get("/opt/sdn/config/npemailconfig.json");
    static final Path CONFIG_FILE = Paths.get("/opt/sdn/config/npconfig.properties");
    static final Path INDEX_FILE = Paths.get("/opt/networkprotector/webserver/config/index.html");

    final Team team = new Team();
    private final List<ComponentContainer> nodes = new ArrayList<>();

    /** Runs before the nodes that subclasses start in their field initializers. */
    NodeTestBase() {
        deleteFiles();
    }

    private static void deleteFiles() {
        EMAIL_FILE.toFile().delete();
        CONFIG_FILE.toFile().delete();
        INDEX_FILE.toFile().delete();
    }

    @AfterEach
    void stopNodes() {
        nodes.forEach(ComponentContainer::stop);
        deleteFiles();
    }

    ComponentContainer start(String address, SystemRole role) {
        ComponentContainer node = ComponentContainer.start(team, address, role);
        nodes.add(node);
        return node;
    }

    ComponentContainer start() {
        return start("127.0.0.1", SystemRole.LEADER);
    }

    /** Stops a node that a test restarts. */
    void stop(ComponentContainer node) {
        nodes.remove(node);
        node.stop();
    }

    /**
     * An account on the SMTP server at the given loopback port, with two active recipients (ops,
     * sec), an active one whose address is malformed (bad) and an inactive one (old).
     */
    static SmtpAccount account(boolean active, int port, int maxOutboxSize, int repetitionSeconds) {
        return new SmtpAccountsCodec().decode(String.format("{\"active\":%b,\"server\":\"127.0.0.1\",\"port\":%d,"
            + "\"fromAddress\":\"np@example.com\",\"maxOutboxSize\":%d,\"maxPendingMessages\":10,"
            + "\"maxRepetitionCountTime\":%d,\"toAddressList\":["
            + "{\"id\":\"ops\",\"address\":\"ops@example.com\",\"active\":true},"
            + "{\"id\":\"sec\",\"address\":\"sec@example.com\",\"active\":true},"
            + "{\"id\":\"bad\",\"address\":\"ops@\",\"active\":true},"
            + "{\"id\":\"old\",\"address\":\"old@example.com\",\"active\":false}]}",
            active, port, maxOutboxSize, repetitionSeconds));
    }

    /** Waits up to ten seconds for the condition. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean(), "condition not met within ten seconds");
    }
}
