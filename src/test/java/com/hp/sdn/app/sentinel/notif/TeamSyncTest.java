/*
 * Checks that the email account spreads across the nodes of one shared team, and that a joining
 * member takes the leader's account and index page when its status turns active. All nodes run in
 * one JVM on NodeTestBase's team and share the same config file paths. The tests delete or check
 * these files to tell which node wrote them.
 */
package com.hp.sdn.app.sentinel.notif;

import com.hp.sdn.app.sentinel.notif.impl.ComponentContainer;
import com.hp.sdn.system.SystemRole;
import com.hp.sdn.system.SystemStatus;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TeamSyncTest extends NodeTestBase {

    @Test
    void accountSetOnOneNodeReachesTheOther() {
        ComponentContainer leader = start("127.0.0.1", SystemRole.LEADER);
        ComponentContainer member = start("127.0.0.2", SystemRole.MEMBER);

        leader.notificationConfig().setEmailConfig(account(true, 2525, 10, 60));

        // Expected right after the leader's call, with no wait.
        assertTrue(member.notificationConfig().getEmailConfig().isActive());
        assertEquals(2525, member.notificationConfig().getEmailConfig().getPort());
    }

    @Test
    void joiningNodeGetsTheLeadersAccountAndPageAndNoOtherNodeDoes() throws Exception {
        ComponentContainer leader = start("127.0.0.1", SystemRole.LEADER);
        leader.notificationConfig().setEmailConfig(account(true, 2525, 10, 60));
        // Removing the leader's file lets the check after the status change show that the joining
        // node wrote it again.
        Files.delete(EMAIL_FILE);
        Files.createDirectories(INDEX_FILE.getParent());
        Files.write(INDEX_FILE, "<p>\nMoved\n</p>\n".getBytes(StandardCharsets.UTF_8));
        ComponentContainer joining = start("127.0.0.2", SystemRole.MEMBER);
        ComponentContainer other = start("127.0.0.3", SystemRole.MEMBER);

        // A suspended status must not fetch anything; only the change to active does.
        joining.sysInfoSvc.setStatus(SystemStatus.SUSPENDED);
        assertFalse(Files.exists(EMAIL_FILE));
        joining.sysInfoSvc.setStatus(SystemStatus.ACTIVE);

        assertEquals(2525, joining.notificationConfig().getEmailConfig().getPort());
        assertTrue(Files.exists(EMAIL_FILE));
        // The other member started after the file was deleted and got no status change, so it
        // keeps an inactive account.
        assertFalse(other.notificationConfig().getEmailConfig().isActive(), "failback is for the joining node only");
        assertEquals("<p>\nMoved\n</p>\n", new String(Files.readAllBytes(INDEX_FILE), StandardCharsets.UTF_8));
    }

    @Test
    void joiningNodeGetsNoEmptyPageWhenTheLeaderCannotReadItsOwn() {
        start("127.0.0.1", SystemRole.LEADER);
        ComponentContainer joining = start("127.0.0.2", SystemRole.MEMBER);

        // The leader has no index page, so the joining node must not write an empty one.
        joining.sysInfoSvc.setStatus(SystemStatus.ACTIVE);

        assertFalse(Files.exists(INDEX_FILE));
    }
}
