/*
 * Stand-in for Cassandra 0.6's Thrift API, which no registry serves: only what CassandraHubStore calls,
 * over the in-memory column store of org.apache.cassandra.thrift.Cassandra.
 */
package org.apache.cassandra.thrift;

public class Column {

    private final byte[] name;
    private final byte[] value;

    /**
     * No timestamp, unlike Cassandra's Column.
     */
    public Column(byte[] name, byte[] value) {
        this.name = name;
        this.value = value;
    }

    public byte[] getName() {
        return name;
    }

    public byte[] getValue() {
        return value;
    }
}
