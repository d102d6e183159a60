/* Stand-in for the SDN controller's API: the controller loads this application and serves this type; it is not rebuilt here. */
package com.hp.util.dcord;

import com.hp.sdn.system.SystemInformation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Joins the nodes of one team inside one JVM. A broadcast message reaches every node, the sender
 * too, each with its own copy, as the wire would give, in the sending thread.
 */
public class Team {
    /** What a node does with a message it receives. */
    public interface Receiver {
        void receive(Serializable message, Node from);
    }

    private static final class Member {
        final SystemInformation host;
        final Receiver receiver;

        Member(SystemInformation host, Receiver receiver) {
            this.host = host;
            this.receiver = receiver;
        }
    }

    private final List<Member> members = new CopyOnWriteArrayList<>();

    public void join(SystemInformation host, Receiver receiver) {
        members.add(new Member(host, receiver));
    }

    public void broadcast(SystemInformation sender, Serializable message) {
        for (Member member : members) {
            member.receiver.receive(copy(message), new Node(sender, member.host == sender));
        }
    }

    private static Serializable copy(Serializable message) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(message);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return (Serializable) in.readObject();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
