// Stand-in for the platform's transaction handle: closing it commits the transaction it opened, or rolls it back when marked.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

public class TXHandle implements AutoCloseable {
    final String name;
    final Connection connection;
    final TXHandle owner;
    private boolean rollback;
    private boolean closed;

    TXHandle(String name, Connection connection, TXHandle owner) {
        this.name = name;
        this.connection = connection;
        this.owner = owner;
    }

    public void markRollback() {
        if (owner != null) {
            owner.markRollback();
        }
        rollback = true;
    }

    public boolean isRollback() {
        return owner != null ? owner.isRollback() : rollback;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        TX.pop(this);
        if (owner != null) {
            return;
        }
        try (Connection con = connection) {
            if (rollback) {
                con.rollback();
            } else {
                con.commit();
            }
        } catch (SQLException e) {
            throw new IllegalStateException("transaction " + name + " end failed: " + e.getMessage(), e);
        }
    }
}
