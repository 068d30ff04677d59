/*
 * Stand-in for Cassandra 0.6's Thrift API, which no registry serves: only what CassandraHubStore calls,
 * over the in-memory column store of org.apache.cassandra.thrift.Cassandra.
 */
package org.apache.cassandra.thrift;

public class ColumnParent {

    private final String column_family;

    public ColumnParent(String column_family) {
        this.column_family = column_family;
    }

    public String getColumn_family() {
        return column_family;
    }
}
