// Stand-in for the platform's transaction scopes: a thread-bound H2 connection (autocommit off) that DB uses until the handle closes.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;

import kd.bos.platform.Platform;

public final class TX {
    private static final ThreadLocal<Deque<TXHandle>> STACK = ThreadLocal.withInitial(ArrayDeque::new);

    private TX() {
    }

    /** Joins the running transaction of this thread, or starts one. */
    public static TXHandle required() {
        return required("required");
    }

    public static TXHandle required(String name) {
        TXHandle top = STACK.get().peek();
        if (top == null) {
            return requiresNew(name);
        }
        TXHandle root = top.owner != null ? top.owner : top;
        return push(new TXHandle(name, root.connection, root));
    }

    /** Starts a transaction of its own on a new connection. */
    public static TXHandle requiresNew(String name) {
        try {
            Connection con = Platform.connection();
            con.setAutoCommit(false);
            return push(new TXHandle(name, con, null));
        } catch (SQLException e) {
            throw new IllegalStateException("transaction " + name + " start failed: " + e.getMessage(), e);
        }
    }

    /** The connection of this thread's running transaction, null when none (DB then opens its own). */
    public static Connection currentConnection() {
        TXHandle top = STACK.get().peek();
        return top == null ? null : top.connection;
    }

    private static TXHandle push(TXHandle h) {
        STACK.get().push(h);
        return h;
    }

    static void pop(TXHandle h) {
        STACK.get().remove(h);
    }
}
