/*
 * Stand-in for Hector's first Cassandra client API, which no registry serves: only what CassandraHubStore calls,
 * over the in-memory column store of org.apache.cassandra.thrift.Cassandra.
 */
package me.prettyprint.cassandra.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import me.prettyprint.cassandra.model.NotFoundException;
import me.prettyprint.cassandra.utils.StringUtils;

import org.apache.cassandra.thrift.Cassandra;
import org.apache.cassandra.thrift.Column;
import org.apache.cassandra.thrift.ColumnPath;
import org.apache.cassandra.thrift.SuperColumn;

/** Reads and writes one keyspace of the store; a path without a super column is a standard family. */
public class Keyspace {

    /**
     * Unlike Hector's Keyspace, which sends each call to a Cassandra server over Thrift, this stub
     * reads and writes the in-memory maps of the Cassandra stub under one lock on that class. The
     * client it holds serves only getClient.
     */
    private final CassandraClient client;
    private final String name;

    Keyspace(CassandraClient client, String name) {
        this.client = client;
        this.name = name;
    }

    public CassandraClient getClient() {
        return client;
    }

    public Column getColumn(String key, ColumnPath path) {
        synchronized (Cassandra.class) {
            byte[] value = found(found(row(key, path).get(superName(path))).get(StringUtils.string(path.getColumn())));
            return new Column(path.getColumn(), value);
        }
    }

    public SuperColumn getSuperColumn(String key, ColumnPath path) {
        synchronized (Cassandra.class) {
            List<Column> columns = new ArrayList<Column>();
            for (Map.Entry<String, byte[]> column : found(row(key, path).get(superName(path))).entrySet()) {
                columns.add(new Column(StringUtils.bytes(column.getKey()), column.getValue()));
            }
            return new SuperColumn(columns);
        }
    }

    public void insert(String key, ColumnPath path, byte[] value) {
        synchronized (Cassandra.class) {
            Map<String, TreeMap<String, TreeMap<String, byte[]>>> rows = Cassandra.rows(name, path.getColumn_family());
            rows.computeIfAbsent(key, k -> new TreeMap<String, TreeMap<String, byte[]>>())
                    .computeIfAbsent(superName(path), k -> new TreeMap<String, byte[]>())
                    .put(StringUtils.string(path.getColumn()), value);
        }
    }

    /** Removes the column of the path, or the whole row when the path names only the family. */
    public void remove(String key, ColumnPath path) {
        synchronized (Cassandra.class) {
            Map<String, TreeMap<String, TreeMap<String, byte[]>>> rows = Cassandra.rows(name, path.getColumn_family());
            TreeMap<String, TreeMap<String, byte[]>> row = rows.get(key);
            if (row == null || path.getColumn() == null) {
                rows.remove(key);
                return;
            }
            TreeMap<String, byte[]> columns = row.get(superName(path));
            if (columns != null) {
                columns.remove(StringUtils.string(path.getColumn()));
                if (columns.isEmpty()) {
                    row.remove(superName(path));
                }
            }
            if (row.isEmpty()) {
                rows.remove(key);
            }
        }
    }

    private TreeMap<String, TreeMap<String, byte[]>> row(String key, ColumnPath path) {
        return found(Cassandra.rows(name, path.getColumn_family()).get(key));
    }

    private static String superName(ColumnPath path) {
        return path.getSuper_column() == null ? "" : StringUtils.string(path.getSuper_column());
    }

    private static <T> T found(T value) {
        if (value == null) {
            throw new NotFoundException();
        }
        return value;
    }
}
