/*
 * Stand-in for Cassandra 0.6's Thrift API, which no registry serves: only what CassandraHubStore calls,
 * over the in-memory column store of org.apache.cassandra.thrift.Cassandra.
 */
package org.apache.cassandra.thrift;

/** A column family, and within it an optional super column and column. */
public class ColumnPath {

    private final String column_family;
    private byte[] super_column;
    private byte[] column;

    public ColumnPath(String column_family) {
        this.column_family = column_family;
    }

    public String getColumn_family() {
        return column_family;
    }

    public byte[] getSuper_column() {
        return super_column;
    }

    public void setSuper_column(byte[] super_column) {
        this.super_column = super_column;
    }

    public byte[] getColumn() {
        return column;
    }

    public void setColumn(byte[] column) {
        this.column = column;
    }
}
